/*
 * Maps a Wi-Fi security type string to a constant: null and "nopass" mean no password, "WPA2"
 * shares WPA, and any other unknown string throws IllegalArgumentException.
 */
package com.cyderix.qrbarcodescannerpro.Wifi;

enum NetworkType {

  WEP,
  WPA,
  NO_PASSWORD,
  WPA2_EAP;

  static NetworkType forIntentValue(String networkTypeString) {
    if (networkTypeString == null) {
      return NO_PASSWORD;
    }
    switch (networkTypeString) {
      case "WEP":
        return WEP;
      case "WPA":
      case "WPA2":
        return WPA;
      case "WPA2-EAP":
        return WPA2_EAP;
      case "nopass":
        return NO_PASSWORD;
      default:
        throw new IllegalArgumentException(networkTypeString);
    }
  }

}
