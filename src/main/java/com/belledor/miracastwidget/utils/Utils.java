/*
 * Stores help-screen progress and a skip-UI flag in the private "MiracastPrefs" shared
 * preferences. Progress is stored as the int of a HelpState and only moves forward:
 * setHelpViewState writes a value only if it is greater than the stored one. The stored value can
 * be read back as an int or as its label.
 */
package com.belledor.miracastwidget.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {

    private static final String PREFS_FILE = "MiracastPrefs";
    private static final String HELP_VIEW_STATE_PREF = "HelpView";
    private static final String SKIP_UI_PREF = "SkipUI";

    public enum HelpState {
        NEVER_OPENED(0, "Never"),
        ACTIVITY_OPENED(1, "ActivityOpened"),
        CAST_SCREEN_INFO(2, "CastScreenInfo"),
        FAQ(3, "Faq");

        private final int value;
        private final String label;

        HelpState(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() { return value; }

        /**
         * Any unknown int maps to NEVER_OPENED. For example, fromValue(7) gives NEVER_OPENED,
         * whose label is "Never".
         */
        public static HelpState fromValue(int value) {
            switch (value) {
                case 0:
                    return NEVER_OPENED;
                case 1:
                    return ACTIVITY_OPENED;
                case 2:
                    return CAST_SCREEN_INFO;
                case 3:
                    return FAQ;
                default:
                    return NEVER_OPENED;
            }
        }

        public String getLabel() { return label; }
    }

    public static int getHelpViewStateAsInt(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // Returns 0 (NEVER_OPENED) when no progress has been saved.
        return sharedPrefs.getInt(HELP_VIEW_STATE_PREF, HelpState.NEVER_OPENED.getValue());
    }

    public static String getHelpViewStateAsString(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        int helpViewState = sharedPrefs.getInt(HELP_VIEW_STATE_PREF, HelpState.NEVER_OPENED.getValue());
        return HelpState.fromValue(helpViewState).getLabel();
    }

    public static void setHelpViewState(Context context, HelpState helpState) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // For example, with 2 (CAST_SCREEN_INFO) stored, ACTIVITY_OPENED (1) is ignored and FAQ
        // (3) overwrites it. apply writes to disk asynchronously, but later reads in the same
        // process already see the new value.
        if (helpState.getValue() > getHelpViewStateAsInt(context)) {
            sharedPrefs.edit().putInt(HELP_VIEW_STATE_PREF, helpState.getValue()).apply();
        }
    }

    /**
     * Returns defaultState when the flag has never been saved.
     */
    public static boolean getSkipUIPref(Context context, boolean defaultState) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(SKIP_UI_PREF, defaultState);
    }

    public static void setSkipUIPref(Context context, boolean skipUI) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        sharedPrefs.edit().putBoolean(SKIP_UI_PREF, skipUI).apply();
    }
}
