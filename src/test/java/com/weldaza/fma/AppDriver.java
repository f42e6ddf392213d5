package com.weldaza.fma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.accounts.CredentialsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part of running the app under Robolectric: starts the launcher activity that the
 * manifest names, lets the main looper and the app's background requests run until the app is
 * quiet, starts each activity that the app asks for, and reads what the screen shows.
 */
public class AppDriver {

    private static final long QUIET_MILLIS = 400;
    private static final long TIMEOUT_MILLIS = 20000;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Activities started for a result, each as {callee, caller, request intent}, until they finish. */
    private final List<Object[]> forResult = new ArrayList<>();
    /** Requests the app made of other apps (intents naming no component), not yet answered. */
    private final List<Intent> outside = new ArrayList<>();
    /** The app's credentials manager, made anew for this start of the app. */
    public final CredentialsManager credentials;

    /**
     * A fresh start of the app's process: the credentials singleton, a static a device would not
     * keep, outlives each test's application under Robolectric, so this one gets its own.
     */
    public AppDriver() {
        try {
            Field instance = CredentialsManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Application application = (Application) RuntimeEnvironment.getApplication();
            credentials = CredentialsManager.getInstance(application);
            Field field = Application.class.getDeclaredField("credentialsManager");
            field.setAccessible(true);
            field.set(application, credentials);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the manifest declares as the launcher. */
    public Activity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launch);
    }

    /** Starts the activity that the intent names, as the system would. */
    public Activity start(Intent intent) {
        // AsyncTask's pool keeps an idle non-daemon core thread, which would hold the test JVM open.
        ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).allowCoreThreadTimeOut(true);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            Activity caller = current();
            ShadowActivity.IntentForResult request =
                    caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
            if (request != null && request.intent == intent && request.requestCode >= 0) {
                shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
                forResult.add(new Object[] {controller.get(), caller, intent});
            }
            stack.add(controller.setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return current();
    }

    /** Runs the app until nothing has happened on the main looper for a while. */
    public void settle() {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                return;
            } else if (next != null) {
                outside.add(next);
            }
            busy |= deliverResults() || backgroundWorkRunning();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > QUIET_MILLIS) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Whether a thread of the app's requests, images or the stub servers is at work (idle ones wait). */
    private static boolean backgroundWorkRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if ((name.startsWith("AsyncServerRequestTask") || name.startsWith("AsyncTask #") || name.startsWith("pool-"))
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Gives each finished activity's result to the activity that started it for one. */
    private boolean deliverResults() {
        boolean delivered = false;
        for (Iterator<Object[]> it = forResult.iterator(); it.hasNext(); ) {
            Object[] entry = it.next();
            Activity callee = (Activity) entry[0];
            if (callee.isFinishing()) {
                it.remove();
                shadowOf((Activity) entry[1]).receiveResult((Intent) entry[2],
                        shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
                delivered = true;
            }
        }
        return delivered;
    }

    /**
     * Answers, as another app would, the app's request with this action (an intent naming no
     * component, started for a result by the current activity), then lets the app run.
     */
    public void answer(String action, int resultCode, Intent data) {
        for (Iterator<Intent> it = outside.iterator(); it.hasNext(); ) {
            Intent request = it.next();
            if (action.equals(request.getAction())) {
                it.remove();
                shadowOf(current()).receiveResult(request, resultCode, data);
                settle();
                return;
            }
        }
        throw new IllegalStateException("The app asked for no " + action);
    }

    /** The latest request with this action that the app made of another app (not yet answered), or null. */
    public Intent asked(String action) {
        for (int i = outside.size() - 1; i >= 0; i--) {
            if (action.equals(outside.get(i).getAction())) {
                return outside.get(i);
            }
        }
        return null;
    }

    /** The user leaves the current activity (another app comes to the front) and comes back. */
    public void leaveAndReturn() {
        Activity top = current();
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get() == top) {
                controller.pause().stop().restart().resume();
            }
        }
        settle();
    }

    /** The device turns: the current activity is made anew from the state it saved. */
    public void recreate() {
        Activity top = current();
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get() == top) {
                controller.recreate();
            }
        }
        settle();
    }

    /** The top activity that is not finishing. */
    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /** The view with this id on the current activity; fails when there is none. */
    public View view(int id) {
        View view = current().getWindow().getDecorView().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id + " on " + screen());
        }
        return view;
    }

    /** The text of the TextView with this id on the current activity. */
    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The dialog on top, or null. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Clicks a view of the current activity (or of the showing dialog) and lets the app run. */
    public void click(View view) {
        view.performClick();
        settle();
    }

    /** The screen the app reached: the activity, then the texts that are shown, then a dialog's. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity a = current();
        out.append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        if (a != null) {
            texts(a.getWindow().getDecorView(), out);
        }
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            out.append("[dialog]\n");
            texts(d.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  ").append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
