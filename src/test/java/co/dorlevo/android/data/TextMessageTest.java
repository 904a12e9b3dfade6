package co.dorlevo.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextMessageTest {
    @Test
    public void typeCodesOneToFourMapToStatusesOthersToUnknown() {
        assertEquals(Message.STATUS_RECEIVED, TextMessage.statusFromType(1));
        assertEquals(Message.STATUS_SENT, TextMessage.statusFromType(2));
        assertEquals(Message.STATUS_DRAFT, TextMessage.statusFromType(3));
        assertEquals(Message.STATUS_SENDING, TextMessage.statusFromType(4));
        for (int code : new int[]{0, -1, 5}) {
            assertEquals(Message.STATUS_UNKNOWN, TextMessage.statusFromType(code));
        }
    }

    @Test
    public void neverEqualsAPlainMessageWithTheSameFields() {
        TextMessage text = new TextMessage();
        Message plain = new Message();
        plain.type = Message.TYPE_SMS;

        assertFalse(text.equals(plain));
        assertFalse(plain.equals(text));
        assertTrue(text.equals(new TextMessage()));
    }
}
