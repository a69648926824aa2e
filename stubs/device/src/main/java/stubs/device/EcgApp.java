/*
 * Part of the phone stand-in: the ECG app that the vitals screen hands a patient off to, an outside
 * program. "install" puts it on the phone; "REPORT_PATH" answers the hand-off as that app does when
 * it closes, with the path of the report it saved.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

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
        Intent launch = top.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (launch == null || args.isEmpty()) return "(ecg install, or ecg REPORT_PATH)";
        shadowOf(top).receiveResult(launch.setFlags(0), Activity.RESULT_OK, new Intent().putExtra("report_path", args));
        return "(the ECG app closed with its report)";
    }
}
