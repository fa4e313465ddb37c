// Stand-in for the RateThisApp library, which is not served here. It counts launches, keeps the
// first launch's date, and shows the rate dialog once either threshold of its Config is reached.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final String PREFERENCES_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";

    /**
     * Stays null until init is called, so calling showRateDialogIfNeeded without init throws in
     * this stub, unlike the library, whose Config falls back to its defaults of 7 days and 10
     * launches.
     */
    private static Config config;

    public static class Config {

        private final int criteriaInstallDays;
        private final int criteriaLaunchTimes;
        private int titleId, messageId, yesButtonId, noButtonId, cancelButtonId;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }

        public void setTitle(int stringId) {
            titleId = stringId;
        }

        public void setMessage(int stringId) {
            messageId = stringId;
        }

        public void setYesButtonText(int stringId) {
            yesButtonId = stringId;
        }

        public void setNoButtonText(int stringId) {
            noButtonId = stringId;
        }

        public void setCancelButtonText(int stringId) {
            cancelButtonId = stringId;
        }
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /** Counts this launch, and keeps the date of the first one. */
    public static void onCreate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, preferences.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static boolean showRateDialogIfNeeded(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        long installedFor = System.currentTimeMillis() - preferences.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        if (preferences.getBoolean(KEY_OPT_OUT, false)
                || (preferences.getInt(KEY_LAUNCH_TIMES, 0) < config.criteriaLaunchTimes
                && installedFor < config.criteriaInstallDays * 24L * 60 * 60 * 1000)) {
            return false;
        }
        final SharedPreferences.Editor editor = preferences.edit();
        new AlertDialog.Builder(context)
                .setTitle(config.titleId)
                .setMessage(config.messageId)
                // Rate now: opens the store page, and the dialog is not shown again.
                .setPositiveButton(config.yesButtonId, (dialog, which) -> {
                    String packageName = context.getPackageName();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    editor.putBoolean(KEY_OPT_OUT, true).apply();
                })
                // No: never shown again.
                .setNegativeButton(config.noButtonId, (dialog, which) -> editor.putBoolean(KEY_OPT_OUT, true).apply())
                // Later: both counts start over.
                .setNeutralButton(config.cancelButtonId, (dialog, which) -> editor.remove(KEY_INSTALL_DATE).putInt(KEY_LAUNCH_TIMES, 0).apply())
                .show();
        return true;
    }
}
