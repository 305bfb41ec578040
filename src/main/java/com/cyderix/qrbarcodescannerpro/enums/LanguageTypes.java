/*
 * This enum declares no constants, so no value of it exists.
 */
package com.cyderix.qrbarcodescannerpro.enums;

public enum LanguageTypes {
   ;
}
