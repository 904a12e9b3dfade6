/*
 * Tests MovingAverageSpeed in three ways: by reading the average and list sizes from main's
 * printed output, by checking averageSpeed at its edges, and by averaging while another thread
 * pushes fixes. Output is redirected around main and the threaded test and is always restored in a
 * finally block.
 */
package co.dorlevo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MovingAverageSpeedTest {
    @Test
    public void mainAveragesTheLast45SecondsThenFlushesPastItsWindow() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Auto-flush makes sure everything main prints reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            MovingAverageSpeed.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString();

        // The 46 fixes within 45 s of the newest trace 0.20496 km: 16.397 km/h.
        Matcher average = Pattern.compile("average = ([0-9.,]+) kph").matcher(printed);
        assertTrue(printed, average.find());
        // The comma is replaced for locales that print a decimal comma. Worked number: 0.20496 km
        // / (45 / 3600 h) = 0.20496 / 0.0125 = 16.3968 km/h.
        assertEquals(16.397, Double.parseDouble(average.group(1).replace(',', '.')), 0.001);

        // main prints two sizes, 61 first and then 36 after the flush past the window.
        Matcher size = Pattern.compile("size: (\\d+)").matcher(printed);
        assertTrue(size.find());
        assertEquals("61", size.group(1));
        assertTrue(size.find());
        assertEquals("36", size.group(1));
    }

    @Test
    public void averageIsZeroWithoutFixesOrWithoutOnePastMin() {
        // A ten-minute window, so neither fix below is dropped for age.
        MovingAverageSpeed speed = new MovingAverageSpeed(10 * MovingAverageSpeed.MINUTES);
        // With no fixes pushed, the average is 0.
        assertEquals(0, speed.averageSpeed(0, 90000), 0);
        speed.push(0L, 0, 0);
        speed.push(60000L, 0, 0.01);
        // The older fix lies exactly min back, not past it.
        assertEquals(0, speed.averageSpeed(60000, 90000), 0);
    }

    @Test
    public void averagingWhileAnotherThreadPushesSeesOneConsistentList() throws Exception {
        MovingAverageSpeed speed = new MovingAverageSpeed(MovingAverageSpeed.MINUTES);
        AtomicBoolean done = new AtomicBoolean();
        Thread pusher = new Thread(() -> {
            // Fixes are 100 ms apart in their own timestamps, and the distance grows by t / 1e7
            // each time.
            for (long t = 0; !done.get(); t += 100) speed.push(t, 0, t / 1e7);
        });
        PrintStream stdout = System.out;
        // Output printed during the run is discarded.
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        pusher.start();
        try {
            // The averaging runs for 200 ms of wall-clock time, and the test passes if no
            // averaging call throws.
            for (long end = System.currentTimeMillis() + 200; System.currentTimeMillis() < end; ) {
                speed.averageSpeed(0, MovingAverageSpeed.MINUTES);
            }
        } finally {
            // done stops the pusher's loop, so join returns even when averaging failed.
            done.set(true);
            System.setOut(stdout);
            pusher.join();
        }
    }
}
