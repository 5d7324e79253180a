/*
 * Tests the track info shown from the context menu. Selecting it starts a fetch held in
 * activity.infoLoadTask, with progress dialog 3. When the details arrive, the activity sets
 * showingTrackInfo and shows dialog 2, with title, tag, stream status and description fields.
 * Assets use their own text, remote files use tags from MediaMetadataRetriever, and live streams
 * ask a StreamServer for its listener status; once that server fails, its URL is kept in
 * lastFailedUrl. Closing, cancelling and recreating must each leave infoLoadTask, pendingItem and
 * showingTrackInfo consistent with what is on screen.
 */
package com.veldaro.doros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import standin.StreamServer;

/**
 * The context menu's track info: dialog 3 while the details are fetched, then dialog 2.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private final AppHost host = new AppHost();

    /**
     * Triggers the track info entry for a row, waits until the activity flags the info dialog as
     * showing, then returns the newest dialog.
     */
    private Dialog showInfo(Audio147684 activity, int position) {
        activity.onContextItemSelected(AppHost.contextItem(activity, position, R.string.audio_context_menu_track_info));
        host.until(() -> activity.showingTrackInfo);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns a field's text only when it is visible, so a null assertion means the field is
     * hidden for that item.
     */
    private static String field(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void anAssetShowsItsTitleTagsAndDescription() throws Exception {
        Audio147684 activity = host.launch();
        Dialog dialog = showInfo(activity, 0);
        assertTrue(dialog.isShowing());
        assertEquals("Morning Bell", field(dialog, R.id.title_text));
        assertNull(field(dialog, R.id.artist_text));
        assertNull(field(dialog, R.id.shoutcast_text));
        // The shipped asset shows only its title and description, with no artist or stream status.
        assertEquals("A bright tone at 660 Hz.", field(dialog, R.id.description_text));

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The positive button both dismisses the dialog and clears showingTrackInfo.
        assertFalse(activity.showingTrackInfo);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aLiveStreamShowsItsServersStatusUntilTheServerFails() throws Exception {
        Audio147684 activity = host.launch();
        File song = new File("src/main/assets/Audio147684/playlist_612589_584610_147684/river_hum.wav");
        String url;
        // One byte is read from the opened stream, so the server counts one listener while the
        // info is fetched.
        try (StreamServer server = new StreamServer(song, 32, 128);
                InputStream listener = new URL(server.getStreamUrl()).openStream()) {
            listener.read();
            url = server.getStreamUrl();
            AppHost.addTrack(activity, new AudioItem(url, "Radio", "On air", UrlType.LIVE_STREAM, null, null, null));
            Dialog dialog = showInfo(activity, 3);
            String separator = System.getProperty("line.separator");
            // For a live stream, the title field adds the current stream title after a blank line,
            // here the served file's name. The status lines echo the server's 32 and 128.
            assertEquals("Radio" + separator + separator + "river_hum.wav", field(dialog, R.id.title_text));
            assertEquals(String.join(separator, "Stream online", "Listeners: 1 (1 unique)", "Peak listeners: 1",
                    "Maximum listeners: 32", "Bitrate: 128 kbps"), field(dialog, R.id.shoutcast_text));
            dialog.cancel();
            host.settle();
        }
        // Once the server is closed, the same item shows only its title, hides the status and
        // records its URL in lastFailedUrl.
        Dialog dialog = showInfo(activity, 3);
        assertEquals("Radio", field(dialog, R.id.title_text));
        assertNull(field(dialog, R.id.shoutcast_text));
        assertEquals(url, activity.lastFailedUrl);
        dialog.cancel();
        host.settle();

        // A later request for the failed URL starts no fetch task, so infoLoadTask stays null, yet
        // the info dialog still appears.
        activity.onContextItemSelected(AppHost.contextItem(activity, 3, R.string.audio_context_menu_track_info));
        assertNull(activity.infoLoadTask);
        host.until(() -> activity.showingTrackInfo);
    }

    @Test
    public void aRemoteFileShowsItsTags() throws Exception {
        Audio147684 activity = host.launch();
        String url = "http://127.0.0.1:9/tagged.wav";
        // The media library is the host's: it reports the file's tags.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Testers");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "2026");
        AppHost.addTrack(activity, new AudioItem(url, "Tagged", "Remote", UrlType.REMOTE_FILE, null, null, null));
        Dialog dialog = showInfo(activity, 3);
        assertEquals("Tagged", field(dialog, R.id.title_text));
        assertEquals("The Testers", field(dialog, R.id.artist_text));
        assertNull(field(dialog, R.id.album_text));
        assertEquals("2026", field(dialog, R.id.year_text));
    }

    @Test
    public void cancellingTheProgressStopsTheFetch() throws Exception {
        Audio147684 activity = host.launch();
        // Port 0 picks a free loopback port. The socket accepts connections but never answers, so
        // the fetch stays pending and the progress dialog can be cancelled mid-fetch.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            AppHost.addTrack(activity, new AudioItem("http://127.0.0.1:" + silent.getLocalPort() + "/stream", "Mute",
                    "", UrlType.LIVE_STREAM, null, null, null));
            activity.onContextItemSelected(AppHost.contextItem(activity, 3, R.string.audio_context_menu_track_info));
            Dialog progress = ShadowDialog.getLatestDialog();
            AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) activity.infoLoadTask;
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            // Cancelling the progress dialog cancels the task and clears infoLoadTask, pendingItem
            // and showingTrackInfo.
            progress.cancel();
            host.settle();
            assertTrue(task.isCancelled());
            assertNull(activity.infoLoadTask);
            assertNull(activity.pendingItem);
            assertFalse(activity.showingTrackInfo);
        }
    }

    @Test
    public void aRotationBringsTheDialogBack() throws Exception {
        Audio147684 activity = host.launch();
        // Eighty lines of description make the scroll view tall enough to keep a 120 px offset.
        AppHost.addTrack(activity, new AudioItem("low_drone.wav", "Long", "Line\n".repeat(80), UrlType.ASSET, null,
                null, null));
        Dialog dialog = showInfo(activity, 3);
        ((ScrollView) dialog.findViewById(R.id.scrollview)).scrollTo(0, 120);
        host.controller.recreate();
        host.settle();
        // Robolectric's activity does not restore managed dialogs; the system would show it again.
        Audio147684 recreated = host.controller.get();
        // Showing dialog 2 on the new activity must bring back the title, the long description and
        // the scroll offset from before the recreation.
        recreated.showDialog(2);
        host.settle();
        Dialog restored = ShadowDialog.getLatestDialog();
        assertTrue(restored != dialog && restored.isShowing());
        assertEquals("Long", field(restored, R.id.title_text));
        assertEquals("Line\n".repeat(80), field(restored, R.id.description_text));
        assertEquals(120, restored.findViewById(R.id.scrollview).getScrollY());
    }

    @Test
    public void aRotationDuringAnAssetsFetchFetchesItAgain() throws Exception {
        Audio147684 activity = host.launch();
        activity.onContextItemSelected(AppHost.contextItem(activity, 0, R.string.audio_context_menu_track_info));
        // Recreating during an asset's fetch leaves the new activity with no playlist yet. Showing
        // dialog 3 there must fetch the item again and show its info once it arrives.
        host.controller.recreate();
        // The system shows the progress dialog again while the list is still loading.
        Audio147684 recreated = host.controller.get();
        assertNull(recreated.playlist);
        recreated.showDialog(3);
        host.until(() -> recreated.showingTrackInfo);
        assertEquals("Morning Bell", field(ShadowDialog.getLatestDialog(), R.id.title_text));
    }
}
