package co.dorlevo.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.dorlevo.android.app.DorleVoApplication;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: the SMS senders already answered during a drive, kept as a state map. */
@RunWith(RobolectricTestRunner.class)
public class StateModelTest {
    @Test
    public void updateMapCreatesThenReplacesTheValueAndDeleteForgetsIt() throws Exception {
        StateModel stateModel = new StateModel(DorleVoApplication.getApplicationComponent().database());
        stateModel.delete("interactions"); // never saved: nothing happens
        assertNull(stateModel.getMap("interactions"));

        Map<String, Object> interactions = new HashMap<>();
        interactions.put("+15550001", Map.of("menu", true));
        stateModel.updateMap("interactions", interactions);
        interactions.put("+15550002", Map.of("menu", false));
        stateModel.updateMap("interactions", interactions);
        assertEquals(interactions, stateModel.getMap("interactions"));

        stateModel.delete("interactions");
        assertNull(stateModel.getMap("interactions"));
        stateModel.updateMap("interactions", Map.of("+15550003", Map.of("menu", true)));
        assertEquals(1, stateModel.getMap("interactions").size());
    }
}
