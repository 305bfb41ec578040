/*
 * Checks that running WifiConfigManager on a scanned Wi-Fi result leaves the expected network in
 * Robolectric's WifiManager. Each test runs the task through configure, then reads the stored
 * network back and checks its key handling, key management and EAP settings. The cases are WEP key
 * forms, open and unknown types, enterprise networks and an SSID seen twice.
 */
package com.cyderix.qrbarcodescannerpro.Wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.google.zxing.client.result.WifiParsedResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WifiConfigManagerTest {
    private WifiManager wifiManager;

    @Before
    public void setUp() {
        // Swaps the AsyncTask executor for one that runs the task inline, so configure can read
        // the networks as soon as executeOnExecutor returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private WifiConfiguration configure(WifiParsedResult result) {
        new WifiConfigManager(wifiManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        // Takes the last network in the list, or null when none is configured; null is how an
        // unknown type shows that it added nothing.
        return networks.isEmpty() ? null : networks.get(networks.size() - 1);
    }

    @Test
    public void wepTakesHexKeysRawAndPassphrasesQuoted() {
        // Ten hex digits are kept as they are, while the non-hex "abcde" below is stored in quotes
        // as a passphrase.
        WifiConfiguration hex = configure(new WifiParsedResult("WEP", "hexnet", "0123456789", false));
        assertEquals("0123456789", hex.wepKeys[0]);
        assertTrue(hex.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        WifiConfiguration phrase = configure(new WifiParsedResult("WEP", "phrasenet", "abcde", false));
        assertEquals("\"abcde\"", phrase.wepKeys[0]);
    }

    @Test
    public void openNetworkHasNoKeyAndAnUnknownTypeAddsNothing() {
        // Runs before any network is added, because configure returns the last network in the list
        // and null is only proof while the list is still empty.
        assertNull(configure(new WifiParsedResult("XYZ", "odd", "pw", false)));
        WifiConfiguration open = configure(new WifiParsedResult("nopass", "cafe", "", false));
        assertEquals("\"cafe\"", open.SSID);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(open.preSharedKey);
    }

    @Test
    public void enterpriseNetworkCarriesItsEapSettings() {
        // After the hidden flag come identity, anonymous identity, EAP method and phase-2 method,
        // in the order the asserts below check.
        WifiConfiguration corp = configure(new WifiParsedResult("WPA2-EAP", "corp", "pw", false,
                "user", "anon", "TTLS", "MSCHAPV2"));
        assertTrue(corp.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
        assertEquals("user", corp.enterpriseConfig.getIdentity());
        assertEquals("anon", corp.enterpriseConfig.getAnonymousIdentity());
        assertEquals(WifiEnterpriseConfig.Eap.TTLS, corp.enterpriseConfig.getEapMethod());
        assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, corp.enterpriseConfig.getPhase2Method());
    }

    @Test
    public void aKnownSsidIsUpdatedNotAddedAgain() {
        configure(new WifiParsedResult("WPA", "home", "old", false));
        WifiConfiguration updated = configure(new WifiParsedResult("WPA", "home", "new", false));
        // One entry after two runs shows the second run matched the SSID and changed it in place,
        // with the new key quoted.
        assertEquals(1, wifiManager.getConfiguredNetworks().size());
        assertEquals("\"new\"", updated.preSharedKey);
    }
}
