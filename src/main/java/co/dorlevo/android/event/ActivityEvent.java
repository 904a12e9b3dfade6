/*
 * Immutable record of one detected activity: a numeric type, its name and a confidence, stamped
 * with a time.
 */
package co.dorlevo.android.event;

public class ActivityEvent {
	public final long timestamp;
	public final int activityType;
	public final String activityName;
	public final int confidence;

	/**
	 * Stamps the event with System.currentTimeMillis at the moment of construction.
	 */
	public ActivityEvent(int activityType, String activityName, int confidence) {
	    this(System.currentTimeMillis(), activityType, activityName, confidence);
    }

    public ActivityEvent(long timestamp, int activityType, String activityName, int confidence) {
		this.timestamp = timestamp;
        this.activityType = activityType;
        this.activityName = activityName;
        this.confidence = confidence;
	}
}
