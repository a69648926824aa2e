/*
 * Stand-in for a Google Maps map view (play-services-maps). That map draws only where Google Play
 * services run, and the Robolectric host has none, so the patient location screen shows this plain
 * area instead: the location's marker, a solid circle, starts at its centre; a tap moves the marker
 * there, one pixel being a ten-thousandth of a degree, and reports the new location.
 */
package stubs.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PlainMapView extends View {

    public interface OnMapClickListener {
        void onMapClick(double latitude, double longitude);
    }

    private static final double DEGREES_PER_PIXEL = 0.0001;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double centreLatitude, centreLongitude, latitude, longitude;
    private OnMapClickListener onMapClickListener;

    public PlainMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(207, 232, 200));
        markerPaint.setColor(Color.rgb(211, 47, 47));
    }

    /** Centres the area on the location and puts the marker there. */
    public void setLocation(double latitude, double longitude) {
        centreLatitude = this.latitude = latitude;
        centreLongitude = this.longitude = longitude;
        invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            latitude = centreLatitude - (event.getY() - getHeight() / 2f) * DEGREES_PER_PIXEL;
            longitude = centreLongitude + (event.getX() - getWidth() / 2f) * DEGREES_PER_PIXEL;
            invalidate();
            if (onMapClickListener != null) onMapClickListener.onMapClick(latitude, longitude);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = (float) (getWidth() / 2f + (longitude - centreLongitude) / DEGREES_PER_PIXEL);
        float y = (float) (getHeight() / 2f - (latitude - centreLatitude) / DEGREES_PER_PIXEL);
        canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, markerPaint);
    }
}
