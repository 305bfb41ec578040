/*
 * doInBackground turns the encryption string of the first parsed result into a NetworkType and
 * fills a WifiConfiguration whose key and key-management fields depend on that type. It then
 * updates the configured network with the same quoted SSID or adds a new one, and enables the
 * resulting ID. It returns early with a logged warning when Wi-Fi stays off or the encryption
 * string is rejected; add, update and enable failures are only logged.
 */
package com.cyderix.qrbarcodescannerpro.Wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.client.result.WifiParsedResult;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Adds the network of a scanned Wi-Fi code to the device, or updates it when its SSID is already
 * configured, and enables it. Wi-Fi is switched on first when it is off.
 */
public final class WifiConfigManager extends AsyncTask<WifiParsedResult, Object, Object> {

    private static final String TAG = WifiConfigManager.class.getSimpleName();

    /**
     * Indexed by the values of WifiEnterpriseConfig.Eap and WifiEnterpriseConfig.Phase2.
     */
    private static final List<String> EAP_METHODS = Arrays.asList("PEAP", "TLS", "TTLS", "PWD", "SIM", "AKA", "AKA_PRIME");
    private static final List<String> PHASE2_METHODS = Arrays.asList("NONE", "PAP", "MSCHAP", "MSCHAPV2", "GTC", "SIM", "AKA", "AKA_PRIME");

    private final WifiManager wifiManager;

    public WifiConfigManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    @Override
    protected Object doInBackground(WifiParsedResult... args) {
        // Only the first result is used, so execute must be given at least one.
        WifiParsedResult result = args[0];
        // setWifiEnabled is called only when Wi-Fi is off; if that call fails, nothing is
        // configured.
        if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
            Log.w(TAG, "Wi-Fi could not be enabled");
            return null;
        }
        NetworkType networkType;
        try {
            networkType = NetworkType.forIntentValue(result.getNetworkEncryption());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Unknown network type: " + result.getNetworkEncryption());
            return null;
        }

        WifiConfiguration config = new WifiConfiguration();
        // The SSID is stored quoted, so home becomes "home", the same form findNetworkId compares
        // against.
        config.SSID = quoted(result.getSsid());
        config.hiddenSSID = result.isHidden();
        String password = result.getPassword();
        switch (networkType) {
            case WEP:
                // A key of 10, 26 or 58 hex digits is a raw key; any other is a passphrase.
                config.wepKeys[0] = quotedUnlessHex(password, 10, 26, 58);
                config.wepTxKeyIndex = 0;
                // Both open and shared authentication and both WEP key sizes are allowed, so
                // either kind of WEP network can be joined.
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WPA:
                // 64 hex digits are the pre-shared key itself; anything else is a passphrase.
                config.preSharedKey = quotedUnlessHex(password, 64);
                // Allowing both WPA and RSN lets the same passphrase join WPA and WPA2 networks.
                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            case WPA2_EAP:
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
                enterpriseConfig.setIdentity(result.getIdentity());
                enterpriseConfig.setAnonymousIdentity(result.getAnonymousIdentity());
                enterpriseConfig.setPassword(password);
                enterpriseConfig.setEapMethod(methodOf(result.getEapMethod(), EAP_METHODS));
                enterpriseConfig.setPhase2Method(methodOf(result.getPhase2Method(), PHASE2_METHODS));
                config.enterpriseConfig = enterpriseConfig;
                break;
            // Every other network type is set up as an open network with no key management.
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }

        Integer existingId = findNetworkId(config.SSID);
        int networkId;
        if (existingId != null) {
            // Carrying the existing ID makes updateNetwork overwrite that entry instead of adding
            // a second one with the same SSID.
            config.networkId = existingId;
            networkId = wifiManager.updateNetwork(config);
        } else {
            networkId = wifiManager.addNetwork(config);
        }
        // A negative ID marks a failed add or update, and the short-circuit then skips
        // enableNetwork; true also disables the other configured networks.
        if (networkId < 0 || !wifiManager.enableNetwork(networkId, true)) {
            Log.w(TAG, "Unable to add and enable network " + config.SSID);
        }
        return null;
    }

    /**
     * Returns the ID of the first configured network whose stored SSID equals the quoted one
     * exactly, or null; a null list counts as no match, so the caller adds the network.
     */
    private Integer findNetworkId(String quotedSsid) {
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration network : networks) {
                if (quotedSsid.equals(network.SSID)) {
                    return network.networkId;
                }
            }
        }
        return null;
    }

    /**
     * Unknown or missing names give 0, the first method of the list (PEAP, or no phase 2).
     */
    private static int methodOf(String name, List<String> methods) {
        // For example, "ttls" becomes TTLS at index 2, while an unknown "foo" gives -1, which
        // Math.max raises to 0.
        return name == null ? 0 : Math.max(0, methods.indexOf(name.toUpperCase(Locale.ENGLISH)));
    }

    private static String quotedUnlessHex(String value, int... hexLengths) {
        // The value passes unquoted only when it is all hex and has one of the given lengths: for
        // WEP, ten hex digits stay raw while nine are quoted; null is passed on to quoted and
        // stays null.
        if (value != null && value.matches("[0-9A-Fa-f]+")) {
            for (int length : hexLengths) {
                if (value.length() == length) {
                    return value;
                }
            }
        }
        return quoted(value);
    }

    private static String quoted(String value) {
        return value == null ? null : '"' + value + '"';
    }
}
