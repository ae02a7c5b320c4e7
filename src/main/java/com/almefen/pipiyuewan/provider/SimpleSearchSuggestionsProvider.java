/*
 * Registers a recent-search suggestions provider under one fixed authority in query-only database
 * mode, so the platform search UI can store and replay this app's past queries.
 */
package com.almefen.pipiyuewan.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SimpleSearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
    private static final String LOG_TAG = "SimpleSearchSuggestionsProvider";
    public static final String AUTHORITY = "com.bobo.vactor.provider.SimpleSearchSuggestionsProvider"; //content://之后的部分
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SimpleSearchSuggestionsProvider(){
        setupSuggestions(AUTHORITY, MODE);
    }
}
