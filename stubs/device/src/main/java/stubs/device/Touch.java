/*
 * Part of the phone stand-in: a finger touching a view at a point (pixels from the view's top left
 * corner), as the touch screen would deliver it: one press and one release there.
 */
package stubs.device;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class Touch {

    static String at(View view, String point) {
        if (!point.trim().matches("\\d+(\\.\\d+)?\\s+\\d+(\\.\\d+)?")) return "touch ID X Y";
        String[] xy = point.trim().split("\\s+");
        float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return "(touched at " + x + ", " + y + " of " + view.getWidth() + " x " + view.getHeight() + ")";
    }
}
