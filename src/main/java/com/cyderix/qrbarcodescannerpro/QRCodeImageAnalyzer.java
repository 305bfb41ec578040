/*
 * Decodes barcodes from camera frames and from still bitmaps with zxing. For each camera frame
 * that passes a 500 ms throttle, analyze copies the luminance plane, rotates it by the rotation
 * given at construction, wraps it as a luminance source, runs a multi-format reader and reports
 * the outcome to the listener. The same format list backs the static bitmap decoder, which returns
 * the result or throws instead of calling a listener.
 */
package com.cyderix.qrbarcodescannerpro;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QRCodeImageAnalyzer implements ImageAnalysis.Analyzer {
    private static final String TAG = "QRCodeImageAnalyzer";
    private QRCodeFoundListener listener;
    private int rotation;
    /**
     * The seventeen formats added below, passed as the possible-formats hint by both decode paths.
     */
    public static final List<BarcodeFormat> ALL_FORMATS = new ArrayList<>();

    static {
        ALL_FORMATS.add(BarcodeFormat.AZTEC);
        ALL_FORMATS.add(BarcodeFormat.CODABAR);
        ALL_FORMATS.add(BarcodeFormat.CODE_39);
        ALL_FORMATS.add(BarcodeFormat.CODE_93);
        ALL_FORMATS.add(BarcodeFormat.CODE_128);
        ALL_FORMATS.add(BarcodeFormat.DATA_MATRIX);
        ALL_FORMATS.add(BarcodeFormat.EAN_8);
        ALL_FORMATS.add(BarcodeFormat.EAN_13);
        ALL_FORMATS.add(BarcodeFormat.ITF);
        ALL_FORMATS.add(BarcodeFormat.MAXICODE);
        ALL_FORMATS.add(BarcodeFormat.PDF_417);
        ALL_FORMATS.add(BarcodeFormat.QR_CODE);
        ALL_FORMATS.add(BarcodeFormat.RSS_14);
        ALL_FORMATS.add(BarcodeFormat.RSS_EXPANDED);
        ALL_FORMATS.add(BarcodeFormat.UPC_A);
        ALL_FORMATS.add(BarcodeFormat.UPC_E);
        ALL_FORMATS.add(BarcodeFormat.UPC_EAN_EXTENSION);
    }

    public QRCodeImageAnalyzer(QRCodeFoundListener _listener, int _rotation) {
        listener = _listener;
        rotation = _rotation;
    }

    /**
     * Static, so the 500 ms gap is shared by every analyzer instance in the process, not kept per
     * instance.
     */
    static long prevTime = 0;

    @Override
    public void analyze(@NonNull ImageProxy image) {
        Date date = new Date();
        // Frames less than 500 ms after the last processed one are closed unread; with a last time
        // of 1000, a frame at 1300 is dropped and one at 1500 is decoded. Closing lets CameraX
        // deliver the next frame.
        if (date.getTime() - prevTime < 500) {
            image.close();
            return;
        }
        prevTime = date.getTime();
        // Only the YUV formats are decoded, reading plane 0, which holds luminance; any other
        // format is closed without a listener call.
        if (image.getFormat() == ImageFormat.YUV_420_888 || image.getFormat() == ImageFormat.YUV_422_888 || image.getFormat() == ImageFormat.YUV_444_888) {
            ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
            byte[] imageData = new byte[byteBuffer.capacity()];
            byteBuffer.get(imageData);

            PlanarYUVLuminanceSource source;
            byte[] rotatedData = new byte[imageData.length];
            int width = image.getWidth();
            int height = image.getHeight();
            switch (rotation) {
                case 0:
                    // Rotate the luminance plane by 90 degrees; the result is height x width
                    for (int y = 0; y < width; y++) {
                        // Both loop tests agree because invX is always height minus 1 minus x.
                        // Input row x, column y lands at output row y, column height-1-x: with
                        // width 4 and height 2, input index 0 goes to output index 1.
                        for (int x = 0, invX = height - 1; x < height || invX >= 0; x++, invX--) {
                            rotatedData[y * height + invX] = imageData[x * width + y];
                        }
                    }

                    source = buildLuminanceSource(rotatedData, height, width);
                    break;
                case 3:
                    // Rotation 3 turns the plane by 180 degrees, reversing both row and column
                    // order so the size stays width by height; with width 4 and height 2, input
                    // index 0 goes to output index 7.
                    for (int y = width - 1, i = 0; i < width || y >= 0; i++, y--) {
                        for (int x = height - 1, j = 0; j < height || x >= 0; j++, x--) {
                            rotatedData[x * width + y] = imageData[j * width + i];
                        }
                    }

                    source = buildLuminanceSource(rotatedData, width, height);
                    break;
                default:
                    // Any other rotation value decodes the frame as captured.
                    source = buildLuminanceSource(imageData, width, height);
                    break;
            }


            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

            try {
                Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
                hints.put(DecodeHintType.POSSIBLE_FORMATS, ALL_FORMATS);
                // TRY_HARDER makes zxing search more thoroughly at the cost of more time per
                // frame.
                hints.put(DecodeHintType.TRY_HARDER, true);

                // A new reader is built for every frame that passes the throttle.
                MultiFormatReader multiFormatReader = new MultiFormatReader();
                multiFormatReader.setHints(hints);

                Result result = multiFormatReader.decodeWithState(binaryBitmap);

                listener.onQRCodeFound(result);
            } catch (NotFoundException | ArrayIndexOutOfBoundsException e) {
                listener.qrCodeNotFound();
            }
        }
        // Reached on every path past the throttle, including after a listener call and for
        // unsupported formats.
        image.close();
    }

    /**
     * The crop rectangle covers the whole buffer, so nothing is cropped, and false leaves rows
     * unmirrored. Callers pass the data's width and height as laid out, swapped after the 90
     * degree turn.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int _width, int _height) {
        Rect rect = new Rect(0, 0, _width, _height);

        return new PlanarYUVLuminanceSource(data, _width, _height,
                rect.left, rect.top, rect.width(),
                rect.height(), false);
    }

    /**
     * Decodes a still image: the bitmap's ARGB color ints are read row by row into one array of
     * width times height entries and converted to luminance. Unlike analyze, it sets no TRY_HARDER
     * hint and lets NotFoundException reach the caller.
     */
    public static Result getResultFromImageBitmap(Bitmap bitmap) throws NotFoundException {
        int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, ALL_FORMATS);

        MultiFormatReader multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);

        return multiFormatReader.decodeWithState(binaryBitmap);
    }
}
