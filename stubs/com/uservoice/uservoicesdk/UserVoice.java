// Stand-in for the UserVoice SDK's UserVoice entry point (the SDK and its feedback service are not
// served). launchUserVoice opens a plain "send feedback" share sheet naming the configured forum/topic.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;

public final class UserVoice {
    private static ConfigInterface sConfig;

    private UserVoice() {
    }

    /** The SDK's own analytics switch; nothing is tracked here. */
    public static void setGAEnable(boolean enable) {
    }

    public static void init(ConfigInterface config, Context context) {
        sConfig = config;
    }

    public static void launchUserVoice(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        String app = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        String subject = "Feedback: " + app;
        if (sConfig != null) {
            subject += " (forum " + sConfig.getForumID() + ", topic " + sConfig.getTopicID() + ")";
        }
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        Intent chooser = Intent.createChooser(send, subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
