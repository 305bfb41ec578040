/*
 * These constants are read back from the settings table by their exact names.
 */
package com.cyderix.qrbarcodescannerpro.enums;

public enum SearchEngineType {
  Google,
  Bing,
  Yahoo,
  DuckDuckGo,
  Esosia,
  Yandex
}
