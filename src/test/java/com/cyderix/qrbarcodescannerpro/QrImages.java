/*
 * Builds QR-code test inputs with ZXing's QRCodeWriter. lumaPlane draws a code into a row-major
 * byte plane, and frame wraps such a plane in java.lang.reflect.Proxy objects that answer only the
 * ImageProxy calls a decoder needs. bitmap paints a code into an ARGB bitmap for the gallery path.
 */
package com.cyderix.qrbarcodescannerpro;

import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: QR codes as a camera frame (a Y plane behind an ImageProxy) or as a bitmap.
 */
final class QrImages {

    /**
     * A width x height luminance plane, white, with the QR code of text (or none for null) at its
     * top left.
     */
    static byte[] lumaPlane(String text, int width, int height) throws Exception {
        byte[] luma = new byte[width * height];
        // Every byte starts at 255, white, so anything outside the code reads as background.
        java.util.Arrays.fill(luma, (byte) 255);
        if (text != null) {
            // The code is a square with side min(width, height): for 320 x 240 it is a 240 x 240
            // matrix covering columns 0 to 239 of every row, with the rest left white.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(width, height), Math.min(width, height));
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        // Row-major with a row stride of width, so pixel (x, y) sits at y * width
                        // + x; a set module becomes 0, black.
                        luma[y * width + x] = 0;
                    }
                }
            }
        }
        return luma;
    }

    /**
     * A frame of the given format whose plane 0 is luma; closes are counted in closed.
     */
    static ImageProxy frame(int format, byte[] luma, int width, int height, AtomicInteger closed) {
        ImageProxy.PlaneProxy plane = (ImageProxy.PlaneProxy) Proxy.newProxyInstance(QrImages.class.getClassLoader(),
                new Class<?>[]{ImageProxy.PlaneProxy.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        // A new wrapper on each call, so every reader starts at position 0 of the
                        // same array.
                        case "getBuffer": return ByteBuffer.wrap(luma);
                        // A row stride of width and a pixel stride of 1 match how lumaPlane packs
                        // the bytes, with no padding.
                        case "getRowStride": return width;
                        case "getPixelStride": return 1;
                        // Any other call answers null; for a method with a primitive return type
                        // the proxy then throws NullPointerException, so a decoder that calls more
                        // than these methods needs a case added here.
                        default: return null;
                    }
                });
        return (ImageProxy) Proxy.newProxyInstance(QrImages.class.getClassLoader(),
                new Class<?>[]{ImageProxy.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getFormat": return format;
                        case "getWidth": return width;
                        case "getHeight": return height;
                        case "getPlanes": return new ImageProxy.PlaneProxy[]{plane};
                        // Counts every close so tests can check that each frame was released.
                        case "close": closed.incrementAndGet(); return null;
                        default: return null;
                    }
                });
    }

    /**
     * A size x size bitmap of the code, black where the matrix is set and opaque white elsewhere;
     * only matrix cells 0 to size - 1 in each direction are read.
     */
    static Bitmap bitmap(String text, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return bitmap;
    }

    /**
     * Private so the class holds only static helpers.
     */
    private QrImages() {
    }
}
