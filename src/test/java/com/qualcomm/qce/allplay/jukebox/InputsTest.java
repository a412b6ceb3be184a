package com.qualcomm.qce.allplay.jukebox;

import static com.qualcomm.qce.allplay.jukebox.ContentRun.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.qualcomm.qce.allplay.standin.SpeakersRun;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Inputs: the current zone's input sources, from its speakers; the active one is checked, and
 * choosing another switches the speaker to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class InputsTest {

    @Test
    public void listAndSelectTheZonesInputs() throws Exception {
        // The kitchen's inputs appear as rows named after the zone, such as "Kitchen - linein".
        Host host = ContentRun.start("speakers = kitchen", "kitchen.name = Kitchen", "kitchen.inputs = linein, bluetooth");
        host.tap("Inputs");
        expect(host, "Kitchen", "Inputs", "Kitchen - linein", "Kitchen - bluetooth");
        // No row is checked before any input has been chosen.
        assertEquals(Arrays.asList(false, false), checks(host, "Kitchen - linein", "Kitchen - bluetooth"));

        host.tap("Kitchen - linein");
        assertTrue(host.runUntil(() -> host.texts().contains("Line-in"), 10000));
        assertEquals("linein", SpeakersRun.zone().getLeadPlayer().getActiveInputSelector());
        host.back();
        expect(host, "Kitchen", "Inputs", "Kitchen - linein", "Kitchen - bluetooth");
        assertEquals(Arrays.asList(true, false), checks(host, "Kitchen - linein", "Kitchen - bluetooth"));

        host.tap("Kitchen - bluetooth");
        assertTrue(host.runUntil(() -> host.texts().contains("Bluetooth"), 10000));
        assertEquals("bluetooth", SpeakersRun.zone().getLeadPlayer().getActiveInputSelector());
        host.back();
        // The marks can update after the list reappears, so this waits up to 10 s; the assertion
        // below reports a timeout.
        host.runUntil(() -> checks(host, "Kitchen - linein", "Kitchen - bluetooth").equals(Arrays.asList(false, true)), 10000);
        assertEquals(Arrays.asList(false, true), checks(host, "Kitchen - linein", "Kitchen - bluetooth"));
        host.close();
    }

    /** Whether each row that shows these texts has its check mark. */
    static java.util.List<Boolean> checks(Host host, String... rows) {
        Boolean[] checked = new Boolean[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // The row is the text view's parent, and the check mark is looked up within it.
            View row = (View) host.find(rows[i]).getParent();
            // Only VISIBLE counts as checked, so INVISIBLE and GONE both give false.
            checked[i] = row.findViewById(R.id.data_check).getVisibility() == View.VISIBLE;
        }
        return Arrays.asList(checked);
    }
}
