/*
 * Part of the phone stand-in: a field that has no id (the server-defined forms' fields, the intake
 * and stroke questions' fields) as a user finds it on the screen: by its hint, or by the label shown
 * just before it.
 */
package stubs.device;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class Fields {

    /** Whether the view is a field with key as its hint, or a label reading key, a mandatory mark or colon aside. */
    static boolean reads(View view, String key) {
        if (view instanceof EditText) return ((EditText) view).getHint() != null && key.equalsIgnoreCase(((EditText) view).getHint().toString());
        return view instanceof TextView && !(view instanceof Button) && bare(key).equalsIgnoreCase(bare(((TextView) view).getText()));
    }

    private static String bare(CharSequence label) {
        return label.toString().trim().replaceAll("\\s*[*:]$", "");
    }

    /** The field a label stands before: the next text shown after it, when that is a field; else the view itself. */
    static View beside(View view) {
        if (!(view instanceof TextView) || view instanceof EditText || view.isClickable()) return view;
        List<View> shown = new ArrayList<>();
        collect(view.getRootView(), shown);
        for (int i = shown.indexOf(view) + 1; i < shown.size(); i++) {
            if (shown.get(i) instanceof TextView) return shown.get(i) instanceof EditText ? shown.get(i) : view;
        }
        return view;
    }

    /** KEY and TEXT of "type KEY TEXT"; a key of several words is quoted: type "First name" Asha. */
    static String[] keyAndText(String rest) {
        int end = rest.startsWith("\"") ? rest.indexOf('"', 1) : -1;
        if (end > 0) return new String[]{rest.substring(1, end), rest.substring(end + 1).trim()};
        String[] words = rest.split("\\s+", 2);
        return new String[]{words[0], words.length > 1 ? words[1] : ""};
    }

    private static void collect(View view, List<View> shown) {
        if (!view.isShown()) return;
        shown.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
