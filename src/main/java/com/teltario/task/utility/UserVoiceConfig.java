/*
 * Supplies the UserVoice SDK with this app's topic and forum ids, read from integer resources, and
 * the theme's primary color. All three values are read once in the constructor and held in final
 * fields, so the getters only return them. A theme change is picked up only by a new instance.
 */
package com.teltario.task.utility;

import android.content.Context;
import android.content.res.Resources;

import com.teltario.task.R;
import com.uservoice.uservoicesdk.ConfigInterface;

final class UserVoiceConfig extends ConfigInterface {
    final Context context;
    final int forumId;
    final int primaryColor;
    final Resources resources;
    final int topicId;

    /**
     * The ids come from the resources passed in, while the color is taken through the context.
     */
    UserVoiceConfig(Resources resources, Context context) {
        this.resources = resources;
        this.context = context;
        this.topicId = resources.getInteger(R.integer.user_voice_topic_id);
        this.forumId = resources.getInteger(R.integer.user_voice_forum_id);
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
