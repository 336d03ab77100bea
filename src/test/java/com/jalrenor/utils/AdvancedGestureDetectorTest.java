/*
 * Feeds synthetic touch events to AdvancedGestureDetector with a tap listener whose onDown answer
 * the test switches. There is no assertion: the test passes if the detector handles a cancelled
 * gesture, then a gesture whose down was refused, without throwing.
 */
package com.jalrenor.utils;

import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvancedGestureDetectorTest {
    private static void send(AdvancedGestureDetector detector, int action, float x) {
        // Down time and event time are 0, y stays at 10 and meta state is 0; the event is recycled
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
        detector.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void gesturesWhoseDownIsNotTakenEndWithoutATap() {
        // A one-element array, so the anonymous listener reads the value after the test changes
        // it.
        boolean[] take = {true};
        AdvancedGestureDetector detector = new AdvancedGestureDetector(RuntimeEnvironment.getApplication(),
                new AdvancedGestureDetector.TapListenerAdapter() {
                    @Override
                    public boolean onDown(Point point) {
                        return take[0];
                    }
                }, null, null);
        send(detector, MotionEvent.ACTION_DOWN, 10);
        send(detector, MotionEvent.ACTION_CANCEL, 10);
        take[0] = false;
        send(detector, MotionEvent.ACTION_DOWN, 10);
        send(detector, MotionEvent.ACTION_MOVE, 200);
        send(detector, MotionEvent.ACTION_UP, 200);
    }
}
