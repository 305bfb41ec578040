/*
 * Names three actions, copy, share and search, as enum constants.
 */
package com.cyderix.qrbarcodescannerpro.enums;

public enum  ActionType {
    COPY, SHARE, SEARCH;
}
