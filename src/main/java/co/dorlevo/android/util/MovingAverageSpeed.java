/*
 * Keeps a list of GPS fixes, newest first, and derives a speed in km/h from it. push inserts each
 * fix at the front. It then trims from the old end any fix more than maximumDT ms older than the
 * one just pushed, so the list spans at most that window. averageSpeed walks from the newest fix,
 * sums great-circle leg lengths from haversine and divides by the covered time. push, averageSpeed
 * and duration share the object's lock; size and flushData do not take it.
 */
package co.dorlevo.android.util;

import java.util.ArrayList;
import java.util.Date;

public class MovingAverageSpeed {

    /**
     * One fix: timestamp in ms, the same units as maximumDT and the time constants, and
     * coordinates in degrees as haversine reads them; push always stores 0 in distance.
     */
    private class Location {
        public Long timestamp;
        public double latitude;
        public double longitude;
        public double distance;

        public Location(Long timestamp, double latitude, double longitude, double distance) {
            this.timestamp = timestamp;
            this.latitude = latitude;
            this.longitude = longitude;
            this.distance = distance;
        }
    }

    private ArrayList<Location> data = new ArrayList<>();
    /**
     * Width of the kept window in ms; a fix exactly maximumDT older than the newest is kept, and
     * only a strictly larger gap is removed.
     */
    private long maximumDT;


    public final static int SECONDS = 1000;
    public final static int MINUTES = 60 * SECONDS;
    /**
     * MIN is 120000 ms and MAX 150000 ms, the same ms units as the min and max arguments of
     * averageSpeed.
     */
    public final static int MIN = 2 * MINUTES;
    public final static int MAX = 2 * MINUTES + 30 * SECONDS;



    public MovingAverageSpeed(long maximumDT) {
        this.maximumDT = maximumDT;
    }

    public synchronized void push(Long timestamp, double latitude, double longitude) {
        Location loc = new Location(timestamp, latitude, longitude, 0d);
        // Index 0 keeps the newest fix first, which averageSpeed, duration and the trim all rely
        // on; that order holds only if fixes arrive in increasing timestamp order.
        data.add(0, loc);
        // The trim treats the new fix's timestamp as now.
        flushData(timestamp);
    }

    // remove old elements
    public void flushData(Long timestamp) {
        // The last element is the oldest; push calls this only after adding, so the list has at
        // least one element here.
        Location oldest = data.get(data.size() - 1);

        // see if we need to flush the data
        if ( (timestamp - oldest.timestamp) > maximumDT) {
            // Removes each fix it passes that is older than maximumDT and stops at the first one
            // within the window; in newest-first order every fix after that point is newer and
            // stays.
            ReverseIterator<Location> i = new ReverseIterator<>(data);
            while (i.hasNext()) {
                Location loc = i.next();
                if ( (timestamp - loc.timestamp) <= maximumDT) {
                    break;
                } else {
                    i.remove();
                }
            }
        }
    }

    /**
     * Sums leg distances from the newest fix backwards, up to max ms back. Returns 0 for fewer
     * than two fixes or when no fix is more than min ms back. It holds the same lock as push, so
     * the walk never sees the list change.
     */
    public synchronized double averageSpeed(long min, long max) {
        if (data.size() != 0) {
            double totalDistance = 0;
            Location prev = null;

            // ts1 is the newest fix; ts2 starts equal to it, so a single fix counts no legs and
            // enoughData stays false.
            long ts1 = data.get(0).timestamp;
            long ts2 = ts1;

            // Without the flag the result is 0; with it, for example, 0.5 km over ts1 - ts2 =
            // 30000 ms gives 0.5 / (30000 / 3600000) = 60 km/h.
            boolean enoughData = false;

            for (Location loc: data) {
                if (prev != null) {
                    // Age is measured against the newest fix, not the previous one, so min and max
                    // bound the whole span.
                    long dt = ts1 - loc.timestamp;

                    // Past max the walk ends, so this leg and every older fix add nothing.
                    if (dt > max) {
                        break;
                    }

                    double distance = haversine(loc.latitude, loc.longitude, prev.latitude, prev.longitude);
                    totalDistance = totalDistance + distance;
                    // ts2 ends as the timestamp of the oldest fix whose leg was counted.
                    ts2 = loc.timestamp;

                    // Only a span strictly longer than min counts; with min 30000 and fixes one
                    // second apart, the fix 31 s back sets the flag.
                    if (dt > min) {
                        enoughData = true;
                    }

                }
                prev = loc;
            }

            // Prints the sum in km and the span in ms to standard output on every non-empty call.
            System.out.printf("totalDistance = %f %n", totalDistance);
            System.out.printf("total dt = %d%n", ( ts1 - ts2) );
            // km divided by hours gives km/h
            return (!enoughData) ? 0d : totalDistance / ((ts1 - ts2) / (1000 * 60 * 60d));
        } else {
            return 0;
        }
    }

    public int size() {
        return data.size();
    }

    public synchronized long duration() {
        long duration = 0;
        if (data.size() > 0) {
            // Newest minus oldest timestamp in ms; 0 with one fix or none.
            duration = data.get(0).timestamp - data.get(data.size() - 1).timestamp;
        }
        return duration;
    }

    public static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double R = 6371.009; // Radius of the earth in km

        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);

        // a is sin²(dLat/2) plus cos(lat1)·cos(lat2)·sin²(dLon/2), the haversine of the central
        // angle between the two points.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.sin(dLon / 2) * Math.sin(dLon / 2) *
                        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));

        // c is the central angle in radians; for example, one degree of latitude gives c ≈
        // 0.017453 and a distance of about 111.19 km.
        double c = 2 * Math.asin(Math.sqrt(a));
        return R * c; // Distance in km
    }

    public static void main(String[] args) {

        System.out.printf("ts = %d%n", new Date().getTime());
        // A 15-minute window is 900000 ms.
        MovingAverageSpeed movingAverageSpeed = new MovingAverageSpeed(15 * MINUTES);

        // 61 fixes, mostly one second apart, covering 62 seconds from the first to the last.
        movingAverageSpeed.push(1409028832000L, 37.77616041, -122.42614836);
        movingAverageSpeed.push(1409028834000L, 37.77617240, -122.42616419);
        movingAverageSpeed.push(1409028836000L, 37.77618983, -122.42617859);
        movingAverageSpeed.push(1409028837000L, 37.77620009, -122.42618564);
        movingAverageSpeed.push(1409028838000L, 37.77621375, -122.42619382);
        movingAverageSpeed.push(1409028839000L, 37.77622807, -122.42619890);
        movingAverageSpeed.push(1409028840000L, 37.77624248, -122.42620158);
        movingAverageSpeed.push(1409028841000L, 37.77625733, -122.42620633);
        movingAverageSpeed.push(1409028842000L, 37.77627331, -122.42621127);
        movingAverageSpeed.push(1409028843000L, 37.77629101, -122.42621493);
        movingAverageSpeed.push(1409028844000L, 37.77631743, -122.42622066);
        movingAverageSpeed.push(1409028845000L, 37.77634267, -122.42622339);
        movingAverageSpeed.push(1409028846000L, 37.77636495, -122.42622392);
        movingAverageSpeed.push(1409028847000L, 37.77638601, -122.42622250);
        movingAverageSpeed.push(1409028848000L, 37.77641082, -122.42622479);
        movingAverageSpeed.push(1409028849000L, 37.77643813, -122.42622886);
        movingAverageSpeed.push(1409028850000L, 37.77646674, -122.42623405);
        movingAverageSpeed.push(1409028851000L, 37.77650551, -122.42624301);
        movingAverageSpeed.push(1409028852000L, 37.77654259, -122.42625020);
        movingAverageSpeed.push(1409028853000L, 37.77657950, -122.42625760);
        movingAverageSpeed.push(1409028854000L, 37.77661687, -122.42626505);
        movingAverageSpeed.push(1409028855000L, 37.77665410, -122.42627188);
        movingAverageSpeed.push(1409028856000L, 37.77669147, -122.42627874);
        movingAverageSpeed.push(1409028857000L, 37.77672909, -122.42628644);
        movingAverageSpeed.push(1409028858000L, 37.77676585, -122.42629488);
        movingAverageSpeed.push(1409028859000L, 37.77680337, -122.42630233);
        movingAverageSpeed.push(1409028860000L, 37.77684166, -122.42630887);
        movingAverageSpeed.push(1409028861000L, 37.77688029, -122.42631648);
        movingAverageSpeed.push(1409028862000L, 37.77691884, -122.42632283);
        movingAverageSpeed.push(1409028863000L, 37.77695617, -122.42632911);
        movingAverageSpeed.push(1409028864000L, 37.77699309, -122.42633366);
        movingAverageSpeed.push(1409028865000L, 37.77702965, -122.42633646);
        movingAverageSpeed.push(1409028866000L, 37.77706614, -122.42633803);
        movingAverageSpeed.push(1409028867000L, 37.77710174, -122.42634035);
        movingAverageSpeed.push(1409028868000L, 37.77713698, -122.42634355);
        movingAverageSpeed.push(1409028869000L, 37.77717233, -122.42634552);
        movingAverageSpeed.push(1409028870000L, 37.77720746, -122.42634755);
        movingAverageSpeed.push(1409028871000L, 37.77724151, -122.42635415);
        movingAverageSpeed.push(1409028872000L, 37.77727299, -122.42636582);
        movingAverageSpeed.push(1409028873000L, 37.77729373, -122.42637250);
        movingAverageSpeed.push(1409028874000L, 37.77731262, -122.42637451);
        movingAverageSpeed.push(1409028875000L, 37.77733229, -122.42636804);
        movingAverageSpeed.push(1409028876000L, 37.77735023, -122.42635484);
        movingAverageSpeed.push(1409028877000L, 37.77736595, -122.42632890);
        movingAverageSpeed.push(1409028878000L, 37.77737930, -122.42629293);
        movingAverageSpeed.push(1409028879000L, 37.77739479, -122.42623698);
        movingAverageSpeed.push(1409028880000L, 37.77740474, -122.42618095);
        movingAverageSpeed.push(1409028881000L, 37.77741392, -122.42612183);
        movingAverageSpeed.push(1409028882000L, 37.77742159, -122.42606244);
        movingAverageSpeed.push(1409028883000L, 37.77742859, -122.42600335);
        movingAverageSpeed.push(1409028884000L, 37.77743589, -122.42594479);
        movingAverageSpeed.push(1409028885000L, 37.77744265, -122.42588690);
        movingAverageSpeed.push(1409028886000L, 37.77744882, -122.42582407);
        movingAverageSpeed.push(1409028887000L, 37.77744095, -122.42570536);
        movingAverageSpeed.push(1409028888000L, 37.77744439, -122.42562988);
        movingAverageSpeed.push(1409028889000L, 37.77745669, -122.42554831);
        movingAverageSpeed.push(1409028890000L, 37.77746282, -122.42547826);
        movingAverageSpeed.push(1409028891000L, 37.77745226, -122.42541126);
        movingAverageSpeed.push(1409028892000L, 37.77745167, -122.42535231);
        movingAverageSpeed.push(1409028893000L, 37.77746299, -122.42528203);
        movingAverageSpeed.push(1409028894000L, 37.77747096, -122.42521820);

        long t1 = new Date().getTime();
        // The newest fix ends in ...894000; fixes up to 45000 ms older count, back to ...849000,
        // and since that span passes 30000 ms, enoughData is set.
        double avg = movingAverageSpeed.averageSpeed(30 * SECONDS, 45 * SECONDS);
        long t2 = new Date().getTime();

        System.out.printf("average = %f kph%n", avg);
        System.out.printf("running time: %d%n%n", t2 - t1);

        System.out.printf("size: %d%n", movingAverageSpeed.size());

        t1 = new Date().getTime();
        // This fix is 928000 ms after the oldest, past the 900000 ms window, so every fix more
        // than 900000 ms before it (through ...859000) is removed and size drops from 61 to 36.
        movingAverageSpeed.push(1409029760000L, 37.77747096, -122.42521820);
        t2 = new Date().getTime();

        System.out.printf("size: %d%n", movingAverageSpeed.size());
        System.out.printf("running time: %d%n", t2-t1);
    }

}
