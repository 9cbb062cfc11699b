package com.quavorio.musiclife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric is the app's host here. Launches the app as Android does (the manifest's
 * Application, then its LAUNCHER activity, following each activity that one starts, idling the main
 * looper), prints the texts of the visible views of the resumed screen and saves its screenshot.
 * -Dtap=Text1,Text2 presses the views with those texts, one after the other, as a user would
 * (BACK presses the back key). @name presses the view with that id, @name=text types the text into
 * it, moves its SeekBar to that value or scrolls it by that many pixels, @name>text presses the text inside that view. HOME sends
 * the app to the background (HOME=30 for 30 s) and the next tap brings it back. Each tap lets the
 * device run for a while: the app's services run and its alarms go off.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    /** The app's activities, the resumed one first, as the system drives them. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        // The device's storage: the stand-in MediaStore with the small tracks shipped in stubs/.
        Robolectric.setupContentProvider(standin.media.StandinMediaStore.class, "media");
        // The user allows what the app asks for in the system's permission dialogs.
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity activity = follow(launch);
        String taps = System.getProperty("tap", "");
        boolean home = false;
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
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
            String value = null;
            View button;
            if (tap.startsWith("@")) {
                String[] name = tap.substring(1).split("[=>]", 2);
                int id = RuntimeEnvironment.getApplication().getResources()
                        .getIdentifier(name[0], "id", RuntimeEnvironment.getApplication().getPackageName());
                button = first(screen(activity), v -> v.getId() == id);
                if (button != null && name.length > 1 && tap.charAt(name[0].length() + 1) == '>') {
                    button = find(button, name[1]);
                } else if (name.length > 1) {
                    value = name[1];
                }
            } else {
                button = find(screen(activity), tap);
            }
            if ("BACK".equals(tap) && screen(activity) != activity.getWindow().getDecorView()) {
                // The back key goes to the dialog or popup on top.
                screen(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                screen(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if ("BACK".equals(tap)) {
                activity.onBackPressed();
            } else if (button == null) {
                System.out.println("nothing shows \"" + tap + "\" on the screen");
                break;
            } else if (value != null && button instanceof SeekBar) {
                slide((SeekBar) button, Integer.parseInt(value));
            } else if (value != null && !(button instanceof TextView)) {
                drag(button, Integer.parseInt(value));
            } else if (value != null) {
                ((TextView) button).setText(value);
            } else if (button.getParent() instanceof AdapterView && !button.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) button.getParent();
                int position = list.getPositionForView(button);
                list.performItemClick(button, position, list.getItemIdAtPosition(position));
            } else {
                button.performClick();
            }
            Intent next = idle(activity);
            if (next != null) {
                activity = follow(next);
            }
            activity = uncover();
        }
        back(home, activity); // the user looks at the screen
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
        for (int i = 0; i < 10; i++) {
            Thread.sleep(200); // the network and worker threads get real time too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            deliverAlarms();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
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

    /** Moves the bar to that value as a finger would: a touch down and up at its place on the bar. */
    private void slide(SeekBar bar, int value) {
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + width * (value - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** Scrolls the view's content up by that many pixels as a finger would: drags of half its height. */
    private void drag(View view, int pixels) {
        float x = view.getWidth() / 2f;
        float bottom = view.getHeight() * 3 / 4f;
        for (int left = pixels; left > 0; left -= view.getHeight() / 2) {
            int step = Math.min(left, view.getHeight() / 2);
            long start = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, bottom, 0));
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(start, start + 100 * i, MotionEvent.ACTION_MOVE, x, bottom - step * i / 10f, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 1100, MotionEvent.ACTION_UP, x, bottom - step, 0));
            shadowOf(Looper.getMainLooper()).idle();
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

    /** The shown view with that text, or its nearest clickable parent, or its row in a list. */
    private View find(View view, String text) {
        View hit = first(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text));
        while (hit != null && !hit.isClickable() && hit.getParent() instanceof View
                && !(hit.getParent() instanceof AdapterView)) {
            hit = (View) hit.getParent();
        }
        return hit;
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
