package com.norvitia.fitzeeerun.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.norvitia.fitzeeerun.R;

/**
 * Opens the app's store page, and asks for a rating once the history has been visited often
 * enough.
 */
public class AppRater {
    private static final String PREFS_RATE_COUNT = "rate_count";
    private static final String PREFS_RATE_DONT_ASK = "rate_dont_ask";
    /** Visits counted before the user is asked. */
    private static final int VISITS_UNTIL_PROMPT = 5;

    private AppRater() {
    }

    public static void gotoMarket(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /**
     * Counts one visit. At the set count the user is asked; rating or declining ends the asking,
     * while dismissing the prompt starts the count again.
     */
    public static void rateCounted(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(SettingsUtils.SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(PREFS_RATE_DONT_ASK, false)) {
            return;
        }
        int count = prefs.getInt(PREFS_RATE_COUNT, 0) + 1;
        if (count < VISITS_UNTIL_PROMPT) {
            prefs.edit().putInt(PREFS_RATE_COUNT, count).apply();
            return;
        }
        prefs.edit().putInt(PREFS_RATE_COUNT, 0).apply();
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_positive, (dialog, id) -> {
                    prefs.edit().putBoolean(PREFS_RATE_DONT_ASK, true).apply();
                    gotoMarket(context);
                })
                .setNegativeButton(R.string.rate_dialog_negative, (dialog, id) ->
                        prefs.edit().putBoolean(PREFS_RATE_DONT_ASK, true).apply())
                .show();
    }
}
