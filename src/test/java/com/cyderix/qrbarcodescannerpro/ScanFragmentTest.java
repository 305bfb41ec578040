/*
 * Drives ScanFragment inside MainActivity with permissions granted, covering live camera scans,
 * the flash button and decoding a picked gallery image. Live scans bypass the camera feed:
 * boundAnalyzer pulls out the analyzer that ScanFragment bound through CameraX, and analyzeFrame
 * hands it a frame built by QrImages. Results are checked three ways. These are the DetailActivity
 * intent with its "EXTRA_DETAIL" BarcodeResult, the scanned list in HistoryData, and the toasts,
 * tones and vibration recorded by Robolectric shadows.
 */
package com.cyderix.qrbarcodescannerpro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.widget.Button;

import androidx.camera.core.Camera;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.TorchState;
import androidx.camera.core.UseCase;

import com.cyderix.qrbarcodescannerpro.Class.BarcodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap pixels, PNG compression and decoding real, which the gallery
 * test needs to read a QR code out of an image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanFragmentTest {
    /**
     * Set by each test when it builds the activity, so the helpers below read intents and views
     * from the current one.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.grantPermissions();
    }

    @After
    public void tearDown() throws Exception {
        CameraStandIn.shutdown();
    }

    @Test
    public void cameraThatCannotStartShowsTheErrorToastAndTheFlashButtonDoesNothing() throws Exception {
        // No back camera is added here, unlike startScanner, while the package manager still
        // reports a camera feature, so the scanner tries to start and fails.
        CameraStandIn.shutdown();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toast comes after camera start work that does not finish within one idle, so this
        // polls up to 30 times, idling the looper and sleeping briefly on each pass, until a toast
        // appears.
        for (int i = 0; i < 30 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertEquals(activity.getString(R.string.error_start_camera), ShadowToast.getTextOfLatestToast());

        Button flash = activity.findViewById(R.id.flash_status_button);
        flash.performClick();
        // With no camera started, a click leaves the label at flash_off.
        assertEquals(activity.getString(R.string.flash_off), flash.getText().toString());
    }

    private ScanFragment startScanner(boolean hasFlash) throws Exception {
        CameraStandIn.addBackCamera(hasFlash);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the scanner is the fragment shown, which holds because setUp grants
        // permissions.
        return (ScanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static ImageAnalysis.Analyzer boundAnalyzer(ScanFragment fragment) throws Exception {
        for (UseCase useCase : CameraStandIn.boundCamera(fragment).getUseCases()) {
            if (useCase instanceof ImageAnalysis) {
                // Reads CameraX's private fields by reflection: the ImageAnalysis keeps a wrapper
                // whose subscribed analyzer is the one ScanFragment set. These names are CameraX
                // internals, so a change on its side breaks this lookup.
                Object wrapper = ReflectionHelpers.getField(useCase, "mImageAnalysisAbstractAnalyzer");
                return ReflectionHelpers.getField(wrapper, "mSubscribedAnalyzer");
            }
        }
        // Reached only when none of the bound use cases is an ImageAnalysis.
        throw new AssertionError("no ImageAnalysis bound");
    }

    private static void analyzeFrame(ImageAnalysis.Analyzer analyzer, String text) throws Exception {
        // Clears the throttle so every frame is decoded even when calls follow each other at once;
        // the close count is not checked here.
        QRCodeImageAnalyzer.prevTime = 0;
        analyzer.analyze(QrImages.frame(ImageFormat.YUV_420_888, QrImages.lumaPlane(text, 320, 240), 320, 240, new AtomicInteger()));
        // Idled so work the analyzer posts to the main thread, such as opening the detail screen,
        // runs before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BarcodeResult shownResult() {
        // Takes the next recorded intent off the queue, so each call matches one scan.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        return (BarcodeResult) detail.getSerializableExtra("EXTRA_DETAIL");
    }

    @Test
    public void liveScanSavesTheCodeOpensDetailAndBeepsOnlyWithTheSettingOn() throws Exception {
        ScanFragment fragment = startScanner(true);
        ImageAnalysis.Analyzer analyzer = boundAnalyzer(fragment);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // A frame with no code must neither open the detail screen nor add to history.
        analyzeFrame(analyzer, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, HistoryData.getInstance(activity).getListScanned().size());

        analyzeFrame(analyzer, "hello camera");
        assertEquals("hello camera", shownResult().getText());
        assertEquals("hello camera", HistoryData.getInstance(activity).getListScanned().get(0).getText());
        // One scan with beep on plays one tone and starts vibration.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(shadowOf(vibrator).isVibrating());

        AppSettingsData.getInstance(activity).setIsEnableBeep(false);
        analyzeFrame(analyzer, "quiet");
        assertEquals("quiet", shownResult().getText());
        // With beep off, the scan still opens the detail screen but the tone count stays at 1.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void flashButtonSwitchesTheTorchOrSaysNone() throws Exception {
        ScanFragment fragment = startScanner(true);
        Camera camera = CameraStandIn.boundCamera(fragment);
        Button flash = activity.findViewById(R.id.flash_status_button);

        flash.performClick();
        // The torch state is read from the camera the fragment bound; one click turns it on and
        // the next turns it off, and the label follows.
        assertEquals(TorchState.ON, (int) camera.getCameraInfo().getTorchState().getValue());
        assertEquals(activity.getString(R.string.flash_on), flash.getText().toString());
        flash.performClick();
        assertEquals(TorchState.OFF, (int) camera.getCameraInfo().getTorchState().getValue());
        assertEquals(activity.getString(R.string.flash_off), flash.getText().toString());
    }

    @Test
    public void flashButtonSaysNoneWithoutAFlashUnit() throws Exception {
        CameraStandIn.boundCamera(startScanner(false));
        Button flash = activity.findViewById(R.id.flash_status_button);
        assertEquals(activity.getString(R.string.flash_none), flash.getText().toString());
        // Without a flash unit the label reads flash_none from the start, and a click does not
        // change it.
        flash.performClick();
        assertEquals(activity.getString(R.string.flash_none), flash.getText().toString());
    }

    private void pickImage(Bitmap image, int resultCode) throws Exception {
        activity.findViewById(R.id.choose_gallery_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Intent data = null;
        if (image != null) {
            // nanoTime gives each pick its own URI, so a later pick cannot read the stream
            // registered for an earlier one.
            Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The image is served as PNG bytes, which the shadow below decodes back to a bitmap.
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
            data = new Intent().setData(uri);
        }
        // Delivers the result to the activity as if the chooser returned; for a cancel, data stays
        // null.
        shadowOf(activity).receiveResult(chooser, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric's own shadow of getBitmap hands back a blank 100x100 bitmap; this one decodes the
     * stream the content resolver serves, as the platform does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowGalleryMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver contentResolver, Uri uri) throws IOException {
            // try-with-resources closes the stream; decodeStream returns null when the bytes are
            // not an image.
            try (InputStream in = contentResolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = ShadowGalleryMedia.class)
    public void galleryImageIsDecodedSavedAndShownOrToldWhyNot() throws Exception {
        startScanner(true);

        // A 300 x 300 code from the gallery is decoded, opens the detail screen and is saved as
        // scanned.
        pickImage(QrImages.bitmap("from the gallery", 300), Activity.RESULT_OK);
        assertEquals("from the gallery", shownResult().getText());
        assertEquals("from the gallery", HistoryData.getInstance(activity).getListScanned().get(0).getText());

        // An image with nothing drawn on it yields the not-found toast instead.
        pickImage(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), Activity.RESULT_OK);
        assertEquals(activity.getString(R.string.not_found_q_r_try_again), ShadowToast.getTextOfLatestToast());

        pickImage(null, Activity.RESULT_CANCELED);
        assertEquals(activity.getString(R.string.canceled), ShadowToast.getTextOfLatestToast());
        // Neither the failed pick nor the canceled one is saved, so history still holds only the
        // first code.
        assertEquals(1, HistoryData.getInstance(activity).getListScanned().size());
    }
}
