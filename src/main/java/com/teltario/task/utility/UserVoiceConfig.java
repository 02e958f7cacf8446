package com.teltario.task.utility;

import android.content.Context;
import android.content.res.Resources;

import com.teltario.task.R;
import com.uservoice.uservoicesdk.ConfigInterface;

/**
 * Topic, forum and color are read once here; a later theme or resource change is not reflected
 * until a new instance is built.
 */
final class UserVoiceConfig extends ConfigInterface {
    final Context context;
    final int forumId;
    final int primaryColor;
    final Resources resources;
    final int topicId;

    UserVoiceConfig(Resources resources2, Context context2) {
        this.resources = resources2;
        this.context = context2;
        this.topicId = resources2.getInteger(R.integer.user_voice_topic_id);
        this.forumId = resources2.getInteger(R.integer.user_voice_forum_id);
        this.primaryColor = TaskUtils.getThemeColor(this.context);
    }

    @Override
    public final int getTopicID() {
        return this.topicId;
    }

    @Override
    public final int getForumID() {
        return this.forumId;
    }

    @Override
    public final int getPrimaryColor() {
        return this.primaryColor;
    }
}
