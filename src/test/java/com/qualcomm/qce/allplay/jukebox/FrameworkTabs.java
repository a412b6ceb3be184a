/*
 * Lets activity tabs run real framework code under Robolectric. Four empty shadows stand in for
 * Robolectric's own ones for the tab classes. The manager shadow keeps one ActivityController per
 * tab id and the lifecycle state each tab has reached. The group's dispatch calls record the
 * group's state and move the tabs to match it. startActivity creates a tab the first time its id
 * is asked for, drops the previously shown tab back to started and brings the new one up to what
 * the group allows.
 */
package com.qualcomm.qce.allplay.jukebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Tabs whose content is an activity (TabActivity), as a phone runs them. Robolectric's own
 * shadows of TabHost, its TabSpec, TabActivity and ActivityGroup keep the tabs in lists and never
 * start a tab's activity; the first four shadows here have no methods, so the framework's code
 * runs: TabHost asks the group's LocalActivityManager for each tab's activity and shows its
 * window. The framework's LocalActivityManager launches through ActivityThread, which Robolectric
 * does not run; its shadow here runs each tab's activity through an ActivityController as a
 * child of the group (getParent, its embedded id), following the group's lifecycle: in single
 * mode only the shown tab is resumed.
 */
public final class FrameworkTabs {

    private FrameworkTabs() {
    }

    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    /**
     * Each shadow extends the shadow of its class's superclass, as Robolectric's shadow hierarchy
     * needs, so Activity's own shadowing stays in place under these.
     */
    @Implements(ActivityGroup.class)
    public static class FrameworkActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class FrameworkTabActivity extends FrameworkActivityGroup {
    }

    @Implements(LocalActivityManager.class)
    public static class LocalActivities {

        /**
         * Zero stands for a tab that is not yet created. STOPPED sorts above RESUMED, so the
         * checks in move test ranges explicitly instead of relying on plain order.
         */
        private static final int CREATED = 1;
        private static final int STARTED = 2;
        private static final int RESUMED = 3;
        private static final int STOPPED = 4;

        @RealObject
        private LocalActivityManager mManager;
        /**
         * Insertion order makes every dispatch loop visit the tabs in the order they were first
         * started.
         */
        private final Map<String, ActivityController<? extends Activity>> mActivities = new LinkedHashMap<>();
        private final Map<String, Integer> mStates = new LinkedHashMap<>();
        private String mCurrent;
        /**
         * The group's state as last dispatched, zero before dispatchCreate; it caps how far a tab
         * being shown may go.
         */
        private int mState = 0;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            // A known id reuses its controller and activity, and the new intent is then not
            // delivered.
            ActivityController<? extends Activity> controller = mActivities.get(id);
            if (controller == null) {
                controller = Robolectric.buildActivity(Host.classOf(intent.getComponent(), Activity.class), intent);
                Activity child = controller.get();
                // mParent and mEmbeddedID are set by reflection so that getParent and the embedded
                // id on the child answer as for a framework tab; the shadow's parent is set too,
                // so both records agree.
                Activity parent = (Activity) field(LocalActivityManager.class, "mParent", mManager);
                setField(Activity.class, "mParent", child, parent);
                setField(Activity.class, "mEmbeddedID", child, id);
                shadowOf(child).setParent(parent);
                mActivities.put(id, controller);
                mStates.put(id, 0);
            }
            // Single mode: only the tab being left, and only when it is resumed, is paused.
            if (mCurrent != null && !mCurrent.equals(id) && mStates.get(mCurrent) == RESUMED) {
                move(mCurrent, STARTED);
            }
            mCurrent = id;
            // A group at 0 gives target 0, so nothing is created. At CREATED (1), the tab is only
            // created. At STOPPED (4), min(4, 2) moves it to STARTED.
            move(id, mState == RESUMED ? RESUMED : Math.min(mState, STARTED));
            return controller.get().getWindow();
        }

        /** Moves a tab's activity forward or back to the state, as the framework does. */
        private void move(String id, int state) {
            ActivityController<? extends Activity> controller = mActivities.get(id);
            int now = mStates.get(id);
            // Zero is never a target, and a tab already at the target is left alone.
            if (state == now || state == 0) {
                return;
            }
            if (now == 0) {
                controller.create();
                now = CREATED;
            }
            // A stopped tab comes back through restart; a freshly created one gets start and
            // postCreate, as a first start does.
            if (state >= STARTED && state <= RESUMED && (now == CREATED || now == STOPPED)) {
                if (now == STOPPED) {
                    controller.restart();
                } else {
                    controller.start().postCreate(null);
                }
                now = STARTED;
            }
            if (state == RESUMED && now == STARTED) {
                controller.resume();
                now = RESUMED;
            }
            // The pause branch runs only for targets up to STARTED, so a tab reaches STOPPED only
            // from STARTED. The group's pause must therefore come before its stop.
            if (state <= STARTED && now == RESUMED) {
                controller.pause();
                now = STARTED;
            }
            if (state == STOPPED && now == STARTED) {
                controller.stop();
                now = STOPPED;
            }
            // The state is stored once, after all the steps for this call.
            mStates.put(id, now);
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = mActivities.get(id);
            return controller == null ? null : controller.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return mCurrent == null ? null : getActivity(mCurrent);
        }

        @Implementation
        protected String getCurrentId() {
            return mCurrent;
        }

        @Implementation
        protected void dispatchCreate(Bundle state) {
            // Tabs are created lazily in startActivity, and no saved state is read into them.
            mState = CREATED;
        }

        @Implementation
        protected Bundle saveInstanceState() {
            // No tab state is saved for the group.
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            mState = RESUMED;
            if (mCurrent != null) {
                move(mCurrent, RESUMED);
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            mState = STARTED;
            // Every resumed tab is paused, not just the current one.
            for (String id : mActivities.keySet()) {
                if (mStates.get(id) == RESUMED) {
                    move(id, STARTED);
                }
            }
        }

        @Implementation
        protected void dispatchStop() {
            mState = STOPPED;
            for (String id : mActivities.keySet()) {
                if (mStates.get(id) == STARTED) {
                    move(id, STOPPED);
                }
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            // Every tab is moved toward STOPPED, then destroyed. The maps and state are cleared,
            // so the manager holds no tabs afterward.
            for (String id : mActivities.keySet()) {
                move(id, STOPPED);
                mActivities.get(id).destroy();
            }
            mActivities.clear();
            mStates.clear();
            mCurrent = null;
            mState = 0;
        }

        /**
         * A reflective failure becomes an IllegalStateException naming the field.
         */
        private static Object field(Class<?> type, String name, Object object) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }

        private static void setField(Class<?> type, String name, Object object, Object value) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(object, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }
}
