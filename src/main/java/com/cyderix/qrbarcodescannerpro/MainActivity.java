/*
 * Hosts the bottom navigation that swaps the scan, create, history and settings screens into one
 * fragment container, and keeps the last chosen tab across recreation through the saved state
 * bundle. At start it requests the camera, contacts and Wi-Fi permissions, and the scan tab falls
 * back to a permission help screen while the camera is not granted. It also applies language
 * changes sent from the settings screen through the localization library.
 */
package com.cyderix.qrbarcodescannerpro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Locale;

public class MainActivity extends LocalizationActivity implements SettingsFragment.Callbacks {
    private static final int PERMISSION_REQUEST_CAMERA = 99;
    private static final String SAVED_OLD_TAB = "SAVED_OLD_TAB";

    private BottomNavigationView mBottomNavigationView;
    /**
     * Id of the selected menu item; it is 0 on a fresh start and is restored from the bundle after
     * recreation.
     */
    private int oldTab;
    /**
     * Order matters: the camera must stay first, because the permission check reads element 0
     * only.
     */
    private final String[] permissionArray = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh start leaves oldTab at 0, which matches no menu item, so the scan tab is chosen.
        // Setting the selected id goes through the navigation listener, so each resume builds a
        // new fragment for the current tab.
        if (oldTab != R.id.item_scan && oldTab != R.id.item_create && oldTab != R.id.item_history && oldTab != R.id.item_settings)
            oldTab = R.id.item_scan;
        mBottomNavigationView.setSelectedItemId(oldTab);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(SAVED_OLD_TAB, oldTab);
        super.onSaveInstanceState(outState);
    }

    private boolean IsCanOpenCamera() {
        return ActivityCompat.checkSelfPermission(this, permissionArray[0]) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState != null) {
            oldTab = savedInstanceState.getInt(SAVED_OLD_TAB);
        }

        // The permission request is made before any screen is chosen; the first screen is shown in
        // onResume.
        requestCamera();

        mBottomNavigationView = findViewById(R.id.nav_bottom);
        // Each branch records the tab in oldTab before building its fragment, and returning true
        // marks the item as selected.
        mBottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Fragment fragment = null;
            if (item.getItemId() == R.id.item_scan) {
                oldTab = item.getItemId();
                fragment = getFragmentForScanMenu();
            } else if (item.getItemId() == R.id.item_create) {
                oldTab = item.getItemId();
                fragment = CreateFragment.newInstance();
            } else if (item.getItemId() == R.id.item_history) {
                oldTab = item.getItemId();
                fragment = HistoryFragment.newInstance();
            } else if (item.getItemId() == R.id.item_settings) {
                oldTab = item.getItemId();
                fragment = SettingsFragment.newInstance();
            }

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();

            return true;
        });


    }

    private void requestCamera() {
        // Only the camera is checked, so the other three permissions are asked for only while the
        // camera is still missing.
        if (IsCanOpenCamera()) return;
        ActivityCompat.requestPermissions(this, permissionArray, PERMISSION_REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA:
                // The length check only skips a cancelled request with empty results; whether the
                // camera was granted is decided again in getFragmentForScanMenu, which shows the
                // help screen on denial. The scan screen replaces whatever tab is showing.
                if (grantResults.length == permissionArray.length) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, getFragmentForScanMenu()).commit();
                }

                break;
        }
    }

    private Fragment getFragmentForScanMenu() {
        if (IsCanOpenCamera()) {
            return ScanFragment.newInstance();
        } else {
            return PermissionHelpFragment.newInstance();
        }
    }

    @Override
    public void onLanguageChange(String Language) {
        Locale mLocale = new Locale(Language);
        setLanguage(mLocale);
    }

    @Override
    public void onLanguageChange(String Language, String Country) {
        Locale mLocale = new Locale(Language, Country);
        setLanguage(mLocale);
    }
}
