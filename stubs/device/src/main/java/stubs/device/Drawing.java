/*
 * Part of the phone stand-in's screen: what a view draws itself (a live waveform), as a line of text.
 * The view draws onto a canvas that notes its lines; each of 40 columns shows how far its lines move
 * up and down, from ' ' (still) to '@' (the most).
 */
package stubs.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class Drawing {

    private static final String LEVELS = " .:-=+*#%@";
    private static final int COLUMNS = 40;

    static String trace(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) return "(not drawn)";
        float[] movement = new float[COLUMNS];
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                int column = (int) Math.min(COLUMNS - 1, Math.max(0, startX * COLUMNS / view.getWidth()));
                movement[column] += Math.abs(stopY - startY);
            }
        };
        view.draw(canvas);
        float most = 0;
        for (float m : movement) most = Math.max(most, m);
        if (most == 0) return "(flat)";
        StringBuilder line = new StringBuilder("|");
        for (float m : movement) line.append(LEVELS.charAt(Math.round(m / most * (LEVELS.length() - 1))));
        return line.append('|').toString();
    }
}
