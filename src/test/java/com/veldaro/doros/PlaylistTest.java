/*
 * Checks what Audio147684 shows and does around its track list. The start state shows three
 * shipped rows with empty status, play visible, pause gone and "No track" in the header. Share
 * texts are built from an item's title, artist, year and URL. The prev and next buttons move the
 * list's own current index while AudioService holds a different Playlist. The shuffle and repeat
 * toggles update toasts, indicator icons, preferences, the service and the options menu's checked
 * items. row and icon read the rendered widgets, so the assertions test what the user sees.
 */
package com.veldaro.doros;

import static com.veldaro.doros.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The list of tracks, the transport buttons while another list plays, and the shuffle and repeat
 * modes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final AppHost host = new AppHost();

    /**
     * Joins a row's title and status text with "|", so an empty status leaves a trailing bar, e.g.
     * "Morning Bell|".
     */
    private static String row(Audio147684 activity, int position) {
        View row = activity.getListView().getChildAt(position);
        return ((android.widget.TextView) row.findViewById(R.id.row_title)).getText() + "|"
                + ((android.widget.TextView) row.findViewById(R.id.row_status)).getText();
    }

    /**
     * Returns the resource id the indicator's drawable was created from, so icons can be compared
     * with R.drawable ids.
     */
    private static int icon(Audio147684 activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theStartShowsTheShippedTracksControlsAndMenu() throws Exception {
        Audio147684 activity = host.launch();
        ListView list = activity.getListView();
        assertEquals(3, list.getChildCount());
        assertEquals("Morning Bell|", row(activity, 0));
        assertEquals("River Hum|", row(activity, 1));
        assertEquals("Low Drone|", row(activity, 2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals("No track", text(activity, R.id.track_title));
        assertEquals("Doros", activity.getSupportActionBar().getTitle());
        // With no current track, the go-to-current entry only shows a toast.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.goto_current_track));
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.general_info));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareSendsWhatIsListenedTo() throws Exception {
        Audio147684 activity = host.launch();
        // The added remote item lands at position 3, after the three shipped rows. Its artist and
        // year appear in parentheses, followed by its URL. Shipped assets share only their title.
        AppHost.addTrack(activity, new AudioItem("http://127.0.0.1:9/a.wav", "Remote", "", UrlType.REMOTE_FILE,
                "Band", null, "2026"));
        activity.onContextItemSelected(AppHost.contextItem(activity, 0, R.string.audio_context_menu_share));
        assertEquals("Listening to Morning Bell", sharedText(activity));
        activity.onContextItemSelected(AppHost.contextItem(activity, 3, R.string.audio_context_menu_share));
        assertEquals("Listening to Remote (Band, 2026) http://127.0.0.1:9/a.wav", sharedText(activity));
        // With no current track, the menu share falls back to the app name; after a row is
        // clicked, it names that track.
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals("Listening to Doros", sharedText(activity));
        shadowOf(activity.getListView()).performItemClick(1);
        host.settle();
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals("Listening to River Hum", sharedText(activity));
    }

    /**
     * Consumes the next started activity intent, so each share has to be read before the next one
     * is triggered.
     */
    private static String sharedText(Audio147684 activity) {
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void prevAndNextMoveTheListWhileAnotherListPlays() throws Exception {
        Audio147684 activity = host.launch();
        // With the service holding another playlist, the buttons move only this list's selection,
        // and the service's current item stays null.
        host.service(AudioService.class).setPlaylist(new Playlist("elsewhere", "Other", PlaylistType.AUTOMATIC));
        // From no selection, the first next goes to 0 and the second to 1. Only that row then
        // shows Stopped, and row 0 keeps an empty status.
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.next).performClick();
        host.settle();
        assertEquals("River Hum|Stopped", row(activity, 1));
        assertEquals("Morning Bell|", row(activity, 0));
        // Two prev clicks from index 1 go to 0 and then wrap to 2, the last row.
        activity.findViewById(R.id.prev).performClick();
        activity.findViewById(R.id.prev).performClick();
        host.settle();
        assertEquals(2, activity.playlist.getCurrentIndex());
        assertEquals("Low Drone|Stopped", row(activity, 2));
        assertNull(host.service(AudioService.class).getCurrentItem());
    }

    @Test
    public void shuffleAndRepeatToggleShowAndPersist() throws Exception {
        Audio147684 activity = host.launch();
        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(activity, R.id.indicator_shuffle));
        assertEquals(PlaybackMode.SHUFFLE, activity.playlist.getPlaybackMode());
        // Starting with repeat off, each click moves one step through the cycle: one track, all
        // tracks, off, then one track again. Four clicks therefore check the wrap back to the
        // first state.
        String[] toasts = {"Repeating the current track", "Repeating all tracks", "Repeat is off", "Repeating the current track"};
        int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
                R.drawable.ic_indicator_repeat_off, R.drawable.ic_indicator_repeat_one};
        for (int i = 0; i < toasts.length; i++) {
            activity.findViewById(R.id.indicator_repeat_box).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], icon(activity, R.id.indicator_repeat));
        }
        // The playback mode is stored by its enum name under PLAYLIST_MODE.
        assertEquals("SHUFFLE", activity.getSharedPreferences("com.veldaro.doros.AudioActivity", Context.MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null));

        // A new launch on the same host must restore the state the loop left: shuffle on and
        // repeat ONE_TRACK.
        host.controller.pause().stop().destroy();
        activity = host.launch();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(activity, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(activity, R.id.indicator_repeat));
        assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());

        // The menu entries change the same state as the indicator boxes, and the repeat mode is
        // passed on to AudioService.
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.repeat_mode_all));
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(activity, R.id.indicator_shuffle));
        assertEquals(RepeatMode.ALL_TRACKS, host.service(AudioService.class).getRepeatMode());
        // A freshly inflated menu is prepared, so its checked items can only come from the current
        // modes.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
        assertFalse(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
    }
}
