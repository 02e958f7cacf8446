// Stand-in for the UserVoice SDK's ConfigInterface (the SDK is not served on Maven Central).
// Only the members the app overrides: forum/topic ids and the primary colour.
package com.uservoice.uservoicesdk;

public abstract class ConfigInterface {
    public abstract int getTopicID();

    public abstract int getForumID();

    public abstract int getPrimaryColor();
}
