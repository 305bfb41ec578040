/*
 * Holds the app's user preferences: beep, automatic copy, a language label, the search engine and
 * a UUID. Every field is a plain mutable value behind a getter and setter with no checks, so any
 * value, null included, is stored exactly as passed.
 */
package com.cyderix.qrbarcodescannerpro.Class;

import com.cyderix.qrbarcodescannerpro.enums.SearchEngineType;

import java.util.UUID;

public class AppSetting {
    private boolean isEnableBeep;

    public boolean getIsEnableBeep() {
        return isEnableBeep;
    }

    public void setEnableBeep(boolean enableBeep) {
        isEnableBeep = enableBeep;
    }

    private boolean isEnableAutoCopy;

    public boolean getIsEnableAutoCopy() {
        return isEnableAutoCopy;
    }

    public void setEnableAutoCopy(boolean enableAutoCopy) {
        isEnableAutoCopy = enableAutoCopy;
    }

    private String languageOption;

    public String getLanguageOption() {
        return languageOption;
    }

    public void setLanguageOption(String languageOption) {
        this.languageOption = languageOption;
    }

    private SearchEngineType searchEngine;

    public SearchEngineType getSearchEngine() {
        return searchEngine;
    }

    public void setSearchEngine(SearchEngineType searchEngine) {
        this.searchEngine = searchEngine;
    }

    private UUID mUUID;

    public UUID getUUID() {
        return mUUID;
    }

    public void setUUID(UUID UUID) {
        mUUID = UUID;
    }

    /**
     * Defaults are beep and auto-copy on, language "English" and Google as the search engine, and
     * each instance built here gets its own freshly generated random UUID.
     */
    public AppSetting() {
        isEnableBeep = true;
        isEnableAutoCopy = true;
        languageOption = "English";
        searchEngine = SearchEngineType.Google;
        mUUID = UUID.randomUUID();
    }

    /**
     * Stores every argument unchanged; searchEngine comes before languageOption in this parameter
     * list, the reverse of the field order above.
     */
    public AppSetting(boolean beep, boolean autoCopy, SearchEngineType searchEngine, String languageOption, UUID uuid) {
        isEnableBeep = beep;
        isEnableAutoCopy = autoCopy;
        this.languageOption = languageOption;
        this.searchEngine = searchEngine;
        mUUID = uuid;
    }
}
