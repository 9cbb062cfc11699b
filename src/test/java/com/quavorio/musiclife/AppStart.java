package com.quavorio.musiclife;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric is the app's host here. Launches the app as Android does (the manifest's
 * Application, then its LAUNCHER activity, following each activity that one starts, idling the main
 * looper), prints the texts of the visible views of the resumed screen and saves its screenshot.
 * -Dtap=Text1,Text2 presses the views with those texts, one after the other, as a user would
 * (BACK presses the back key; a text of a shown wheel turns it to that entry). @name presses the view
 * with that id, @name=text types the text into it, moves its SeekBar to that value or scrolls it by
 * that many pixels, @name>text presses the text inside that view and @name>shown=text types into the
 * one of them that shows "shown". @name@x,y puts a finger on that point of the view and lifts it,
 * @name@x,y=dx,dy drags it from there. Only a view inside the window, and not covered, is pressed.
 * HOME sends the app to the background (HOME=30 for 30 s) and the next tap brings it back; WAIT=5
 * lets 5 s pass with the screen in front. Each tap lets the device run for -Dtap.seconds (10): the
 * app's services run and its alarms go off. The toasts shown and the intents started for other apps
 * are printed after each tap. The screen is a phone's, 411x891 dp at 420 dpi (-Dqualifiers).
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    /** The app's activities, the resumed one first, as the system drives them. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The toasts printed so far. */
    private int toasts;

    /** The device's time that each tap lets pass. */
    private static final int SECONDS = Integer.getInteger("tap.seconds", 10);

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w411dp-h891dp-420dpi"));
        // The device's storage: the stand-in MediaStore with the small tracks shipped in stubs/.
        Robolectric.setupContentProvider(standin.media.StandinMediaStore.class, "media");
        // The user allows what the app asks for in the system's permission dialogs. From Android 13 on, an app that
        // targets it is asked nothing for the shared-storage permissions: the system denies them.
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        List<String> asked = new ArrayList<>(Arrays.asList(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions));
        if (Build.VERSION.SDK_INT >= 33) {
            asked.removeAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.toArray(new String[0]));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity activity = follow(launch);
        String taps = System.getProperty("tap", "");
        boolean home = false;
        for (String tap : taps.isEmpty() ? new ArrayList<String>() : split(taps)) {
            tap = tap.trim();
            if (tap.equals("HOME") || tap.startsWith("HOME=")) {
                // the app goes to the background (again) while the runner idles
                if (!home) {
                    stack.peek().pause().stop();
                    home = true;
                }
                int seconds = tap.equals("HOME") ? 0 : Integer.parseInt(tap.substring(5));
                for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
                    idle(activity);
                }
                idle(activity);
                continue;
            }
            home = back(home, activity);
            if (!press(activity, tap)) {
                break;
            }
            Intent next = idle(activity, tap.startsWith("WAIT=") ? Integer.parseInt(tap.substring(5)) : SECONDS);
            if (next != null) {
                activity = follow(next);
            }
            activity = uncover();
            printToasts();
            if (activity.isFinishing()) {
                break;
            }
        }
        back(home, activity); // the user looks at the screen
        printToasts();
        if (activity.isFinishing()) {
            System.out.println("No screen is left: the app's last screen has finished");
            return;
        }
        View screen = screen(activity);
        System.out.println("Screen: " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        if (screen != activity.getWindow().getDecorView()) {
            texts(screen, texts);
        }
        for (String text : texts) {
            System.out.println("  " + text);
        }
        File png = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot(activity.getWindow().getDecorView(), screen).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /** The taps, split at their commas but for those inside x,y and dx,dy. */
    private static List<String> split(String taps) {
        List<String> list = new ArrayList<>();
        for (String part : taps.split(",")) {
            int last = list.size() - 1;
            if (last >= 0 && list.get(last).trim().matches("@\\w+@[-\\d.]+(,[-\\d.]+=[-\\d.]+)?")) {
                list.set(last, list.get(last) + "," + part);
            } else {
                list.add(part);
            }
        }
        return list;
    }

    /** Does what the tap says on the screen in front; false when nothing there can take it. */
    private boolean press(Activity activity, String tap) {
        View screen = screen(activity);
        if ("BACK".equals(tap)) {
            // the back key goes to the window in front, a dialog's or popup's, else the activity's
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        }
        if (tap.startsWith("WAIT=")) {
            return true;
        }
        String value = null;
        String[] point = null;
        Predicate<View> match;
        if (tap.startsWith("@")) {
            String[] name = tap.substring(1).split("[=>@]", 2);
            int id = RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(name[0], "id", RuntimeEnvironment.getApplication().getPackageName());
            char kind = name.length > 1 ? tap.charAt(name[0].length() + 1) : ' ';
            String[] shown = (name.length > 1 ? name[1] : "").split("=", 2);
            if (kind == '>') {
                // the text inside the view with that id; with =text, typed into the field that shows it
                match = v -> shows(v, shown[0]) && ancestor(v, t -> t.getId() == id);
                value = shown.length > 1 ? shown[1] : null;
            } else {
                match = v -> v.getId() == id;
                value = kind == '=' ? name[1] : null;
                point = kind == '@' ? (shown[0] + "," + (shown.length > 1 ? shown[1] : "0,0")).split(",") : null;
            }
        } else {
            // a text of a shown wheel: turned to that entry, as a finger's scroll would
            NumberPicker wheel = (NumberPicker) first(screen, v -> v instanceof NumberPicker
                    && ((NumberPicker) v).getDisplayedValues() != null
                    && Arrays.asList(((NumberPicker) v).getDisplayedValues()).contains(tap));
            if (wheel != null) {
                wheel.setValue(wheel.getMinValue() + Arrays.asList(wheel.getDisplayedValues()).indexOf(tap));
                return true;
            }
            match = v -> shows(v, tap);
        }
        View button = first(screen, v -> match.test(v) && reach(screen, v) == null);
        if (button == null) {
            return missing(screen, match, tap);
        }
        int[] window = new int[2];
        button.getLocationInWindow(window);
        if (point != null) {
            // x,y from the view's top left, then dx,dy
            touch(screen, window[0] + Float.parseFloat(point[0]), window[1] + Float.parseFloat(point[1]),
                    Float.parseFloat(point[2]), Float.parseFloat(point[3]));
        } else if (value != null && button instanceof SeekBar) {
            SeekBar bar = (SeekBar) button;
            int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
            touch(screen, window[0] + bar.getPaddingLeft()
                    + width * (Integer.parseInt(value) - bar.getMin()) / (float) (bar.getMax() - bar.getMin()),
                    window[1] + bar.getHeight() / 2f, 0, 0);
        } else if (value != null && !(button instanceof TextView)) {
            drag(screen, button, Integer.parseInt(value));
        } else if (value != null) {
            ((TextView) button).setText(value);
        } else {
            // the text's nearest clickable parent, or its row in a list
            while (!button.isClickable() && button.getParent() instanceof View
                    && !(button.getParent() instanceof AdapterView)) {
                button = (View) button.getParent();
            }
            if (button.getParent() instanceof AdapterView && !button.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) button.getParent();
                int position = list.getPositionForView(button);
                list.performItemClick(button, position, list.getItemIdAtPosition(position));
            } else {
                button.performClick();
            }
        }
        return true;
    }

    /** Says why nothing can be pressed for the tap: nothing shows it, or what shows it is out of reach. */
    private boolean missing(View screen, Predicate<View> match, String tap) {
        View shown = first(screen, match);
        System.out.println(shown == null ? "nothing shows \"" + tap + "\" on the screen"
                : "\"" + tap + "\" " + reach(screen, shown));
        return false;
    }

    /** Why a finger cannot press the view (outside the window, or covered), or null where it can. */
    private String reach(View screen, View view) {
        Rect shown = new Rect();
        if (!view.getGlobalVisibleRect(shown) || !shown.intersect(0, 0, screen.getWidth(), screen.getHeight())) {
            return "lies outside the window: scroll it in first";
        }
        View top = top(screen, shown.centerX(), shown.centerY());
        return top == null || ancestor(top, v -> v == view) || ancestor(view, v -> v == top) ? null
                : "is covered by " + top.getClass().getSimpleName() + (top.getId() <= 0xFFFFFF ? ""
                : " " + top.getResources().getResourceEntryName(top.getId()));
    }

    /** The view that a finger at that point touches: the topmost clickable one, as touches are handed out. */
    private View top(View view, int x, int y) {
        Rect shown = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = top(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    /** Whether the view or one of its parents matches. */
    private static boolean ancestor(View view, Predicate<View> match) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (match.test((View) v)) {
                return true;
            }
        }
        return false;
    }

    /** Prints the toasts shown since the last ones printed. */
    private void printToasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text");
            System.out.println("Toast: " + text);
        }
    }

    /** The intent's action, data and text extras (an intent in the extras said the same way). */
    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            out.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof Intent) {
                out.append(", ").append(key).append("=[").append(describe((Intent) value)).append(']');
            } else if (value instanceof CharSequence || value instanceof String[]) {
                out.append(", ").append(key).append('=').append(value instanceof String[]
                        ? Arrays.toString((String[]) value) : value);
            }
        }
        return out.toString();
    }

    /** Brings the app back from the background, if it is there; returns false. */
    private boolean back(boolean home, Activity activity) throws InterruptedException {
        if (home) {
            stack.peek().restart().resume();
            idle(activity);
        }
        return false;
    }

    /** Starts the activity of the intent and the ones it starts in turn; returns the last. */
    private Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                // the new screen covers the one that started it, which goes if it finishes
                stack.peek().pause().stop();
                if (stack.peek().get().isFinishing()) {
                    stack.pop().destroy();
                }
            }
            stack.push(Robolectric.buildActivity(type, intent).setup());
            activity = stack.peek().get();
            intent = idle(activity);
        }
        return activity;
    }

    /** When the resumed screen finishes, the one below it comes back, as the system brings it. */
    private Activity uncover() throws InterruptedException {
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().resume();
            idle(stack.peek().get());
        }
        return stack.peek().get();
    }

    /** Lets the main looper run the posted work, as the device would in a few seconds. */
    private Intent idle(Activity activity) throws InterruptedException {
        return idle(activity, 10);
    }

    /**
     * Lets the device run for that many seconds; returns the intent of an app's screen started meanwhile.
     * An intent for another app is printed, as the system would hand it over.
     */
    private Intent idle(Activity activity, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(200); // the network and worker threads get real time too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            deliverAlarms();
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null
                        && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                    return next;
                }
                System.out.println("Started for another app: " + describe(next));
            }
        }
        return null;
    }

    /** Sends the alarms whose time has come, as the system's alarm manager does. */
    private void deliverAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** A finger put on the window at that point, moved by dx, dy in ten steps of 100 ms, and lifted. */
    private void touch(View window, float x, float y, float dx, float dy) {
        long start = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(start, start + 100 * i, MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 1100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the view's content up by that many pixels as a finger would: drags of half its height. */
    private void drag(View window, View view, int pixels) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int left = pixels; left > 0; left -= view.getHeight() / 2) {
            touch(window, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() * 3 / 4f, 0,
                    -Math.min(left, view.getHeight() / 2));
        }
    }

    /** The first shown view of the tree that matches. */
    private View first(View view, Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = first(((ViewGroup) view).getChildAt(i), match);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The showing dialog's or popup's window, if the screen has one on top, else the activity's. */
    private View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView().getRootView();
        }
        return activity.getWindow().getDecorView();
    }

    private void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Whether the view is a text showing that text. */
    private static boolean shows(View view, String text) {
        return view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text);
    }

    /** The activity's window, with a dialog on top drawn in its middle. */
    private Bitmap shot(View window, View top) {
        int w = Math.max(window.getWidth(), 1);
        int h = Math.max(window.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        if (top != window) {
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((w - top.getWidth()) / 2f, (h - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
