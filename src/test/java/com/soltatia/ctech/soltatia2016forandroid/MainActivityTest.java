/*
 * Runs MainActivity under Robolectric and checks three behaviours. Opening it starts a scan that
 * appends a start line to the "ScanDate" entry of the "j" preferences and shows a toast. After
 * about a minute the scan adds a completion line and fills all three arcs. A text view of memory
 * figures is refreshed from ActivityManager's memory info. Each test calls open() itself, so
 * setMemory must run first for the first figures to use its values; close() then tears the screen
 * down unless the test already destroyed it.
 */
package com.soltatia.ctech.soltatia2016forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One binary megabyte in bytes, used to turn the megabyte figures below into the byte counts
     * that MemoryInfo holds.
     */
    private static final long MB = 1024L * 1024L;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void open() {
        // setup() takes the activity through create, start and resume, so the scan and the memory
        // refresh are already running when it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Closing the screen stops its timers, so that they post nothing into later tests. */
    @After
    public void close() {
        // The third test destroys the screen itself, and this check keeps it from being destroyed
        // a second time.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    private static String scanLog() {
        // An empty string stands for a log that has not been written yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("j", Context.MODE_PRIVATE)
                .getString("ScanDate", "");
    }

    /** Lets the app's own timers run for the given time, handing their posts to the main thread. */
    private static void runFor(long millis) throws InterruptedException {
        // This loop runs on the wall clock because the app's timers count real time, while their
        // posts wait in the main looper until idle() runs them.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Sizes are given in megabytes; for example, 4096 becomes 4294967296 bytes of total memory.
     */
    private static void setMemory(long totalMb, long availMb) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = totalMb * MB;
        memory.availMem = availMb * MB;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @Test
    public void scanRunLogsDrivesTheThreeArcsAndToasts() throws InterruptedException {
        open();
        // Formatting with an empty argument leaves only the fixed prefix of the start message.
        String started = activity.getString(R.string.StartTime, "");
        assertTrue(scanLog(), scanLog().startsWith("\n" + started));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.SAR)));

        String completed = activity.getString(R.string.ComplateTime, "");
        // The app's own timer ends a run after about a minute.
        for (int i = 0; i < 300 && !scanLog().contains(completed); i++) {
            runFor(500);
        }
        // The log begins with a newline, so the split yields an empty first element, then the
        // start line, then the completion line: three elements.
        String[] lines = scanLog().split("\n");
        assertEquals(3, lines.length);
        // The prefix is followed by a timestamp of the form year.month.day hour:minute:second.
        assertTrue(lines[1].matches(started + "\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(lines[2].startsWith(completed));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.complate)));
        for (int id : new int[] {R.id.pb_scan, R.id.pb_scan1, R.id.pb_scan2}) {
            ArcProgress arc = (ArcProgress) activity.findViewById(id);
            assertEquals(100, arc.getProgress());
            assertEquals("Completed", arc.getBottomText());
        }
    }

    @Test
    public void showsMemoryFiguresAndRefreshesThem() throws InterruptedException {
        // With 4096 MB in total and 1536 MB available, used memory is 4096 - 1536 = 2560 MB, which
        // is 2560 / 1024 = 2.5 GB.
        setMemory(4096, 1536);
        open();
        TextView figures = (TextView) activity.findViewById(R.id.textView_test);
        // The wait of one second lets at least one refresh tick post its text.
        runFor(1000);
        assertEquals("\n Total Memory: 4 GB / 4096 MB\n Used Memory: 2.5 GB / 2560 MB"
                + "\n Available Memory: 1.5 GB / 1536 MB", figures.getText().toString());

        setMemory(4096, 1024);
        runFor(1000);
        assertTrue(figures.getText().toString(), figures.getText().toString().contains("Available Memory: 1 GB / 1024 MB"));
    }

    @Test
    public void closingTheScreenStopsTheScanAndTheMemoryRefresh() throws InterruptedException {
        setMemory(4096, 1536);
        open();
        runFor(1000);
        controller.destroy();
        // This short wait drains posts already queued before destruction, so the snapshot below is
        // the final state.
        runFor(100);
        ArcProgress arc = (ArcProgress) activity.findViewById(R.id.pb_scan);
        int progress = arc.getProgress();
        TextView figures = (TextView) activity.findViewById(R.id.textView_test);

        setMemory(4096, 512);
        // After 1.5 s with lower memory, neither the arc nor the figures may have changed.
        runFor(1500);
        assertEquals(progress, arc.getProgress());
        assertFalse(figures.getText().toString(), figures.getText().toString().contains("512 MB"));
    }
}
