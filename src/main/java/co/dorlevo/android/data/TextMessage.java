package co.dorlevo.android.data;

import android.provider.Telephony;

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

        // The SMS provider's inbox, sent, draft and outbox types map to known statuses; every other
        // code, including 0 and negatives, gives unknown.
        switch (type) {
            case Telephony.Sms.MESSAGE_TYPE_INBOX: {
                s = STATUS_RECEIVED;
                break;
            }

            case Telephony.Sms.MESSAGE_TYPE_SENT: {
                s = STATUS_SENT;
                break;
            }

            case Telephony.Sms.MESSAGE_TYPE_DRAFT: {
                s = STATUS_DRAFT;
                break;
            }

            case Telephony.Sms.MESSAGE_TYPE_OUTBOX: {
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
