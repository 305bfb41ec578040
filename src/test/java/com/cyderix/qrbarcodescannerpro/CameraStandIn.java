/*
 * addBackCamera shuts down any provider left from an earlier test, builds camera characteristics
 * through Robolectric's shadow and registers them under ID "0"; boundCamera waits for
 * ScanFragment's private camera field; shutdown ends the provider again. Tests call addBackCamera
 * before building the activity and shutdown when done.
 */
package com.cyderix.qrbarcodescannerpro;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;

import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.lifecycle.ProcessCameraProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: stands a back camera in on Robolectric's camera shadows, so CameraX finds it, and
 * resets CameraX's process-wide provider, which outlives a test.
 */
final class CameraStandIn {

    static void addBackCamera(boolean hasFlash) throws Exception {
        // get blocks until the old provider is gone, so the next one enumerates the camera added
        // below.
        ProcessCameraProvider.shutdown().get();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, hasFlash);
        // One 320x240 size is offered both for YUV_420_888, the format image analysis reads, and
        // for PRIVATE, the format used for preview surfaces.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                .addOutputSize(ImageFormat.PRIVATE, new Size(320, 240))
                .build());
        CameraManager cameraManager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", characteristics);
    }

    /**
     * CameraX comes up on its own threads: lets the main looper run until the fragment has bound
     * its camera, and returns it.
     */
    static LifecycleCamera boundCamera(ScanFragment fragment) throws Exception {
        // The field is read by name through reflection, so renaming it in ScanFragment breaks
        // this; the loop tries at most 100 times with 50 ms sleeps, about five seconds.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(fragment, "camera") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Null here means the camera never bound within the limit.
        return ReflectionHelpers.getField(fragment, "camera");
    }

    static void shutdown() throws Exception {
        ProcessCameraProvider.shutdown().get();
    }

    private CameraStandIn() {
    }
}
