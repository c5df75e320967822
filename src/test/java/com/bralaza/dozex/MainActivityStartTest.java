/*
 * Opens the launcher activity under Robolectric with a stored first length of 300, waits for its
 * background root check, prints the title, service button and six length labels, and asserts that
 * root was granted, that the first seek bar and its label show 300 and that the service button
 * reads as stopped.
 */
package com.bralaza.dozex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's launcher screen as the phone would, with the su stand-in as its root shell, and prints
 * what the main screen shows (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void mainScreenShowsStoredDozeLengthAndServiceState() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is already in the "setting" file when the
        // activity's creation reads it.
        context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("kpjg", "300").commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The root check runs on its own thread through the su stand-in, then posts to the main thread.
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s, draining the main looper every 50 ms, because idle() alone cannot
        // wait for a background thread; on timeout the loop just ends and the assertions below
        // fail.
        while (!activity.isReady && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Moves the looper clock 2 s ahead so work posted with a delay after the check also runs
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        SeekBar brightDoze = activity.findViewById(R.id.seekBar1);
        TextView brightDozeText = activity.findViewById(R.id.textView1);
        Button serviceButton = activity.findViewById(R.id.startservbt);
        TextView title = activity.findViewById(R.id.textView);
        System.out.println("title: " + title.getText());
        System.out.println("service button: " + serviceButton.getText());
        int[] labels = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6};
        for (int id : labels) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }

        assertTrue(activity.rootGranted);
        assertEquals(300, brightDoze.getProgress());
        // The label carries the value as "(300S)", matching the string stored in the first step.
        assertTrue(brightDozeText.getText().toString().contains("(300S)"));
        assertEquals("打盹服务没有启动，点击启动", serviceButton.getText().toString());
    }
}
