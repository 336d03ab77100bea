/*
 * Drives MainActivity under Robolectric the way a user would. It builds the activity, copies the
 * sample document into the app's Documents folder, and finds shown views by walking the decor view
 * tree. It clicks or touches them, and after each action Host runs frames so transitions finish
 * before the next check. Lookups return the last match of a depth-first walk, the view drawn on
 * top.
 */
package com.jalrenor.djvureader;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrenor.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Starts MainActivity as its host does and finds, taps and waits for what a user sees.
 */
class AppDriver {
    final MainActivity activity;

    AppDriver(Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible; settle
        // then runs frames until its opening transitions end.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
    }

    AppDriver() {
        this(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The folder the Documents list shows. */
    static File documentsFolder() {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Documents");
        // mkdirs creates the folder on first use and does nothing when it already exists, so
        // callers can place files in it at once.
        folder.mkdirs();
        return folder;
    }

    static File copySample(File folder, String name) throws IOException {
        File file = new File(folder, name);
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.djvu_sample_document);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks; read returns -1 at the end of the resource, which stops
            // the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // An existing file of the same name is overwritten.
        return file;
    }

    void settle() {
        Host.settle(activity);
    }

    View root() {
        return activity.getWindow().getDecorView();
    }

    <T extends View> List<T> all(Class<T> type, Predicate<T> filter) {
        List<T> found = new ArrayList<>();
        collect(root(), type, filter, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, Predicate<T> filter, List<T> found) {
        // isShown also checks every ancestor, so views inside a hidden group never match, even
        // though the walk still descends into them.
        if (type.isInstance(view) && view.isShown() && filter.test(type.cast(view))) {
            found.add(type.cast(view));
        }
        // A parent is visited before its children, which follow in index order, so later entries
        // in the list are drawn over earlier ones.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, filter, found);
            }
        }
    }

    static <T extends View> T first(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, v -> true, found);
        // Unlike find, it searches only under the given view and takes the first match in walk
        // order; views that are not shown are still skipped.
        return found.isEmpty() ? null : found.get(0);
    }

    <T extends View> T find(Class<T> type) {
        List<T> found = all(type, v -> true);
        // The last match is the top-most, for example a view on a dialog above a screen that shows
        // the same type.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The top-most shown text view with this text, or null. */
    TextView text(String text) {
        // contentEquals compares the characters of whatever CharSequence the view holds, so styled
        // text also matches.
        List<TextView> found = all(TextView.class, v -> text.contentEquals(v.getText()));
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    TextView text(int res) {
        return text(activity.getString(res));
    }

    /** Clicks the nearest clickable view holding the text, then lets the app settle. */
    void tap(String label) {
        View view = text(label);
        if (view == null) {
            throw new AssertionError("no view shows " + label);
        }
        // A label is often a plain TextView inside a clickable row, so the walk climbs to the
        // ancestor that handles the click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        // performClick calls the click handling directly, without going through touch dispatch.
        view.performClick();
        settle();
    }

    void tap(int res) {
        tap(activity.getString(res));
    }

    /** Sends a touch at a point of the view through the window, as a finger does. */
    void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The point is converted to window coordinates. Down time and event time are both now, and
        // the last argument is the meta state, none.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        // Dispatching from the root lets parents intercept the event as they would a real touch.
        root().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Taps, or double-taps, at a point of the view, then settles. The gesture detector times taps
     * by the real clock, so a new gesture starts after the double-tap time has really passed.
     */
    void tapAt(View view, float x, float y, int times) throws InterruptedException {
        // Waits out any earlier tap so it cannot pair with the first tap here.
        Thread.sleep(ViewConfiguration.getDoubleTapTimeout() + 50);
        // With times set to 2, the two down-up pairs fall within the double-tap time and form a
        // double-tap.
        for (int i = 0; i < times; i++) {
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            touch(view, MotionEvent.ACTION_UP, x, y);
        }
        settle();
    }

    boolean waitFor(java.util.function.BooleanSupplier condition) {
        return Host.waitFor(activity, condition);
    }
}
