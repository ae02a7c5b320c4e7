/*
 * Lazily creates one process-wide wrapper around the private "CommonPref" shared-preferences file.
 */
package com.almefen.pipiyuewan.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonPref extends YSharedPref {
	public static final String COMMONREF_NAME = "CommonPref";
    private static CommonPref sInst;

    private CommonPref(SharedPreferences pref) {
        super(pref);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context is used
     * only on the first call.
     */
    public static synchronized CommonPref instance(Context context) {
        if (sInst == null) {
            SharedPreferences pref = context.getSharedPreferences(COMMONREF_NAME, Context.MODE_PRIVATE);
            sInst = new CommonPref(pref);
        }
        return sInst;
    }
}
