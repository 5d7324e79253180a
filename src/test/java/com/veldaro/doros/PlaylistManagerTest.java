/*
 * Drives Audio147684 through AppHost launches and checks how its playlist manager persists the
 * list. The first launch expands the shipped arrays into three rows and writes a JSON save. A
 * later launch restores the saved current index, and the repeat mode from shared preferences. The
 * refresh menu shows an indeterminate spinner until expansion finishes, and stopping the activity
 * writes the save again. The `saved` file is the state shared between launches: a second AppHost
 * launches a new activity that reads what the first one left behind.
 */
package com.veldaro.doros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * Loading, expanding, saving and refreshing the list through the playlist manager.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private final AppHost host = new AppHost();
    /**
     * The save file the manager reads and writes; tests delete, corrupt or backdate it to choose
     * which loading path runs.
     */
    private final File saved = new File(host.app.getFilesDir(), "Audio147684_playlist.json");

    /**
     * Walks the view tree depth first and reports whether any indeterminate ProgressBar is shown,
     * so tests can check the spinner without knowing its id. isShown() also requires every
     * ancestor to be visible, so a spinner inside a hidden layout does not count.
     */
    private static boolean spinning(View view) {
        if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate() && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (spinning(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no save file, the list comes from the arrays: three rows, the third item's description
     * and a save naming river_hum.wav. The spinner must already be gone when launch returns.
     */
    @Test
    public void theFirstStartExpandsTheArraysAndSavesThem() throws Exception {
        Audio147684 activity = host.launch();
        assertEquals(3, activity.getListView().getChildCount());
        assertEquals("A deep tone at 110 Hz.", activity.playlist.getItem(2).getDescription());
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("river_hum.wav"));
        assertFalse(spinning(activity.getWindow().getDecorView()));
    }

    @Test
    public void aLaterStartShowsTheSavedListWithTheUsersModes() throws Exception {
        Audio147684 activity = host.launch();
        // Clicking row 1 makes it the current track, and destroying the activity afterwards makes
        // the manager save that index.
        shadowOf(activity.getListView()).performItemClick(1);
        host.settle();
        host.controller.pause().stop().destroy();
        host.settle();
        // The repeat mode is written into preferences only after destroy, so the next launch has
        // to read it from there. commit() writes synchronously, so the value is stored before the
        // relaunch.
        activity.getSharedPreferences("com.veldaro.doros.AudioActivity", Context.MODE_PRIVATE).edit()
                .putString("REPEAT_MODE", "ALL_TRACKS").commit();

        AppHost next = new AppHost();
        activity = next.launch();
        assertEquals(1, activity.playlist.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
        // The restored current row is marked Stopped.
        assertEquals("Stopped", ((android.widget.TextView) activity.getListView().getChildAt(1)
                .findViewById(R.id.row_status)).getText());
    }

    @Test
    public void refreshReExpandsWithTheSpinnerAndStopSaves() throws Exception {
        Audio147684 activity = host.launch();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        // Idling only the main looper runs the menu's work but not the expansion, so the spinner
        // is caught mid-refresh; settle then lets the expansion complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(spinning(activity.getWindow().getDecorView()));
        host.settle();
        assertFalse(spinning(activity.getWindow().getDecorView()));
        assertEquals(ErrorKind.EXPANDED, Audio147684_PlaylistManager.getStatus(activity));

        // Deleting the save first proves that stopping the activity writes it, not the earlier
        // refresh.
        saved.delete();
        host.controller.pause().stop();
        host.settle();
        assertTrue(saved.exists());
        assertEquals(ErrorKind.SAVED, Audio147684_PlaylistManager.getStatus(activity));
        // Restarting must start the manager service with the LOAD action; peek checks the intent
        // without removing it from the queue.
        host.controller.restart();
        assertEquals("com.veldaro.doros.Audio147684.PlaylistManager.action.LOAD",
                shadowOf(host.app).peekNextStartedService().getAction());
        host.settle();
        assertEquals(3, activity.playlist.size());
    }

    @Test
    public void anUnreadableOrOldSaveGivesWayToTheArrays() throws Exception {
        // Malformed JSON makes loading fail, so the manager falls back to the arrays and
        // overwrites the file with a JSON object, which the startsWith check detects.
        Files.write(saved.toPath(), "{not json".getBytes());
        Audio147684 activity = host.launch();
        assertEquals(3, activity.getListView().getChildCount());
        assertTrue(new String(Files.readAllBytes(saved.toPath())).startsWith("{\""));

        activity.playlist.setCurrentIndex(2);
        host.controller.pause().stop().destroy();
        host.settle();
        // Backdating the save by two days (2 × 86,400,000 ms) makes it too old. The next launch
        // ignores saved index 2, starts at -1 and reports EXPANDED.
        assertTrue(saved.setLastModified(System.currentTimeMillis() - 2 * 86400000L));
        activity = new AppHost().launch();
        assertEquals(-1, activity.playlist.getCurrentIndex());
        assertEquals(ErrorKind.EXPANDED, Audio147684_PlaylistManager.getStatus(activity));
    }
}
