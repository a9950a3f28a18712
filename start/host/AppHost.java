package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.qx.qgbox.activity.MainActivity;
import com.tencent.mmkv.MMKV;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.gamepad.GamepadHost;
import standin.gamepad.StandInGamepad;
import standin.server.VendorServer;

/**
 * The host's part, inside a Robolectric sandbox: the stand-in vendor server on 127.0.0.1 (the
 * app's "server_ip" points at it), the stand-in gamepad connected to the phone, then the launcher
 * activity. Activities and services the app starts are followed, and a user's steps are played:
 * click:TEXT (a view showing TEXT), item:TEXT (a list or grid row showing TEXT), id:NAME (the view
 * with that id), type:NAME=TEXT (text into an EditText), back, wait:MS.
 */
public class AppHost {

    public final VendorServer server = new VendorServer();
    public final StandInGamepad gamepad = new StandInGamepad();
    public GamepadHost gamepadHost;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private CharSequence lastToast;

    /** Starts the stand-ins and the launcher activity, and lets the start settle. */
    public AppHost start() throws Exception {
        server.start(0);
        MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE).encode("server_ip", server.getBaseUrl());
        gamepadHost = GamepadHost.attach(gamepad);
        activities.add(Robolectric.buildActivity(MainActivity.class).setup());
        settle(2000);
        return this;
    }

    public void stop() {
        server.stop();
    }

    /** Plays one step, then lets the app run for two seconds of its time. */
    public AppHost step(String step) throws InterruptedException {
        run(step.trim());
        settle(2000);
        return this;
    }

    private void run(String step) throws InterruptedException {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("click:")) {
            View v = find(arg, false);
            check(v, step).performClick();
        } else if (step.startsWith("item:")) {
            View row = find(arg, true);
            check(row, step);
            AdapterView<?> list = (AdapterView<?>) rowParent(row);
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (step.startsWith("id:")) {
            check(findId(arg), step).performClick();
        } else if (step.startsWith("type:")) {
            String[] kv = arg.split("=", 2);
            ((EditText) check(findId(kv[0]), step)).setText(kv.length > 1 ? kv[1] : "");
        } else if (step.equals("back")) {
            top().onBackPressed();
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(arg));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private static View check(View v, String step) {
        if (v == null) {
            throw new IllegalStateException("nothing on screen for " + step);
        }
        return v;
    }

    /** Runs the main looper for ms of app time, letting background work (server calls) finish. */
    public void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
        }
    }

    /** Builds what the app asked to start: activities on top, services created and started. */
    private void follow() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                System.out.println("host: started service " + cls.getSimpleName());
            } catch (Exception e) {
                System.out.println("host: cannot start service " + intent + ": " + e);
            }
        }
        List<Activity> asking = new ArrayList<>();
        asking.add(null);
        for (ActivityController<? extends Activity> c : activities) {
            asking.add(c.get());
        }
        for (Activity a : asking) {
            Intent next;
            while ((next = a == null ? shadowApp.getNextStartedActivity() : shadowOf(a).getNextStartedActivity()) != null) {
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("host: outside the app: " + next);
                    continue;
                }
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    activities.add(Robolectric.buildActivity(cls, next).setup());
                    System.out.println("host: opened " + cls.getSimpleName());
                } catch (Exception e) {
                    System.out.println("host: cannot open " + next + ": " + e);
                }
            }
        }
        activities.removeIf(c -> c.get().isFinishing() || c.get().isDestroyed());
    }

    public Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    /** Every window's root view, oldest first (the top activity's dialogs and popups last). */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the user sees: each window's visible texts, and a toast shown since the last call. */
    public String screen() {
        StringBuilder sb = new StringBuilder(top().getClass().getSimpleName()).append('\n');
        for (View root : windows()) {
            if (root.getVisibility() != View.VISIBLE || !root.isAttachedToWindow()) {
                continue;
            }
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            sb.append("-- window ").append(root.getContext().getClass().getSimpleName()).append(": ")
                    .append(String.join(" | ", texts)).append('\n');
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) {
            sb.append("-- toast: ").append(toast).append('\n');
            lastToast = toast;
        }
        return sb.toString();
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "[" + ((EditText) v).getHint() + "]";
            }
            if (t.length() > 0) {
                out.add(t.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The topmost visible view showing text (or, for rows, inside a list or grid). */
    private static View find(String text, boolean inList) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), text, inList);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View v, String text, boolean inList) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text.trim())) {
            if (!inList) {
                return clickable(v);
            }
            View row = v;
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            return row.getParent() instanceof AdapterView ? row : null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text, inList);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A label is often inside the clickable layout: the nearest clickable ancestor takes the tap. */
    private static View clickable(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) {
                return p;
            }
        }
        return v;
    }

    private static View rowParent(View row) {
        return (View) row.getParent();
    }

    private View findId(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }
}
