package com.qualcomm.qce.allplay.jukebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualcomm.qce.allplay.standin.MediaStoreProvider;
import com.qualcomm.qce.allplay.standin.Speakers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * The host's part of a phone, for the app under Robolectric: it starts the activities and services
 * that the app asks for, runs the main looper with Robolectric's clock following real time (the
 * app's own threads and java.util.Timers run in real time), prints each screen that it reaches and
 * does what a user does: taps, the back key, the options menu, typing, dragging a seek bar or a
 * list's row, the headset's button. It does nothing that the app does not ask for.
 *
 * A step (perform) names what the user touches as a target: the text that a button, a link or a
 * list's row shows, or "#name", a view's resource id (an image button has no text); "target@text"
 * is the target within the list row or dialog that shows the other text ("Group@Kitchen"). A
 * target below the screen is scrolled to, as a finger does.
 *
 * The phone's state comes from the run's settings: the system property "standin.media" names the
 * folder of its media, which the stand-in media store scans; the speakers' settings file
 * ("standin.speakers") names their Wi-Fi network ("network", "network.passphrase"), which the
 * phone is on.
 */
public class Host {

    /** An activity on the back stack, with the request code that it was started for. */
    static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Intent intent;
        /**
         * True once a new screen that is not translucent covered this one; it decides between
         * restart and plain resume when this screen is on top again, and whether close() still
         * stops it.
         */
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * What bindService hands to the app for one of its services: the service's own binder, from
     * onBind (creating the service when needed), once the connection reaches the app.
     */
    class Binding extends Binder {
        final ComponentName component;

        Binding(ComponentName component) {
            this.component = component;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // asked once for each connection (by the app's Messenger); Robolectric also records
            // each bind as a start, which startServices then skips
            binds.merge(component, 1, Integer::sum);
            // One binder per component, kept until the service stops; later connections reuse it
            // without another onBind.
            IBinder binder = bound.get(component);
            if (binder == null) {
                log("bind service " + component.getShortClassName());
                binder = service(component).get().onBind(new Intent().setComponent(component));
                bound.put(component, binder);
            }
            return binder.queryLocalInterface(descriptor);
        }
    }

    /** The system property that names the folder of the phone's media. */
    public static final String MEDIA_PROPERTY = "standin.media";
    /** How long a step waits for its target to show, in ms. */
    static final long WAIT_MILLIS = 60000;
    /** A user's taps are this far apart at least, in ms (the browser ignores a tap within a second of the one before). */
    static final long PACE_MILLIS = 1100;

    public final Application app = RuntimeEnvironment.getApplication();
    /** The start intents that the host delivered to the app's services, in order. */
    public final List<Intent> serviceStarts = new ArrayList<>();
    final PrintStream out;
    final Deque<Screen> stack = new ArrayDeque<>();
    final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    final Map<ComponentName, IBinder> bound = new HashMap<>();
    /**
     * Binds not yet matched by the start that Robolectric records for them; startServices takes
     * one off for each such start instead of delivering it.
     */
    final Map<ComponentName, Integer> binds = new HashMap<>();
    /**
     * Grows by one for each start delivered, so the first start id is 1.
     */
    private int startId;
    /**
     * The nanoTime up to which the main looper's clock has run.
     */
    private long clock = System.nanoTime();
    /**
     * The last screen printed, "" before any; runUntilQuiet compares it.
     */
    private String shown = "";
    /** The activity that finished last. */
    private Activity lastFinished;
    /**
     * 0 before the first tap, so the first pace does not wait.
     */
    private long lastTap;

    /** @param out where the screens are printed, or null */
    public Host(PrintStream out) throws Exception {
        this.out = out;
        // Each service in the manifest gets a Binding, so bindService with its component reaches
        // onBind here.
        for (ServiceInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ComponentName component = new ComponentName(info.packageName, info.name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(component), component, new Binding(component));
        }
        phone();
    }

    /** The phone's media and Wi-Fi, as the run's settings give them. */
    private void phone() throws Exception {
        String media = System.getProperty(MEDIA_PROPERTY);
        if (media != null) {
            MediaStoreProvider.install(new File(media));
            // Robolectric's native graphics must first read a file descriptor on the main thread: a
            // first decode of a media file on the app's image threads aborts the JVM
            // ("JniConstants: Class not found: java/nio/FloatBuffer")
            File png = File.createTempFile("first", ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            try (FileInputStream in = new FileInputStream(png)) {
                BitmapFactory.decodeFileDescriptor(in.getFD());
            }
            png.delete();
        }
        Properties settings = Speakers.settings();
        String network = settings.getProperty("network");
        // Without a "network" setting the phone joins no Wi-Fi.
        if (network != null) {
            PhoneWifi wifi = PhoneWifi.of(app);
            wifi.accessPoint(network, settings.getProperty("network.passphrase"));
            wifi.join(network);
        }
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent resolves to, as a launcher does. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity gives null when the manifest has no MAIN/LAUNCHER activity, and the next
        // line then fails.
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // -1: no result is expected, so this screen's finish hands none back.
        start(main, -1);
        step();
        return top();
    }

    public Activity top() {
        // push adds at the head, so peek is the top.
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs the host until done is true (checked after each turn) or the time is up. */
    public boolean runUntil(BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Always at least one turn, even for 0 ms; done is checked before the deadline, so a
            // condition met at the deadline still counts.
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // waits for the app's threads: until a message for the main looper, at most 20 ms
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(20);
        }
    }

    /** Runs the host until the given activity is on top. */
    public <T extends Activity> T runUntilOnTop(Class<T> type, long millis) throws Exception {
        runUntil(() -> type.isInstance(top()), millis);
        // Checked once more: null when no activity of the type is on top in time.
        return type.isInstance(top()) ? type.cast(top()) : null;
    }

    /** Runs the host until a view that the target names shows on the current screen. */
    public View runUntilShown(String text, long millis) throws Exception {
        runUntil(() -> find(text) != null, millis);
        return find(text);
    }

    /**
     * Runs the host until nothing on the screen but its numbers (a playing song's time) has
     * changed for the given time.
     */
    public void runUntilQuiet(long quietMillis, long millis) throws Exception {
        long[] since = {System.currentTimeMillis()};
        // Digits removed so that a running time is no change: "0:05" and "0:06" both become ":".
        String[] last = {shown.replaceAll("[0-9]", "")};
        runUntil(() -> {
            String now = shown.replaceAll("[0-9]", "");
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            // True once the screen has stayed the same for more than quietMillis; after millis it
            // gives up without failing.
            return System.currentTimeMillis() - since[0] > quietMillis;
        }, millis);
    }

    /** One turn: the clock, the main looper, then what the app asked of the host. */
    void step() throws Exception {
        long now = System.nanoTime();
        // Moves Robolectric's clock by the real time since the last turn and runs what came due,
        // so the main looper's delayed messages keep pace with the app's real-time threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
        clock = now;
        // After the looper, so what its messages asked for is handled in the same turn.
        startServices();
        startActivities();
        finishActivities();
        print();
    }

    /** The running service of this component, created when it is not running yet. */
    ServiceController<? extends Service> service(ComponentName component) {
        ServiceController<? extends Service> controller = services.get(component);
        if (controller == null) {
            controller = Robolectric.buildService(classOf(component, Service.class),
                    new Intent().setComponent(component));
            // in the map before create(), which runs the main looper: a bind that it delivers then
            // finds this service and makes no second one
            services.put(component, controller);
            controller.create();
        }
        return controller;
    }

    private void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            ServiceController<? extends Service> controller = service(component);
            // A start that Robolectric records for a bind is not delivered as onStartCommand;
            // queryLocalInterface counts those binds.
            if (binds.getOrDefault(component, 0) > 0) {
                binds.merge(component, -1, Integer::sum);
            } else {
                log("start service " + component.getShortClassName());
                serviceStarts.add(intent);
                // Flags 0, with the next start id.
                controller.withIntent(intent).startCommand(0, ++startId);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // A stop for a service that does not run here is ignored.
            if (services.containsKey(intent.getComponent())) {
                stop(intent.getComponent());
            }
        }
        // A copy of the keys, since stop() removes from the map.
        for (ComponentName component : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(component).get()).isStoppedBySelf()) {
                stop(component);
            }
        }
    }

    private void stop(ComponentName component) {
        log("stop service " + component.getShortClassName());
        // The binder goes with the service, so a later bind calls onBind on a new one.
        bound.remove(component);
        services.remove(component).destroy();
    }

    private void startActivities() throws Exception {
        // what the last activity asked for as it finished, when no activity is left
        Activity source = stack.isEmpty() ? lastFinished : top();
        if (source == null) {
            return;
        }
        List<IntentForResult> started = new ArrayList<>();
        IntentForResult next;
        while ((next = shadowOf(source).getNextStartedActivityForResult()) != null) {
            // Takes the same start off the application's record too, one for each request read.
            shadowOf(app).getNextStartedActivity();
            // Added at the head: they are started in the reverse of the order read, so of two, the
            // one read first ends on top.
            started.add(0, next);
        }
        for (IntentForResult request : started) {
            start(request.intent, request.requestCode);
        }
    }

    private void start(Intent intent, int requestCode) throws Exception {
        Screen below = stack.peek();
        if (below != null) {
            // The screen below pauses before the new one is set up; it stops only after, when the
            // new one covers it.
            below.controller.pause();
        }
        // the system's permission screen has no component in the request
        Class<? extends Activity> type = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())
                ? PermissionScreen.class : classOf(intent.getComponent(), Activity.class);
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), intent, requestCode);
        stack.push(screen);
        // setup() runs create, start, postCreate, resume and makes the activity visible.
        screen.controller.setup();
        // an activity under a translucent one stays visible: paused, not stopped
        if (below != null && !translucent(screen.controller.get())) {
            // State saved before stop, as for a covered activity.
            below.controller.saveInstanceState(new Bundle()).stop();
            below.stopped = true;
        }
    }

    private void finishActivities() {
        // A copy of the stack, since screens are removed as they finish. A finishing screen below
        // the top is only stopped (when not yet) and destroyed: it hands back no result and
        // resumes nothing.
        for (Screen screen : new ArrayList<>(stack)) {
            if (!screen.controller.get().isFinishing()) {
                continue;
            }
            boolean wasTop = screen == stack.peek();
            stack.remove(screen);
            lastFinished = screen.controller.get();
            if (wasTop) {
                screen.controller.pause();
                Screen below = stack.peek();
                if (below != null) {
                    // A stopped screen restarts before its resume; one left paused under a
                    // translucent screen only resumes.
                    if (below.stopped) {
                        below.controller.restart();
                        below.stopped = false;
                    }
                    // A negative request code (the launch, a plain start) gets no result.
                    if (screen.requestCode >= 0) {
                        Activity finished = screen.controller.get();
                        Activity to = below.controller.get();
                        if (finished instanceof PermissionScreen) {
                            // the activity's onRequestPermissionsResult, as the system hands it
                            shadowOf(to).internalCallDispatchActivityResult(PermissionScreen.WHO, screen.requestCode,
                                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                        } else if (to instanceof ActivityGroup) {
                            // the result goes to the tab's activity that asked for it, the shown one,
                            // as ActivityGroup passes it on
                            Activity tab = ((ActivityGroup) to).getLocalActivityManager().getCurrentActivity();
                            shadowOf(tab).internalCallDispatchActivityResult(null, screen.requestCode,
                                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                        } else {
                            shadowOf(to).receiveResult(screen.intent,
                                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                        }
                    }
                    below.controller.resume();
                }
                // The finished top stops and is destroyed only after the screen below has resumed.
                screen.controller.stop().destroy();
            } else {
                if (!screen.stopped) {
                    screen.controller.stop();
                }
                screen.controller.destroy();
            }
        }
    }

    /**
     * Ends the activities and services that run, top first, then runs the host for a second more so
     * that what their ends start (the web server's stop) completes.
     */
    public void close() throws Exception {
        boolean top = true;
        while (!stack.isEmpty()) {
            Screen screen = stack.pop();
            // Only the top was resumed, so only it pauses; the screens below are paused or
            // stopped.
            if (top) {
                screen.controller.pause();
                top = false;
            }
            if (!screen.stopped) {
                screen.controller.stop();
            }
            screen.controller.destroy();
        }
        for (ComponentName component : new ArrayList<>(services.keySet())) {
            stop(component);
        }
        // done is never true: a whole second runs.
        runUntil(() -> false, 1000);
    }

    /** The dialogs that the activity shows, its tabs' activities' included. */
    public static List<Dialog> dialogs(Activity activity) {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Unwraps context wrappers down to the activity that shows the dialog; stops at an
            // activity or at a context that is no wrapper.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // a tab's activity (TabActivity) shows its dialogs over its group's window
            boolean child = context instanceof Activity && ((Activity) context).getParent() == activity;
            // Dialogs that no longer show are left out, and each dialog is listed once.
            if (dialog.isShowing() && (context == activity || child) && !dialogs.contains(dialog)) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** The texts that show on the current screen: the top activity's, then its dialogs'. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            texts(top.getWindow().getDecorView(), texts);
            for (Dialog dialog : dialogs(top)) {
                texts(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    static void texts(View view, List<String> texts) {
        // Only this view's own visibility: a hidden group hides every text under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // A web view counts as a "[page url]" text once it has loaded a page.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            texts.add("[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown view of the current screen that the target names, dialogs first, or null. */
    public View find(String target) {
        Activity top = top();
        if (top == null) {
            return null;
        }
        for (Dialog dialog : dialogs(top)) {
            View view = find(dialog.getWindow().getDecorView(), target);
            if (view != null) {
                return view;
            }
        }
        return find(top.getWindow().getDecorView(), target);
    }

    /** The shown view under this one that the target names ("text", "#name", "target@text"), or null. */
    static View find(View view, String target) {
        int at = target.indexOf('@');
        // at > 0: a target that starts with "@" is a plain text.
        if (at > 0) {
            // the nearest row or dialog around the other text that holds the target
            for (View around = find(view, target.substring(at + 1)); around != null;
                    around = around.getParent() instanceof View ? (View) around.getParent() : null) {
                View found = find(around, target.substring(0, at));
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        if (target.startsWith("#")) {
            // By id alone; a name with no id gives 0 and so null.
            return shown(view, id(view, target.substring(1)));
        }
        if (!view.isShown()) {
            return null;
        }
        // The exact text, or a text whose link covers just these words.
        if (view instanceof TextView && target.contentEquals(((TextView) view).getText())) {
            return view;
        } else if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned
                && span((TextView) view, target) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view under this one with this id, or null. */
    static View shown(View view, int id) {
        // 0 is what id() gives for an unknown name, so it matches no view.
        if (id == 0 || !view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The id of a resource name, the app's or the system's ("edit"). */
    static int id(View view, String name) {
        int id = view.getResources().getIdentifier(name, "id", view.getContext().getPackageName());
        // The app's ids first; a name not in the app falls back to the system's ("edit").
        return id != 0 ? id : view.getResources().getIdentifier(name, "id", "android");
    }

    /** The link of a text view whose linked words are this text, or null. */
    static ClickableSpan span(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
                return span;
            }
        }
        return null;
    }

    /**
     * Runs the host until the target shows, scrolling the screen's lists to it as a finger does;
     * fails when it does not show in time.
     */
    public View await(String target) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // Each pass scrolls first, then waits up to 1 s; passes go on until the target shows, a
        // scroll finds it, or WAIT_MILLIS (60 s) is up.
        while (find(target) == null && !scrollTo(target) && System.currentTimeMillis() < end) {
            runUntil(() -> find(target) != null, 1000);
        }
        View view = find(target);
        if (view == null) {
            throw new IllegalStateException("No \"" + target + "\" on the screen: " + texts());
        }
        return view;
    }

    /** Scrolls each list of the screen from its top, a page at a time, until the target shows. */
    boolean scrollTo(String target) throws Exception {
        List<AbsListView> lists = new ArrayList<>();
        for (Dialog dialog : dialogs(top())) {
            lists(dialog.getWindow().getDecorView(), lists);
        }
        lists(top().getWindow().getDecorView(), lists);
        for (AbsListView list : lists) {
            // An empty list, or one that shows all its rows, is skipped.
            if (list.getCount() == 0 || list.getFirstVisiblePosition() == 0 && list.getLastVisiblePosition() >= list.getCount() - 1) {
                continue;
            }
            int position = 0;
            while (true) {
                // setSelection puts the row at the top, and the next page starts at the last row
                // shown: with rows 0 to 7 showing, the next page starts at 7.
                list.setSelection(position);
                runUntil(() -> !list.isLayoutRequested(), 1000);
                if (find(target) != null) {
                    return true;
                }
                int last = list.getLastVisiblePosition();
                // The page did not move on, or the last row shows: the target is not in this list.
                if (last <= position || last >= list.getCount() - 1) {
                    break;
                }
                position = last;
            }
        }
        return false;
    }

    static void lists(View view, List<AbsListView> lists) {
        // A list's own rows are not searched for more lists.
        if (view instanceof AbsListView && view.isShown()) {
            lists.add((AbsListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /**
     * One step of a user, as the launcher's argument names it: "back" (the back key), "headset"
     * (the headset's play/pause button), "menu:title" (an item of the options menu),
     * "type:text" (into the shown field; "type:#name=text" into that field), "seek:target=value"
     * (a seek bar, where a drag ends), "drag:target>text" (from the target, a row's handle, to
     * the place of the row that shows the text); anything else is a tap on the target.
     */
    public void perform(String step) throws Exception {
        // With no ':' indexOf is -1, so the argument is the whole step.
        String argument = step.substring(step.indexOf(':') + 1);
        if (step.equals("back")) {
            back();
        } else if (step.equals("headset")) {
            headset();
        } else if (step.startsWith("menu:")) {
            menu(argument);
        } else if (step.startsWith("type:#") && argument.contains("=")) {
            type(argument.substring(0, argument.indexOf('=')), argument.substring(argument.indexOf('=') + 1));
        } else if (step.startsWith("type:")) {
            type(null, argument);
        } else if (step.startsWith("seek:") && argument.contains("=")) {
            // Split at the last '=', so the target may hold '=' but the value must be a whole
            // number; anything else throws NumberFormatException.
            seek(argument.substring(0, argument.lastIndexOf('=')),
                    Integer.parseInt(argument.substring(argument.lastIndexOf('=') + 1)));
        } else if (step.startsWith("drag:") && argument.contains(">")) {
            // Split at the last '>', so only the text after it names the row.
            drag(argument.substring(0, argument.lastIndexOf('>')), argument.substring(argument.lastIndexOf('>') + 1));
        } else {
            tap(step);
        }
    }

    /** Taps the target (a button, a link in a text, a list's row) on the current screen. */
    public void tap(String target) throws Exception {
        View view = await(target);
        pace();
        log("tap \"" + target + "\"");
        // A plain text target found on a view with another text was found through a link in it, so
        // that link is clicked.
        if (!target.startsWith("#") && !target.contains("@") && view instanceof TextView
                && !target.contentEquals(((TextView) view).getText())) {
            span((TextView) view, target).onClick(view);
        } else if (target.startsWith("#") && !view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            // a view that takes touches itself, such as a seek bar
            touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
        } else {
            // as a touch does: the nearest view that handles clicks, or the list's item
            while (!view.hasOnClickListeners() && view.getParent() instanceof View
                    && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        }
        step();
    }

    /** The list row (an AdapterView's child) that holds the view, or the view when it is in no list. */
    public static View row(View view) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row.getParent() instanceof AdapterView ? row : view;
    }

    /** A user's taps are a moment apart. */
    private void pace() throws Exception {
        // Runs the host until more than 1100 ms have passed since the last tap: a tap 400 ms after
        // the last waits about 700 ms.
        runUntil(() -> System.currentTimeMillis() - lastTap > PACE_MILLIS, PACE_MILLIS);
        lastTap = System.currentTimeMillis();
    }

    /** A finger's touch and lift at this point of the view. */
    private void touch(View view, float x, float y) throws Exception {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the down time, the lift 100 ms later: a short tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The back key: the shown dialog's, else the activity's. */
    public void back() throws Exception {
        log("back");
        List<Dialog> dialogs = dialogs(top());
        if (dialogs.isEmpty()) {
            top().onBackPressed();
        } else {
            // The last dialog listed is taken as the one on top.
            dialogs.get(dialogs.size() - 1).onBackPressed();
        }
        step();
    }

    /** The headset's play/pause button: a press and release, as the phone broadcasts them. */
    public void headset() throws Exception {
        log("headset button");
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        }
        step();
    }

    /** Opens the options menu of the current screen and chooses the item with this title. */
    public void menu(String title) throws Exception {
        Activity top = top();
        Menu menu = new RoboMenu(top);
        // The menu is built anew on each call; only visible items match.
        top.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        top.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && title.contentEquals(item.getTitle())) {
                log("menu \"" + title + "\"");
                top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                step();
                return;
            }
        }
        throw new IllegalStateException("No menu item \"" + title + "\" on the screen: " + texts());
    }

    /** Types the text into the field that the target names, or (null) the shown field of the top dialog or the screen. */
    public void type(String field, String text) throws Exception {
        EditText edit;
        if (field != null) {
            edit = (EditText) await(field);
        } else {
            // Up to 60 s for a field; when a dialog shows, only the top dialog is searched.
            runUntil(() -> field() != null, WAIT_MILLIS);
            edit = field();
            if (edit == null) {
                throw new IllegalStateException("No text field on the screen: " + texts());
            }
        }
        log("type \"" + text + "\"");
        // Focus before the text, so focus listeners run first.
        edit.requestFocus();
        edit.setText(text);
        step();
    }

    private EditText field() {
        List<Dialog> dialogs = dialogs(top());
        return editText(dialogs.isEmpty() ? top().getWindow().getDecorView()
                : dialogs.get(dialogs.size() - 1).getWindow().getDecorView());
    }

    static EditText editText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sets the seek bar that the target names to the value: the finger lifts where the value is. */
    public void seek(String target, int value) throws Exception {
        SeekBar bar = (SeekBar) await(target);
        log("seek \"" + target + "\" to " + value);
        int available = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        int range = bar.getMax() - bar.getMin();
        // the first pixel that the bar rounds to the value
        float x = bar.getPaddingLeft() + (float) Math.ceil((value - bar.getMin() - 0.5) * available / range);
        touch(bar, Math.max(x, bar.getPaddingLeft()), bar.getHeight() / 2f);
        step();
    }

    /** Drags the target (a row's handle) onto the place of the list row that shows the text, touched through the window. */
    public void drag(String target, String text) throws Exception {
        View handle = await(target);
        View row = row(await(text));
        log("drag \"" + target + "\" to \"" + text + "\"");
        View window = handle.getRootView();
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        row.getLocationInWindow(at);
        // The drop point is a third of the way down the row, above its middle.
        float to = at[1] + row.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        // The whole gesture goes through the window, so the list sees it as a finger moving across
        // its rows.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        step();
        // Ten moves 30 ms apart, with a turn after each, so the list follows the finger step by
        // step; the lift comes at 330 ms.
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 30L * i, MotionEvent.ACTION_MOVE,
                    x, y + (to - y) * i / steps, 0));
            step();
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 30L * (steps + 1), MotionEvent.ACTION_UP, x, to, 0));
        // Half a second for the drop to settle.
        runUntil(() -> false, 500);
    }

    private void log(String line) {
        if (out != null) {
            out.println("-- " + line);
        }
    }

    private void print() {
        Activity top = top();
        // The activity's simple name and its texts joined by " | "; printed only when it changes.
        String screen = top == null ? "" : top.getClass().getSimpleName() + "\n   " + String.join(" | ", texts());
        if (!screen.equals(shown)) {
            shown = screen;
            if (out != null && top != null) {
                out.println("== " + screen);
            }
        }
    }

    /** Writes the current screen as a PNG: the activity's window (and the one under it when it is translucent), then its dialogs. */
    public void screenshot(File png) throws Exception {
        Activity top = top();
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The activity under a translucent top is drawn first; element 1 of the stack is the one
        // just under the top.
        if (translucent(top) && stack.size() > 1) {
            new ArrayList<>(stack).get(1).controller.get().getWindow().getDecorView().draw(canvas);
        }
        decor.draw(canvas);
        for (Dialog dialog : dialogs(top)) {
            View view = dialog.getWindow().getDecorView();
            // A dialog with bottom gravity is drawn at the bottom edge, any other one centred.
            boolean bottom = (dialog.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
            int save = canvas.save();
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f,
                    bottom ? bitmap.getHeight() - view.getHeight() : (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restoreToCount(save);
        }
        png.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    static boolean translucent(Activity activity) {
        TypedArray attributes = activity.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        try {
            // false when the theme does not set windowIsTranslucent.
            return attributes.getBoolean(0, false);
        } finally {
            attributes.recycle();
        }
    }

    static <T> Class<? extends T> classOf(ComponentName component, Class<T> type) {
        try {
            // A class outside the app fails with IllegalStateException; one of the wrong type
            // fails in asSubclass with ClassCastException.
            return Class.forName(component.getClassName()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Not in the app: " + component, e);
        }
    }
}
