/*
 * The single test grants camera, contacts and Wi-Fi permissions, registers a back camera, builds
 * MainActivity through its whole lifecycle and waits for ScanFragment to bind the camera before
 * rendering the decor view into target/app-start.png. CameraX's provider is shut down at the end.
 */
package com.cyderix.qrbarcodescannerpro;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a phone would, with its permissions granted and a back
 * camera with a flash unit, and writes a PNG of the first screen. Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        // The camera is registered before the activity is built, so it already exists when
        // ScanFragment starts CameraX.
        CameraStandIn.addBackCamera(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawing waits for the bind, which gives up after at most a hundred looper idles if the
        // camera never binds.
        CameraStandIn.boundCamera((ScanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
        CameraStandIn.shutdown();
    }
}
