/*
 * Part of the phone stand-in: the ECG app that the vitals screen hands a patient off to, an outside
 * program. "install" puts it on the phone; "REPORT_PATH" answers the waiting hand-off as that app does
 * when it closes, with the path of the report it saved.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import org.robolectric.shadows.ShadowActivity;

public class EcgApp {
    private static final String PACKAGE = "com.kallows.mobmon.britevan";

    public static String command(Activity top, String args) {
        if (args.equals("install")) {
            ActivityInfo main = new ActivityInfo();
            main.packageName = PACKAGE;
            main.name = PACKAGE + ".MainActivity";
            shadowOf(top.getPackageManager()).addOrUpdateActivity(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(top.getPackageManager()).addIntentFilterForActivity(new ComponentName(PACKAGE, main.name), launcher);
            return "(the ECG app is installed)";
        }
        if (args.isEmpty()) return "(ecg install, or ecg REPORT_PATH)";
        // The hand-off: the newest screen the app started for a result, when it is the ECG app.
        ShadowActivity.IntentForResult handOff = shadowOf(top).peekNextStartedActivityForResult();
        if (handOff == null || handOff.intent.getComponent() == null || !PACKAGE.equals(handOff.intent.getComponent().getPackageName())) {
            return "(no hand-off to the ECG app is waiting)";
        }
        shadowOf(top).getNextStartedActivityForResult();
        shadowOf(top).receiveResult(handOff.intent, Activity.RESULT_OK, new Intent().putExtra("report_path", args));
        return "(the ECG app closed with its report)";
    }
}
