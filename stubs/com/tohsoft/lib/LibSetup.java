// Stand-in for com.tohsoft.lib.LibSetup of the app maker's app library (served by no registry).
package com.tohsoft.lib;

import android.app.Activity;

public class LibSetup {

    /**
     * MainActivity calls this once at start-up and reads nothing that it sets up; the stand-in
     * library needs no setting up, so it does nothing.
     */
    public static void init(Activity activity) {
    }
}
