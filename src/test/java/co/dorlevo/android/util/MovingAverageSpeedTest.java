package co.dorlevo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MovingAverageSpeedTest {
    /** km per degree of longitude along the equator, on the class's earth radius. */
    private static final double KM_PER_DEGREE = 6371.009 * Math.PI / 180;

    private static double kmh(double degrees, long ms) {
        return degrees * KM_PER_DEGREE / (ms / 3600000d);
    }

    @Test
    public void mainAveragesTheLast45SecondsThenFlushesPastItsWindow() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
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
        assertEquals(16.397, Double.parseDouble(average.group(1).replace(',', '.')), 0.001);

        Matcher size = Pattern.compile("size: (\\d+)").matcher(printed);
        assertTrue(size.find());
        assertEquals("61", size.group(1));
        assertTrue(size.find());
        assertEquals("36", size.group(1));
    }

    @Test
    public void averageCountsLegsWithinMaxAndNeedsAFixPastMin() {
        MovingAverageSpeed speed = new MovingAverageSpeed(10 * MovingAverageSpeed.MINUTES);
        assertEquals(0, speed.averageSpeed(0, 90000), 0);
        speed.push(0L, 0, 0);
        assertEquals(0, speed.averageSpeed(0, 90000), 0);
        speed.push(60000L, 0, 0.01);
        speed.push(120000L, 0, 0.03);

        // The leg back to the fix at 0 s would cross 90 s, so it is left out whole.
        assertEquals(kmh(0.02, 60000), speed.averageSpeed(30000, 90000), 1e-6);
        assertEquals(kmh(0.03, 120000), speed.averageSpeed(30000, 120000), 1e-6);
        // No fix lies more than 60 s back within the 90 s reach.
        assertEquals(0, speed.averageSpeed(60000, 90000), 0);
    }

    @Test
    public void pushDropsFixesOlderThanTheWindowBeforeTheLatest() {
        MovingAverageSpeed speed = new MovingAverageSpeed(10000);
        speed.push(0L, 0, 0);
        speed.push(4000L, 0, 0);
        speed.push(10000L, 0, 0);
        // A fix exactly the window back is kept.
        assertEquals(3, speed.size());
        assertEquals(10000, speed.duration());

        speed.push(15000L, 0, 0);
        assertEquals(2, speed.size());
        assertEquals(5000, speed.duration());
    }
}
