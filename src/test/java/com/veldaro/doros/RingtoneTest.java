/*
 * Exercises the context menu entries that make a track the ringtone, notification or alarm sound.
 * The activity makes its own checks and shows refusals as toasts. Accepted requests go to
 * SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts the tests count through
 * host.broadcasts to know when the work is done. A success is verified through RingtoneManager's
 * default URI for the type: the file it names must hold the asset's exact bytes and name.
 */
package com.veldaro.doros;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.RingtoneManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StreamServer;

/**
 * Setting a track as the ringtone, notification or alarm sound.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    private final AppHost host = new AppHost();

    /**
     * Counts the broadcasts sent so far with the given action. Counts accumulate over a test, so
     * each wait compares against a running total.
     */
    private long broadcasts(String action) {
        return host.broadcasts(i -> action.equals(i.getAction())).size();
    }

    @Test
    public void eachEntryMakesTheTrackTheDefaultSoundOfItsType() throws Exception {
        Audio147684 activity = host.launch();
        // The shipped asset's bytes are the reference that the copied sound file must match byte
        // for byte.
        byte[] asset = Files.readAllBytes(new File(
                "src/main/assets/Audio147684/playlist_612589_584610_147684/river_hum.wav").toPath());
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        int[] entries = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
                R.string.audio_context_menu_alarm_sound};
        for (int i = 0; i < types.length; i++) {
            activity.onContextItemSelected(AppHost.contextItem(activity, 1, entries[i]));
            // Each pass adds one RINGTONE_SET broadcast, so pass i waits for a total of i + 1. The
            // separate local lets the lambda capture that value.
            int set = i + 1;
            host.until(() -> broadcasts("com.veldaro.doros.SetRingtoneService.RINGTONE_SET") == set);
            // The default URI's path names the copied file, which keeps the asset's file name.
            File sound = new File(RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]).getPath());
            assertArrayEquals(asset, Files.readAllBytes(sound.toPath()));
            assertEquals("river_hum.wav", sound.getName());
        }
    }

    @Test
    public void theActivitysChecksShowTheirToasts() throws Exception {
        Audio147684 activity = host.launch();
        AppHost.addTrack(activity, new AudioItem("http://127.0.0.1:9/live", "Live", "", UrlType.LIVE_STREAM, null,
                null, null));
        // A live stream is refused as an alarm sound by a toast, before any service work starts.
        activity.onContextItemSelected(AppHost.contextItem(activity, 3, R.string.audio_context_menu_alarm_sound));
        assertEquals("A live stream cannot be set as the alarm sound", ShadowToast.getTextOfLatestToast());

        // With no phone type, the ringtone entry is no longer offered, so contextItem returns
        // null. The request is then sent through AppHost.menuItem to reach the activity's own
        // check.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertNull(AppHost.contextItem(activity, 0, R.string.audio_context_menu_ringtone));
        activity.onContextItemSelected(AppHost.menuItem(1, 0));
        assertEquals("A ringtone cannot be set on a device without telephony", ShadowToast.getTextOfLatestToast());
        // The notification entry still works without telephony, and its single RINGTONE_SET
        // broadcast arrives.
        activity.onContextItemSelected(AppHost.contextItem(activity, 0, R.string.audio_context_menu_notification_sound));
        host.until(() -> broadcasts("com.veldaro.doros.SetRingtoneService.RINGTONE_SET") == 1);

        // With external storage unmounted, the alarm request is refused by a toast. The count
        // stays at 1 after settling, so no service work started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.onContextItemSelected(AppHost.menuItem(3, 0));
        assertEquals("The alarm sound cannot be set without external storage", ShadowToast.getTextOfLatestToast());
        host.settle();
        assertEquals(1, broadcasts("com.veldaro.doros.SetRingtoneService.RINGTONE_SET"));
    }

    @Test
    public void aRemoteFileThatCannotBeFetchedChangesNothing() throws Exception {
        Audio147684 activity = host.launch();
        try (StreamServer server = new StreamServer(new File(
                "src/main/assets/Audio147684/playlist_612589_584610_147684/river_hum.wav"), 1, 64)) {
            // The item's URL points at a path on the server other than its stream, so the fetch
            // fails and the service broadcasts ERROR.
            AppHost.addTrack(activity, new AudioItem(server.getStreamUrl().replace("/stream", "/gone.wav"), "Gone", "",
                    UrlType.REMOTE_FILE, null, null, null));
            activity.onContextItemSelected(AppHost.contextItem(activity, 3, R.string.audio_context_menu_alarm_sound));
            host.until(() -> broadcasts("com.veldaro.doros.SetRingtoneService.ERROR") == 1);
        }
        // After the failure, no alarm default has been set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
    }
}
