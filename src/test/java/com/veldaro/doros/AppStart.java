/*
 * Launches the app at a fixed phone size with native graphics, so views measure and draw as on a
 * device. It prints the action bar title, the first two texts of each row, the track title and
 * times, and whether each control is visible, then draws the whole window into a bitmap. Nothing
 * is asserted; the run fails only if launch, a cast or the drawing throws.
 */
package com.veldaro.doros;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in Robolectric, its host here: prints what the screen shows and writes it to
 * target/screen.png. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Audio147684 activity = host.launch();
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        ListView list = activity.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is taken as a ViewGroup whose first two children are TextViews; another row
            // layout throws ClassCastException here.
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            System.out.println("Row " + i + ": " + ((TextView) row.getChildAt(0)).getText() + "  "
                    + ((TextView) row.getChildAt(1)).getText());
        }
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.track_title)).getText());
        System.out.println("Time: " + ((TextView) activity.findViewById(R.id.time_current)).getText() + " / "
                + ((TextView) activity.findViewById(R.id.time_total)).getText());
        for (int id : new int[] {R.id.indicator_shuffle_box, R.id.prev, R.id.play, R.id.pause, R.id.next,
                R.id.indicator_repeat_box, R.id.seekbar}) {
            System.out.println("Control " + activity.getResources().getResourceEntryName(id) + ": "
                    + (activity.findViewById(id).getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
        View screen = activity.getWindow().getDecorView();
        // At xxhdpi, three pixels per dp, the configured 411 by 731 dp screen is 1233 by 2193
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the process's working directory.
        try (OutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
