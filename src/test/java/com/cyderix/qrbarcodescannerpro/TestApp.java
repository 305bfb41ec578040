package com.cyderix.qrbarcodescannerpro;

import android.Manifest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the app's process-wide singletons outlive a Robolectric test, while its database
 * does not, so each test starts them anew; and the permissions the app asks for at start.
 */
final class TestApp {

    static void reset() {
        ReflectionHelpers.setStaticField(HistoryData.class, "sHistoryData", null);
        ReflectionHelpers.setStaticField(AppSettingsData.class, "sAppSettingsData", null);
        QRCodeImageAnalyzer.prevTime = 0;
    }

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
    }

    private TestApp() {
    }
}
