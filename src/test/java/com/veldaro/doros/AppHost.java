/*
 * Make one host per test and before launch, because bindService reaches only services registered
 * in the constructor. services keeps one created instance per class name, so a bound connection
 * and later started intents meet the same object. Nothing runs on its own: time moves only through
 * until, settle and play, which pump the main looper and deliver queued start intents.
 */
package com.veldaro.doros;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The host's part that Android's system does on a device: it creates the app's services, binds
 * them, hands each started service its intent, and gives each media source a duration. It holds
 * no app logic.
 */
final class AppHost {
    /**
     * Every track lasts three seconds, so the player shows a total of 0:03 and a seek bar maximum
     * of 3.
     */
    static final int TRACK_MILLIS = 3000;

    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    ActivityController<Audio147684> controller;
    /**
     * Counts up across all deliveries, so each onStartCommand gets a new start id.
     */
    private int startId;

    AppHost() {
        // Every data source, whatever its path, reports 3000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bindable(AudioService.class, "com.veldaro.doros.audio.action.START");
        bindable(AudioCacheService.class, "com.veldaro.doros.AudioCache.action.START");
    }

    private void bindable(Class<? extends Service> type, String action) {
        Intent intent = new Intent(action, null, app, type);
        // onBind is called once, here, so every later bind gets that same binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service(type).onBind(intent));
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        // The first request for a class builds its service and runs onCreate; later requests reuse
        // that controller's instance.
        return (T) services.computeIfAbsent(type.getName(), name -> Robolectric.buildService(type).create()).get();
    }

    /**
     * Starts the app through the manifest's launcher intent and lets it settle.
     */
    @SuppressWarnings("unchecked")
    Audio147684 launch() throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher intent, so the activity named in the manifest is
        // started; setup takes it through create, start and resume to a visible screen.
        controller = Robolectric.buildActivity(
                (Class<Audio147684>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper and the started services until the condition holds.
     */
    void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        // The single | makes step run on every pass, even when the condition already holds. The
        // loop ends only on a pass that found nothing waiting and saw the condition true, and the
        // ten-second deadline turns a hang into a failure.
        while (!step() | !condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("The app did not settle");
            }
            sleep(10);
        }
    }

    /**
     * Runs until no request waits for a service, the playlist manager or the cache's files.
     */
    void settle() {
        AudioCacheService cache = service(AudioCacheService.class);
        until(() -> !Audio147684_PlaylistManager.isActive(app) && !cache.loading && !cache.saving);
        // One more step delivers anything queued by the pass that met the condition.
        step();
    }

    /**
     * Lets the given media time pass on the main looper.
     */
    void play(long millis) {
        // idleFor moves the looper's clock, so delayed posts such as playback progress run as if
        // that time had passed; settle then delivers what they queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * The broadcasts sent so far that match, read under the list's lock, as the services' worker
     * threads may send more meanwhile.
     */
    List<Intent> broadcasts(Predicate<Intent> match) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        synchronized (sent) {
            return sent.stream().filter(match).collect(Collectors.toList());
        }
    }

    /**
     * @return true when nothing was waiting
     */
    private boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean quiet = true;
        // A delivery may queue another start, so the loop drains until none is left, and any
        // delivery marks the pass as not quiet.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; quiet = false) {
            try {
                service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class))
                        .onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Idling after each delivery lets the service's posted replies run before the next
            // intent is handed over.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return quiet;
    }

    /**
     * The context menu the activity builds for a row, as a long press shows it; null when the
     * entry is not offered.
     */
    static MenuItem contextItem(Audio147684 activity, int position, int titleId) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, activity.getListView(),
                new AdapterView.AdapterContextMenuInfo(activity.getListView().getChildAt(position), position, position));
        for (int i = 0; i < menu.size(); i++) {
            // Entries are matched by their shown title, so the string behind titleId decides which
            // entry is found.
            if (activity.getString(titleId).equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /**
     * A context menu entry as a caller that does not show the menu makes it.
     */
    static MenuItem menuItem(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Adds a track made by the test to the shown list.
     */
    static void addTrack(Audio147684 activity, AudioItem item) {
        activity.playlist.add(item);
        ((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
        // Idling lets the list lay out the new row, so getChildAt can reach it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
