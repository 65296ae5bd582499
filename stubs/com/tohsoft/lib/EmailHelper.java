// Stand-in for com.tohsoft.lib.EmailHelper of the app maker's app library (served by no registry):
// opens the mail composer.
package com.tohsoft.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailHelper {

    /**
     * Opens the mail composer (ACTION_SENDTO) addressed to email, with the subject and body filled in.
     */
    public static void sendEmail(Context context, String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }
}
