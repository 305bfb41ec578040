/*
 * Turns text into a web search on the engine chosen in AppSettingsData and opens it with an
 * ACTION_VIEW intent. The return value reports whether any activity took the intent.
 */
package com.cyderix.qrbarcodescannerpro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.cyderix.qrbarcodescannerpro.enums.SearchEngineType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchEngineManager {

    /**
     * Returns whether an activity was opened for the search.
     */
    public static boolean Search(Context context, String text) {
        String stringText = null;
        try {
            // Form encoding, so "a b&c" becomes "a+b%26c" before it is appended to the query
            // prefix.
            stringText = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(context.getApplicationContext(), R.string.cant_search_this_text, Toast.LENGTH_SHORT).show();
            return false;
        }

        SearchEngineType searchEngineType = AppSettingsData.getInstance(context).getSearchEngine();
        // A type that matches no branch leaves the prefix empty, so the URI is the encoded text
        // alone.
        String pre = "";
        if (searchEngineType == SearchEngineType.Google) {
            pre = "http://www.google.com/search?q=";
        } else if (searchEngineType == SearchEngineType.Bing) {
            pre = "https://www.bing.com/search?q=";
        } else if (searchEngineType == SearchEngineType.Yahoo) {
            pre = "http://search.yahoo.com/search?p=";
        } else if (searchEngineType == SearchEngineType.DuckDuckGo) {
            pre = "https://duckduckgo.com/?q=";
        } else if (searchEngineType == SearchEngineType.Esosia) {
            pre = "https://www.ecosia.org/search?q=";
        } else if (searchEngineType == SearchEngineType.Yandex) {
            pre = "https://yandex.com/search/?text=";
        }

        // For Google and "a b" the query part after the Google prefix ends as q=a+b.
        Uri searchUri = Uri.parse(pre + stringText);

        Intent intent = new Intent(Intent.ACTION_VIEW, searchUri);
        // Shown only when an activity handled the intent; laucherIntent logs the other case.
        if (!laucherIntent(context, intent)) {
            return false;
        }
        Toast.makeText(context.getApplicationContext(), R.string.opening_browser, Toast.LENGTH_SHORT).show();
        return true;
    }

    private static boolean laucherIntent(Context context, Intent intent) {
        // Only ActivityNotFoundException is turned into false; any other exception from
        // startActivity reaches the caller.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            Log.w(SearchEngineManager.class.getSimpleName(), "Nothing available to handle " + intent);
            return false;
        }
    }

}
