// Stand-in for com.tohsoft.lib.AppExitDialog of the app maker's app library (served by no
// registry): an exit dialog with a feedback button, shown on the first exits only. The activity
// polls isExitRequested() after showIfNeeded returned true and finishes once it is set.
package com.tohsoft.lib;

import android.app.Activity;
import android.app.AlertDialog;

import com.utility.SharedPreference;

public class AppExitDialog {

    private static final String KEY_SHOWN_COUNT = "com.tohsoft.lib.APP_EXIT_DIALOG_SHOWN_COUNT";

    private static boolean exitRequested = false;

    public static boolean isExitRequested() {
        return exitRequested;
    }

    public static void setExitRequested(boolean requested) {
        exitRequested = requested;
    }

    /**
     * Shows the dialog while it has been shown fewer than maxShowCount times and returns true;
     * otherwise shows nothing and returns false, and the caller goes on with its own exit.
     * Exit sets the exit request, Feedback opens a mail to supportEmail with the app name as
     * subject, Cancel only closes the dialog.
     */
    public static boolean showIfNeeded(final Activity activity, int maxShowCount, final String supportEmail, final String appName) {
        int shownCount = SharedPreference.getInt(activity, KEY_SHOWN_COUNT, 0);
        if (shownCount >= maxShowCount) {
            return false;
        }
        SharedPreference.setInt(activity, KEY_SHOWN_COUNT, shownCount + 1);

        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage("Exit " + appName + "?")
                .setPositiveButton("Exit", (dialog, which) -> setExitRequested(true))
                .setNeutralButton("Feedback", (dialog, which) -> EmailHelper.sendEmail(activity, supportEmail, appName, ""))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
