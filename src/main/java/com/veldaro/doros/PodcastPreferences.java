/*
 * Maps the stored SOURCE_TYPE string back to a SourceType constant.
 */
package com.veldaro.doros;

import android.app.Activity;
import android.content.Context;

/**
 * Reads the stored audio source type.
 */
final class PodcastPreferences {
    /**
     * The stored name, read from the same preferences as the playback modes; STREAM by default.
     */
    static SourceType getSourceType(Activity activity) {
        // A stored value that names no constant makes valueOf throw IllegalArgumentException.
        return SourceType.valueOf(activity.getSharedPreferences("com.veldaro.doros.AudioActivity", Context.MODE_PRIVATE)
                .getString("SOURCE_TYPE", SourceType.STREAM.name()));
    }
}
