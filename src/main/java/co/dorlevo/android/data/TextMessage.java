package co.dorlevo.android.data;

/**
 * An SMS message whose status is derived from a numeric type code.
 */
public class TextMessage extends Message {
    public TextMessage() {
        type = TYPE_SMS;
    }

    public void setStatusFromType(int type) {
        status = statusFromType(type);
    }

    public static String statusFromType(int type) {
        String s;

        // Codes 1–4 map to known statuses; every other code, including 0 and negatives, gives
        // unknown.
        switch (type) {
            case 1: { //incoming
                s = STATUS_RECEIVED;
                break;
            }

            case 2: { //sent
                s = STATUS_SENT;
                break;
            }

            case 3: { //draft
                s = STATUS_DRAFT;
                break;
            }

            case 4: { //sending
                s = STATUS_SENDING;
                break;
            }

            default: {
                s = STATUS_UNKNOWN;
                break;
            }
        }

        return s;
    }

    /**
     * Equality stays as in Message; its class check means a TextMessage never equals a plain
     * Message.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
