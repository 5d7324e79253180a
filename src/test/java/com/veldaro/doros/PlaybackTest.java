/*
 * Each test taps a row through playRow and moves media time with host.play, where every track
 * lasts 3000 ms. playRow launches the app on first use and waits until the tap reaches the
 * service. Assertions check both the service's state and what the screen shows.
 */
package com.veldaro.doros;

import static com.veldaro.doros.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Playing the list through the playback service.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final AppHost host = new AppHost();

    private Audio147684 playRow(int position) throws Exception {
        // Reuses the launched activity, so a second call taps a row without restarting the app.
        Audio147684 activity = host.controller == null ? host.launch() : host.controller.get();
        shadowOf(activity.getListView()).performItemClick(position);
        host.settle();
        return activity;
    }

    private static boolean showsPause(Audio147684 activity) {
        // While playing, pause is shown and play is GONE rather than INVISIBLE.
        return activity.findViewById(R.id.pause).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.play).getVisibility() == View.GONE;
    }

    @Test
    public void tappingARowPlaysIt() throws Exception {
        Audio147684 activity = playRow(1);
        assertEquals("River Hum", text(activity, R.id.track_title));
        assertTrue(showsPause(activity));
        // With 3000 ms tracks the bar counts seconds: a maximum of 3 and a total of 0:03.
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.seekbar)).getMax());
        assertEquals("0:03", text(activity, R.id.time_total));
        // After 1100 ms the position rounds down to one second, giving 0:01 and progress 1.
        host.play(1100);
        assertEquals("0:01", text(activity, R.id.time_current));
        assertEquals(1, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void pauseBlinksPlayResumesAndStopStops() throws Exception {
        Audio147684 activity = playRow(0);
        AudioService service = host.service(AudioService.class);
        host.play(1100);
        activity.findViewById(R.id.pause).performClick();
        host.settle();
        assertEquals(PlayerState.Paused, service.getState());
        assertTrue(activity.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        // While paused, the current time blinks, so its visibility differs after 500 ms.
        int before = activity.timeCurrentView.getVisibility();
        host.play(500);
        assertTrue(before != activity.timeCurrentView.getVisibility());

        activity.findViewById(R.id.play).performClick();
        host.settle();
        assertEquals(PlayerState.Playing, service.getState());
        // Resuming keeps the 1 s position instead of starting over, and the time shows steadily
        // again.
        assertEquals(1, service.getPosition());
        assertEquals(View.VISIBLE, activity.timeCurrentView.getVisibility());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.stop));
        host.settle();
        assertEquals(PlayerState.Stopped, service.getState());
        // Stopping clears the title and shows play again.
        assertEquals("", text(activity, R.id.track_title));
        assertTrue(activity.findViewById(R.id.play).getVisibility() == View.VISIBLE);
    }

    @Test
    public void nextAndPreviousGoThroughTheService() throws Exception {
        Audio147684 activity = playRow(0);
        activity.findViewById(R.id.next).performClick();
        host.settle();
        assertEquals("River Hum", text(activity, R.id.track_title));
        // next moves the service's index from 0 to 1.
        assertEquals(1, host.service(AudioService.class).getPlaylist().getCurrentIndex());
        activity.findViewById(R.id.prev).performClick();
        // Two presses from row 1 land on Low Drone, not on row 0's Morning Bell.
        activity.findViewById(R.id.prev).performClick();
        host.settle();
        assertEquals("Low Drone", text(activity, R.id.track_title));
        assertTrue(showsPause(activity));
    }

    @Test
    public void draggingTheSeekBarSeeks() throws Exception {
        Audio147684 activity = playRow(0);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
        // Called directly with fromUser true, as a drag would; progress 2 seeks to the second
        // second.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2, true);
        host.settle();
        assertEquals(2, host.service(AudioService.class).getPosition());
        assertEquals("0:02", text(activity, R.id.time_current));
    }

    @Test
    public void aTrackThatCannotBePlayedShowsTheError() throws Exception {
        Audio147684 activity = host.launch();
        AppHost.addTrack(activity, new AudioItem("missing.wav", "Ghost", "", UrlType.ASSET, null, null, null));
        // The added asset has no file behind it, so playing it puts the error in the title and
        // leaves the service Stopped.
        playRow(3);
        assertEquals("Ghost cannot be played", text(activity, R.id.track_title));
        assertEquals(PlayerState.Stopped, host.service(AudioService.class).getState());
    }

    @Test
    public void atATracksEndTheRepeatModeDecides() throws Exception {
        Audio147684 activity = playRow(2);
        AudioService service = host.service(AudioService.class);
        // 3100 ms passes the 3000 ms end, and with repeat off the player stops.
        host.play(3100);
        assertEquals(PlayerState.Stopped, service.getState());

        // One click on the repeat box makes the end replay row 2; a second click makes playback go
        // on past the last row to row 0.
        activity.findViewById(R.id.indicator_repeat_box).performClick();
        playRow(2);
        host.play(3100);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(2, service.getPlaylist().getCurrentIndex());

        activity.findViewById(R.id.indicator_repeat_box).performClick();
        host.play(3100);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertEquals("Morning Bell", text(activity, R.id.track_title));
    }
}
