/*
 * Part of the phone stand-in: the camera of a code scanner. It reads the code the user names as the
 * camera of the scanner view on screen would, handing the text to the view's result handler once.
 */
package stubs.device;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class Scanner {

    /** Reads a QR code holding the text; returns what was done. */
    public static String scan(Activity activity, String text) {
        ZXingScannerView view = find(activity.getWindow().getDecorView());
        ZXingScannerView.ResultHandler handler = view == null ? null : ReflectionHelpers.getField(view, "mResultHandler");
        if (handler == null) return "(no camera is scanning)";
        // As the view does with a decoded frame: one result, then no handler until the app resumes it.
        view.setResultHandler(null);
        handler.handleResult(new Result(text, text.getBytes(StandardCharsets.UTF_8), null, BarcodeFormat.QR_CODE));
        return "(code scanned)";
    }

    private static ZXingScannerView find(View view) {
        if (view instanceof ZXingScannerView) return (ZXingScannerView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ZXingScannerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
