// Stand-in for the channel reader (com.leon.channel.helper.ChannelReaderUtil), which no registry here serves.
// The real one reads a channel name that a packaging tool writes into the APK's signing block; an APK built
// here carries none, so, like the real reader on such an APK, it answers null.
package com.leon.channel.helper;

import android.content.Context;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
