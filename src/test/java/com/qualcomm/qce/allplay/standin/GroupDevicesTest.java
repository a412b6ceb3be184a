/*
 * Takes one three-speaker setup through the grouping screen three times from the speakers' list.
 * First Kitchen groups with Den; then Porch joins and Kitchen leaves; then every box is cleared to
 * split the group. After each Done the test waits until PlayToManager reports the expected zone
 * names, then checks the list's rows. The helpers zones and checked read the app's zone list and
 * the grouping screen's check boxes, so each step compares model state with screen state.
 */
package com.qualcomm.qce.allplay.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;

import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.Host;
import com.qualcomm.qce.allplay.jukebox.activity.GroupDevicesActivity;
import com.qualcomm.qce.allplay.jukebox.activity.SelectDeviceActivity;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: group speakers into a zone from the speakers' list: create a group, edit it, ungroup it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDevicesTest {

    @Test
    public void createEditAndUngroup() throws Exception {
        SpeakersRun.speakers("speakers = kitchen, den, porch",
                "kitchen.name = Kitchen", "den.name = Den", "porch.name = Porch");
        Host host = SpeakersRun.start();
        assertNotNull(host.runUntilOnTop(SelectDeviceActivity.class, 30000));
        host.runUntilShown("Porch", 10000);

        // create: Kitchen's Group, check Den, Done
        host.tap("Group@Kitchen");
        assertNotNull(host.runUntilOnTop(GroupDevicesActivity.class, 10000));
        host.runUntilShown("Porch", 10000);
        // A speaker's own Group button opens the screen with only that speaker checked.
        assertEquals(Arrays.asList("Cancel", "Group", "Done", "Choose the speakers to group.",
                "Kitchen", "Den", "Porch", "Clear all", "Select all"), host.texts());
        assertEquals(Arrays.asList("Kitchen"), checked(host));
        host.tap("Den");
        // checked reports names in the fixed Kitchen, Den, Porch order, so this holds whatever
        // order the taps came in.
        assertEquals(Arrays.asList("Kitchen", "Den"), checked(host));
        host.tap("Done");
        assertNotNull(host.runUntilOnTop(SelectDeviceActivity.class, 10000));
        assertTrue(host.runUntil(() -> zones().equals(Arrays.asList("Kitchen + Den", "Porch")), 10000));
        host.runUntil(() -> host.texts().size() == 11, 5000);
        // Only items 3 to 9 are compared. The grouped row lists both speaker names over a single
        // status line and Group button, then Porch's row follows.
        assertEquals(Arrays.asList("Cancel", "Speakers", "Set up", "Kitchen", "Den", "Nothing playing", "Group",
                "Porch", "Nothing playing", "Group", "Pause all", "Stop all").subList(3, 10), host.texts().subList(3, 10));

        // edit: the group's Group, Porch in and Kitchen out, Done: Den leads now
        host.tap("Group@Den");
        assertNotNull(host.runUntilOnTop(GroupDevicesActivity.class, 10000));
        host.runUntilShown("Porch", 10000);
        assertEquals(Arrays.asList("Kitchen", "Den"), checked(host));
        host.tap("Porch");
        host.tap("Kitchen");
        host.tap("Done");
        assertNotNull(host.runUntilOnTop(SelectDeviceActivity.class, 10000));
        assertTrue(host.runUntil(() -> zones().equals(Arrays.asList("Den + Porch", "Kitchen")), 10000));
        // With Kitchen gone from the group, the group is found under Den's id.
        Zone group = PlayToManager.getInstance().getZone("den");
        assertEquals("Den + Porch", group.getDisplayName());

        // ungroup: the group's Group, Clear all, Done
        host.tap("Group@Porch");
        assertNotNull(host.runUntilOnTop(GroupDevicesActivity.class, 10000));
        host.runUntilShown("Porch", 10000);
        assertEquals(Arrays.asList("Den", "Porch"), checked(host));
        host.tap("Clear all");
        assertEquals(Arrays.asList(), checked(host));
        host.tap("Done");
        assertNotNull(host.runUntilOnTop(SelectDeviceActivity.class, 10000));
        assertTrue(host.runUntil(() -> zones().equals(Arrays.asList("Den", "Kitchen", "Porch")), 10000));
        host.runUntilShown("Porch", 10000);
        // One status line per zone shows that all three speakers are separate again.
        assertEquals(3, host.texts().stream().filter("Nothing playing"::equals).count());
        host.close();
    }

    /** The names of the zones, as the app lists them. */
    static List<String> zones() {
        List<String> names = new ArrayList<>();
        // Names keep the order getAvailableZones returns, and the equality checks in the test
        // depend on that order.
        for (Zone zone : PlayToManager.getInstance().getAvailableZones()) {
            names.add(zone.getDisplayName());
        }
        return names;
    }

    /** The checked speakers of the grouping screen. */
    static List<String> checked(Host host) {
        List<String> names = new ArrayList<>();
        for (String name : Arrays.asList("Kitchen", "Den", "Porch")) {
            if (((CheckedTextView) host.find(name)).isChecked()) {
                names.add(name);
            }
        }
        return names;
    }
}
