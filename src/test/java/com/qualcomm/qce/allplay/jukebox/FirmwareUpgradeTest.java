package com.qualcomm.qce.allplay.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.jukebox.activity.FirmwareUpgradeActivity;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.standin.SpeakersRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: the main screen offers new firmware; the firmware upgrade lists the speakers, updates
 * one with its progress and status until it restarts up to date, then updates all, where a
 * speaker that needs a physical reboot says so.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    @Test
    public void offeredUpdatedWithProgressAndPhysicalReboot() throws Exception {
        // Kitchen and Den run 1.0 with 1.1 offered, and Den alone is flagged rebootRequired; Attic
        // already runs 1.1, so it is the one row expected to read up to date.
        SpeakersRun.speakers("speakers = kitchen, den, attic", "network = Home",
                "kitchen.name = Kitchen", "kitchen.firmware = 1.0", "kitchen.update = 1.1",
                "den.name = Den", "den.firmware = 1.0", "den.update = 1.1", "den.rebootRequired = true",
                "attic.name = Attic", "attic.firmware = 1.1", "attic.update = 1.1");
        Host host = SpeakersRun.main("Kitchen");
        assertNotNull(host.runUntilShown("A firmware update is available for a speaker.", 20000));
        host.tap("Show me");
        assertNotNull(host.runUntilOnTop(FirmwareUpgradeActivity.class, 10000));
        host.runUntilShown("Kitchen", 10000);
        // The rows are asserted as Attic, Den, Kitchen, which is not the settings order of
        // kitchen, den, attic.
        assertEquals(Arrays.asList("Firmware update", "Attic", "Up to date", "Den", "Update available",
                "Kitchen", "Update available", "Update all", "Done"), host.texts());
        assertTrue(host.find("Update all").isEnabled());

        // one speaker: its progress, then its status, then it restarts up to date
        host.tap("Kitchen");
        assertTrue(host.texts().contains("Kitchen will be updated."));
        host.tap("Update");
        assertNotNull(host.runUntilShown("The speaker is updating; keep it on.", 10000));
        // Each distinct progress value is recorded once, and only while the bar shows, so two or
        // more entries prove the bar moved at least once during the update.
        List<Integer> progress = new ArrayList<>();
        host.runUntil(() -> {
            ProgressBar bar = progressOf(host, "Kitchen");
            if (bar != null && bar.isShown() && !progress.contains(bar.getProgress())) {
                progress.add(bar.getProgress());
            }
            // The boolean that runUntil returns is ignored here; on a timeout, it is the size
            // assertion below that fails.
            return host.find("Update complete") != null;
        }, 20000);
        assertTrue(progress.toString(), progress.size() >= 2);
        assertTrue(host.texts().contains("Kitchen was updated."));
        host.tap("OK");
        // The row turns back to up to date only after OK is tapped, so this waits instead of
        // reading the label once.
        assertTrue(host.runUntil(() -> "Up to date".equals(labelOf(host, "Kitchen")), 20000));
        assertEquals("1.1", PlayToManager.getInstance().getDevice("kitchen").getFirmwareVersion());

        // all: the speaker that needs a physical reboot says so
        host.tap("Update all");
        assertTrue(host.texts().contains("Update every speaker that has new firmware?"));
        host.tap("Update");
        assertNotNull(host.runUntilShown("The speakers are updating; keep them on.", 10000));
        assertTrue(host.runUntil(() -> "Updated: unplug the speaker and plug it in again".equals(labelOf(host, "Den")), 20000));
        assertTrue(PlayToManager.getInstance().getDevice("den").isPhysicalRebootRequired());
        assertEquals(UpdateStatus.SUCCESSFUL, PlayToManager.getInstance().getDevice("den").getUpdateStatus());
        assertFalse(host.find("Update all").isEnabled());
        host.close();
    }

    /** The row of the speaker in the firmware list. */
    static View rowOf(Host host, String name) {
        View view = host.find(name);
        // findViewById searches a view and its descendants, so the first ancestor that holds a
        // data_label view is taken as the row; the result is null when the name is not shown.
        while (view != null && view.findViewById(R.id.data_label) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    static String labelOf(Host host, String name) {
        View row = rowOf(host, name);
        // A null row gives a null label, so the runUntil lambdas stay false until the row shows.
        return row == null ? null : ((android.widget.TextView) row.findViewById(R.id.data_label)).getText().toString();
    }

    static ProgressBar progressOf(Host host, String name) {
        View row = rowOf(host, name);
        return row == null ? null : (ProgressBar) row.findViewById(R.id.firmware_progress_bar);
    }
}
