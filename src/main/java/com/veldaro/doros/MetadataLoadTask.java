/*
 * Reads tags from an asset file descriptor on a background thread and hands the result to a
 * listener on the main thread. doInBackground delegates to extractMetadata, which opens a
 * MediaMetadataRetriever on the descriptor's byte range, reads the tags and releases the
 * retriever. Runtime failures yield empty metadata. Cancelling drops the listener and
 * onPostExecute skips delivery when cancelled, so a cancelled task reports nothing.
 */
package com.veldaro.doros;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Async task: extracts audio metadata via {@link MediaMetadataRetriever}
 * off the main thread, then delivers it to a {@link MetadataListener}.
 */
public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, Metadata> implements CancelableTask {

    public MetadataLoadTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Metadata result) {
        if (!isCancelled() && listener != null)
            listener.onMetadataLoaded(result);
    }

    private static Metadata extractMetadata(AssetFileDescriptor... params) {
        // Only the first descriptor is used; a null one returns empty metadata without creating a
        // retriever.
        if (params[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor afd = params[0];
                // Offset and length limit reading to the descriptor's slice, so an asset stored
                // inside a larger file is read correctly.
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                return readTags(retriever);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            } catch (RuntimeException re) {
                re.printStackTrace();
            } finally {
                // Released on every path, including success. Since API 29 release declares IOException.
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        return Metadata.empty();
    }

    /**
     * Reads the tags from a retriever whose data source is set.
     */
    static Metadata readTags(MediaMetadataRetriever retriever) {
        return new MetadataBuilder()
                .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .artist((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ?
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
    }

    @Override
    protected final Metadata doInBackground(AssetFileDescriptor... params) {
        return extractMetadata(params);
    }

    private MetadataListener listener;
}
