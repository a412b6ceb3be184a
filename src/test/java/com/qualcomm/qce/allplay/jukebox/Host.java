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
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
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
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * The host's part of a phone, for the app under Robolectric: it starts the activities and services
 * that the app asks for, runs the main looper with Robolectric's clock following real time (the
 * app's own threads and java.util.Timers run in real time), prints each screen that it reaches and
 * taps what a user taps. It does nothing that the app does not ask for.
 */
public class Host {

    /** An activity on the back stack, with the request code that it was started for. */
    static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Intent intent;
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
            IBinder binder = bound.get(component);
            if (binder == null) {
                log("bind service " + component.getShortClassName());
                binder = service(component).get().onBind(new Intent().setComponent(component));
                bound.put(component, binder);
            }
            return binder.queryLocalInterface(descriptor);
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    /** The start intents that the host delivered to the app's services, in order. */
    public final List<Intent> serviceStarts = new ArrayList<>();
    final PrintStream out;
    final Deque<Screen> stack = new ArrayDeque<>();
    final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    final Map<ComponentName, IBinder> bound = new HashMap<>();
    final Map<ComponentName, Integer> binds = new HashMap<>();
    private int startId;
    private long clock = System.nanoTime();
    private String shown = "";
    /** The activity that finished last. */
    private Activity lastFinished;

    /** @param out where the screens are printed, or null */
    public Host(PrintStream out) throws Exception {
        this.out = out;
        for (ServiceInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ComponentName component = new ComponentName(info.packageName, info.name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(component), component, new Binding(component));
        }
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent resolves to, as a launcher does. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main, -1);
        step();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs the host until done is true (checked after each turn) or the time is up. */
    public boolean runUntil(BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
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
        return type.isInstance(top()) ? type.cast(top()) : null;
    }

    /** Runs the host until a view with this text shows on the current screen. */
    public View runUntilShown(String text, long millis) throws Exception {
        runUntil(() -> find(text) != null, millis);
        return find(text);
    }

    /** Runs the host until nothing on the screen has changed for the given time. */
    public void runUntilQuiet(long quietMillis, long millis) throws Exception {
        long[] since = {System.currentTimeMillis()};
        String[] last = {shown};
        runUntil(() -> {
            if (!shown.equals(last[0])) {
                last[0] = shown;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > quietMillis;
        }, millis);
    }

    /** One turn: the clock, the main looper, then what the app asked of the host. */
    void step() throws Exception {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
        clock = now;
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
                    new Intent().setComponent(component)).create();
            services.put(component, controller);
        }
        return controller;
    }

    private void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            ServiceController<? extends Service> controller = service(component);
            if (binds.getOrDefault(component, 0) > 0) {
                binds.merge(component, -1, Integer::sum);
            } else {
                log("start service " + component.getShortClassName());
                serviceStarts.add(intent);
                controller.withIntent(intent).startCommand(0, ++startId);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (services.containsKey(intent.getComponent())) {
                stop(intent.getComponent());
            }
        }
        for (ComponentName component : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(component).get()).isStoppedBySelf()) {
                stop(component);
            }
        }
    }

    private void stop(ComponentName component) {
        log("stop service " + component.getShortClassName());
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
            shadowOf(app).getNextStartedActivity();
            started.add(0, next);
        }
        for (IntentForResult request : started) {
            start(request.intent, request.requestCode);
        }
    }

    private void start(Intent intent, int requestCode) throws Exception {
        Screen below = stack.peek();
        if (below != null) {
            below.controller.pause();
        }
        Screen screen = new Screen(Robolectric.buildActivity(
                classOf(intent.getComponent(), Activity.class), intent), intent, requestCode);
        stack.push(screen);
        screen.controller.setup();
        // an activity under a translucent one stays visible: paused, not stopped
        if (below != null && !translucent(screen.controller.get())) {
            below.controller.saveInstanceState(new Bundle()).stop();
            below.stopped = true;
        }
    }

    private void finishActivities() {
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
                    if (below.stopped) {
                        below.controller.restart();
                        below.stopped = false;
                    }
                    if (screen.requestCode >= 0) {
                        Activity finished = screen.controller.get();
                        Activity to = below.controller.get();
                        if (to instanceof ActivityGroup) {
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
        runUntil(() -> false, 1000);
    }

    /** The dialogs that the activity shows, its tabs' activities' included. */
    public static List<Dialog> dialogs(Activity activity) {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // a tab's activity (TabActivity) shows its dialogs over its group's window
            boolean child = context instanceof Activity && ((Activity) context).getParent() == activity;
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            texts.add("[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown view of the current screen with this text, dialogs first, or null. */
    public View find(String text) {
        Activity top = top();
        if (top == null) {
            return null;
        }
        for (Dialog dialog : dialogs(top)) {
            View view = find(dialog.getWindow().getDecorView(), text);
            if (view != null) {
                return view;
            }
        }
        return find(top.getWindow().getDecorView(), text);
    }

    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned
                && span((TextView) view, text) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** Taps the view (a button, or a link in a text) with this text on the current screen. */
    public void tap(String text) throws Exception {
        View view = find(text);
        if (view == null) {
            throw new IllegalStateException("No \"" + text + "\" on the screen: " + texts());
        }
        log("tap \"" + text + "\"");
        if (view instanceof TextView && !text.contentEquals(((TextView) view).getText())) {
            span((TextView) view, text).onClick(view);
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

    private void log(String line) {
        if (out != null) {
            out.println("-- " + line);
        }
    }

    private void print() {
        Activity top = top();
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
        if (translucent(top) && stack.size() > 1) {
            new ArrayList<>(stack).get(1).controller.get().getWindow().getDecorView().draw(canvas);
        }
        decor.draw(canvas);
        for (Dialog dialog : dialogs(top)) {
            View view = dialog.getWindow().getDecorView();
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
            return attributes.getBoolean(0, false);
        } finally {
            attributes.recycle();
        }
    }

    static <T> Class<? extends T> classOf(ComponentName component, Class<T> type) {
        try {
            return Class.forName(component.getClassName()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Not in the app: " + component, e);
        }
    }
}
