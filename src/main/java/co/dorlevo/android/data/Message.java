package co.dorlevo.android.data;

/**
 * Value object; equality and hash cover all six fields, and nulls are allowed in each.
 */
public class Message {
    public static final String TYPE_SMS = "sms";

    public static final String STATUS_DRAFT = "draft";
    public static final String STATUS_SENDING = "sending";
    public static final String STATUS_SENT = "sent";
    public static final String STATUS_RECEIVED = "received";
    public static final String STATUS_UNKNOWN = "unknown";

    public String type;
    public String message;
    public String status;

    public String to;
    public String from;

    public Long datetime;

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(o == null || getClass() != o.getClass()) {
            return false;
        }

        Message m = (Message)o;

        return equal(type, m.type) &&
                equal(message, m.message) &&
                equal(status, m.status) &&
                equal(to, m.to) &&
                equal(from, m.from) &&
                equal(datetime, m.datetime);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, in the same order, counting null as 0. Keep both
        // methods in step when adding a field.
        final int multiplier = 47;

        return (((((type != null? type.hashCode() : 0) * multiplier +
        (message != null? message.hashCode() : 0)) * multiplier +
        (status != null? status.hashCode() : 0)) * multiplier +
        (to != null? to.hashCode() : 0)) * multiplier +
        (from != null? from.hashCode() : 0)) * multiplier +
        (datetime != null? datetime.hashCode() : 0);
    }

    /**
     * Null-safe; two nulls are equal.
     */
    public static boolean equal(Object o1, Object o2) {
        return o1 == null? o2 == null : o1.equals(o2);
    }

    @Override
    public String toString() {
        // Null fields print as "null".
        return type + "," + message +"," + status + "," + to + "," + from + "," + datetime;
    }
}
