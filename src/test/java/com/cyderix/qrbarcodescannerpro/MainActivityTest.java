/*
 * Checks MainActivity's bottom navigation, its permission flow and the gift button. Every test
 * adds a back camera with flash through CameraStandIn and shuts it down afterwards. Tests that
 * call TestApp.grantPermissions before building the activity start straight on the scanner, while
 * the one that does not sees the permission request and the help screen first. Fragments are read
 * from fragment_container only after the main looper is idled.
 */
package com.cyderix.qrbarcodescannerpro;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        CameraStandIn.addBackCamera(true);
    }

    @After
    public void tearDown() throws Exception {
        CameraStandIn.shutdown();
    }

    private static Fragment shownFragment(MainActivity activity) {
        // Fragment transactions run on the main looper, so idling first makes the lookup see the
        // fragment just chosen rather than the one before it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startsOnScanWithFourTabsAndKeepsTheChosenTabAcrossRecreation() {
        TestApp.grantPermissions();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView navigation = controller.get().findViewById(R.id.nav_bottom);
        Menu menu = navigation.getMenu();
        // Four entries, expected in the order Scan, Create, History, Settings, with Scan selected
        // at start.
        assertEquals(4, menu.size());
        assertEquals("Scan", menu.getItem(0).getTitle().toString());
        assertEquals("Create", menu.getItem(1).getTitle().toString());
        assertEquals("History", menu.getItem(2).getTitle().toString());
        assertEquals("Settings", menu.getItem(3).getTitle().toString());
        assertEquals(R.id.item_scan, navigation.getSelectedItemId());
        assertTrue(shownFragment(controller.get()) instanceof ScanFragment);

        navigation.setSelectedItemId(R.id.item_history);
        assertTrue(shownFragment(controller.get()) instanceof HistoryFragment);

        // recreate() destroys and rebuilds the activity; the bar is looked up again, and both the
        // history item and HistoryFragment must come back.
        controller.recreate();
        navigation = controller.get().findViewById(R.id.nav_bottom);
        assertEquals(R.id.item_history, navigation.getSelectedItemId());
        assertTrue(shownFragment(controller.get()) instanceof HistoryFragment);
    }

    @Test
    public void withoutCameraAsksForPermissionsShowsHelpThenScannerOnceGranted() {
        // No permissions are granted in this test, so building the activity triggers the request.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Four permissions are asked for in one request, with CAMERA first.
        assertEquals(4, requested.length);
        assertEquals(Manifest.permission.CAMERA, requested[0]);
        assertTrue(shownFragment(activity) instanceof PermissionHelpFragment);

        activity.findViewById(R.id.permission_help_button).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent opens this app's own details page, addressed as "package:" plus the
        // package name.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // After one click the help button is disabled, so it cannot start the settings screen
        // twice.
        assertFalse(activity.findViewById(R.id.permission_help_button).isEnabled());

        TestApp.grantPermissions();
        int granted = PackageManager.PERMISSION_GRANTED;
        // Replays the result with the same request code and permission list, each granted, as the
        // system delivers it once the user allows them; the activity must then swap in
        // ScanFragment.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                requested, new int[]{granted, granted, granted, granted});
        assertTrue(shownFragment(activity) instanceof ScanFragment);
    }

    @Test
    public void giftButtonShowsALoadedInterstitial() {
        TestApp.grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idled after setup so work posted while the activity started has run before the button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.gift_menu).performClick();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        // Only checks that the newest dialog exists and is showing.
        assertTrue(interstitial != null && interstitial.isShowing());
    }
}
