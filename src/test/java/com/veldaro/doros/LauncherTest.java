/*
 * Each test launches the app and calls ActivityLauncher.launchActivity with a class name and a
 * label. It then checks whether playback was paused for the ad and resumed, and whether the player
 * screen was started with FLAG_ACTIVITY_CLEAR_TOP. It also checks what happens for a class that is
 * no activity or does not exist.
 */
package com.veldaro.doros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening a screen by name, with the interstitial ad around the launch.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final AppHost host = new AppHost();

    /**
     * A class that callers open by name and that is no activity.
     */
    public static class Probe {
        /**
         * Static, because the launcher makes its own instance; it records which activity was
         * passed to runIntent.
         */
        static Activity ranWith;

        public void runIntent(Activity activity) {
            ranWith = activity;
        }
    }

    private long pausedBroadcasts() {
        // Counts broadcasts whose STATE extra is Paused, which marks a pause for the ad.
        return host.broadcasts(i -> "Paused".equals(i.getStringExtra("com.veldaro.doros.extra.STATE"))).size();
    }

    private void assertPlayerStarted(Audio147684 activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Audio147684.class.getName(), started.getComponent().getClassName());
        // Checks CLEAR_TOP by masking, since other flags may be set as well.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aLaunchWhilePlayingPausesForTheAdThenPlaysOn() throws Exception {
        Audio147684 activity = host.launch();
        // Row 1 plays for 1.1 s, so the position is 1 second before the launch.
        shadowOf(activity.getListView()).performItemClick(1);
        host.settle();
        host.play(1100);
        AudioService service = host.service(AudioService.class);
        ActivityLauncher.launchActivity(activity, "Audio147684", "player");
        host.settle();
        // One pause, then Playing again at the same track and second, with pausedItem cleared,
        // shows that the pause was undone after the ad.
        assertEquals(1, pausedBroadcasts());
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("river_hum.wav", service.getCurrentItem().getUri());
        assertEquals(1, service.getPosition());
        assertNull(InterstitialHelperBase.pausedItem);
        assertPlayerStarted(activity);
    }

    @Test
    public void aLaunchWhileIdleOnlyStartsTheScreen() throws Exception {
        Audio147684 activity = host.launch();
        ActivityLauncher.launchActivity(activity, "Audio147684", "player");
        host.settle();
        assertEquals(0, pausedBroadcasts());
        assertEquals(PlayerState.Stopped, host.service(AudioService.class).getState());
        assertPlayerStarted(activity);
    }

    @Test
    public void otherClassesRunAndUnknownNamesStartNothing() throws Exception {
        Audio147684 activity = host.launch();
        // The name carries no package and uses $ for the nested class, and it still reaches Probe.
        ActivityLauncher.launchActivity(activity, "LauncherTest$Probe", "probe");
        assertSame(activity, Probe.ranWith);
        // An unknown name throws nothing out of the call and starts no activity.
        ActivityLauncher.launchActivity(activity, "NoSuchScreen", "missing");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
