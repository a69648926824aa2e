/*
 * Stand-in for the phone and its OS: starts the server stand-in and the app's launcher screen under
 * Robolectric, sends the network-available broadcast, then reads commands from standard input and
 * prints the screen after each. It does what the OS would: starts and finishes activities and
 * services, answers permission requests, delivers back presses. Run through ConsoleMain; the name
 * keeps it out of surefire's test patterns.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AutoCompleteTextView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import stubs.server.Store;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
// The phone draws for real, so that a screen's captured picture (the pain-scale marks) holds what it shows.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleSession {

    private static final String HELP = "commands: type ID TEXT | tap ID|TEXT | tap ID N | enter ID | scroll ID down|up | pick ID N | dialog ok|cancel|TEXT | back"
            + " | grant | menu | otp USER | expire USER | file [PATH] | scan TEXT | card PHOTO|- TEXT|out|opened | touch ID X Y | presence USER [online|idle|busy|offline]"
            + " | ble thermometer|bp|weight|height|spo2|glucose VALUES | ecg install|REPORT_PATH"
            + " | steth on|SECONDS"
            + " | say USER [TEXT] | push USER TEXT|open | peer USER answer|reject|hangup|call | group USER invite|cancel|convert | wait | quit";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Each screen started for a result, with the intent that started it. */
    private final Map<Activity, Intent> forResult = new IdentityHashMap<>();
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Each service start (true) and stop (false) the app asked for, in call order: Robolectric keeps the two in separate lists. */
    private final List<Map.Entry<Intent, Boolean>> serviceCalls = Collections.synchronizedList(new ArrayList<>());
    private int toastsSeen;
    private int startId;
    private StubServer server;

    @Test
    public void run() throws Exception {
        server = StubServer.start(Integer.getInteger("stub.port", StubServer.DEFAULT_PORT));
        try {
            // The app's service starts and stops go to one list, to be run in the order it made them.
            for (boolean start : new boolean[]{true, false}) {
                ReflectionHelpers.setField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), start ? "startedServices" : "stoppedServices",
                        new ArrayList<Intent.FilterComparison>() {
                            @Override
                            public boolean add(Intent.FilterComparison intent) {
                                return serviceCalls.add(Map.entry(intent.getIntent(), start));
                            }
                        });
            }
            // Android creates the manifest's content providers before the app starts; Robolectric doesn't.
            Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "com.britevan.tiatele.firebaseinitprovider");
            Peripheral.switchOn(app);
            // The OS plays the app's sounds (ringback, recordings): each lasts three seconds here.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            // The display draws a frame when the clock reaches it, as on a phone (a live waveform redraws every frame).
            ShadowChoreographer.setPaused(true);
            // A phone's touch screen keeps its windows in touch mode: no view takes focus unless it is focusable in touch mode.
            ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
            startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            System.out.println(HELP);
            settle(false);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                if (line.equals("quit")) break;
                try {
                    command(line.split("\\s+", 3));
                    settle(line.equals("wait"));
                } catch (Refused e) {
                    System.out.println("! " + e.getMessage());
                } catch (Throwable t) {
                    // The app failed: its trace goes to standard error, the session goes on.
                    t.printStackTrace();
                    System.out.println("! app error: " + t);
                }
            }
        } finally {
            server.stop();
        }
    }

    private void command(String[] words) {
        String arg = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? arg + " " + words[2] : arg;
        switch (words[0]) {
            case "type":
                String[] typed = Fields.keyAndText(rest);
                View field = find(typed[0]);
                if (!typed[0].equals(idName(field))) field = Fields.beside(field);
                if (!(field instanceof TextView)) throw new Refused(typed[0] + " takes no text");
                ((TextView) field).setText(typed[1]);
                field.requestFocus();
                break;
            case "tap":
                if (words.length > 2 && words[2].matches("\\d+") && tapInRow(arg, Integer.parseInt(words[2]))) break;
                if (!tapMenuItem(rest)) click(find(rest));
                break;
            case "enter":
                // The keyboard's action key, as the keyboard reads it from the field.
                EditorInfo editor = new EditorInfo();
                View input = find(arg);
                if (!(input instanceof TextView) || ((TextView) input).onCreateInputConnection(editor) == null) throw new Refused(arg + " takes no text");
                ((TextView) input).onEditorAction(editor.actionLabel != null ? editor.actionId : editor.imeOptions & EditorInfo.IME_MASK_ACTION);
                break;
            case "scroll":
                if (!rest.matches("\\S+ (down|up)")) throw new Refused("scroll ID down|up");
                scroll(find(arg), words[2].equals("down") ? 1 : -1);
                break;
            case "pick":
                if (words.length < 3 || !words[2].matches("\\d+")) throw new Refused("pick ID N");
                pick(find(arg), Integer.parseInt(words[2]));
                break;
            case "dialog":
                Dialog dialog = topDialog();
                if (dialog == null) throw new Refused("no dialog is showing");
                String id = rest.equals("ok") ? "button1" : rest.equals("cancel") ? "button2" : null;
                View button = id == null ? null : match(dialog.getWindow().getDecorView(), id, false);
                click(button != null ? button : find(rest));
                break;
            case "back":
                Dialog shown = topDialog();
                if (shown != null) {
                    shown.onBackPressed();
                } else {
                    // An open drawer closes first, as DrawerLayout itself handles the key.
                    Activity activity = top();
                    DrawerLayout open = drawers(activity.getWindow().getDecorView());
                    if (open != null && drawer(open) != null && open.isDrawerOpen(drawer(open))) {
                        open.closeDrawer(drawer(open), false);
                    } else {
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }
                }
                break;
            case "grant":
                Calls.grantOverlay(top());
                grant();
                break;
            case "menu":
                if (topDialog() != null) throw new Refused("a dialog is showing");
                DrawerLayout drawers = drawers(top().getWindow().getDecorView());
                if (drawers == null || drawer(drawers) == null) throw new Refused("no navigation drawer here");
                drawers.openDrawer(drawer(drawers), false);
                if (drawer(drawers) instanceof NavigationView) {
                    Menu items = ((NavigationView) drawer(drawers)).getMenu();
                    StringBuilder titles = new StringBuilder("drawer items:");
                    for (int i = 0; i < items.size(); i++) titles.append(i == 0 ? " " : " | ").append(items.getItem(i).getTitle());
                    System.out.println(titles);
                }
                break;
            case "otp":
                String otp = server.store.pendingOtp(arg);
                System.out.println(otp == null ? "(no OTP waiting for " + arg + ")" : "OTP for " + arg + ": " + otp);
                break;
            case "expire":
                JsonObject user = server.store.find("users", "user_name", arg);
                if (user == null) throw new Refused("no user " + arg);
                server.store.closeSessions(Store.str(user, "user_id"));
                System.out.println("(sessions of " + arg + " closed on the server)");
                break;
            case "file":
                System.out.println(Picker.answer(top(), rest));
                break;
            case "scan": System.out.println(Scanner.scan(top(), rest)); break;
            case "card": System.out.println(CardReader.command(top(), rest)); break;
            case "touch": System.out.println(Touch.at(find(arg), words.length > 2 ? words[2] : "")); break;
            case "presence": System.out.println(Presence.set(server, rest)); break;
            case "say": System.out.println(Chat.say(server, rest)); break;
            case "push": System.out.println(Chat.push(app, server, rest)); break;
            case "ble": System.out.println(Peripheral.measure(rest)); break;
            case "ecg": System.out.println(EcgApp.command(top(), rest)); break;
            case "steth": System.out.println(Stethoscope.command(rest)); break;
            case "peer": System.out.println(Calls.peer(server, rest)); break;
            case "group": System.out.println(Groups.command(server, rest)); break;
            case "wait":
                break;
            default:
                System.out.println(HELP);
        }
    }

    /** Runs the app for the given time, a bounded number of due tasks a step: a call's timer and a live waveform repost themselves at once. */
    static void run(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        for (long step = SystemClock.uptimeMillis(); ; step += 10) {
            // Only what is due by this step: runOneTask moves the clock on to the task it runs.
            for (int i = 0; i < 500 && !main.isIdle() && SystemClock.uptimeMillis() <= step; i++) main.runOneTask();
            if (step >= end) break;
            if (SystemClock.uptimeMillis() < step + 10) ShadowSystemClock.advanceBy(Duration.ofMillis(step + 10 - SystemClock.uptimeMillis()));
        }
    }

    /** Idles the app until the screen stops changing: server replies arrive from other threads. */
    private void settle(boolean longer) throws Exception {
        long end = System.currentTimeMillis() + (longer ? 20000 : 8000);
        String last = null;
        int same = 0;
        long ran = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // The app's clock keeps pace with the wall clock, as a call's timer and the server's summary do.
            run(Math.max(10, System.currentTimeMillis() - ran));
            ran = System.currentTimeMillis();
            follow();
            Downloads.deliver(app);
            if (!stack.isEmpty()) {
                // The screen in front has the window focus once its window is laid out: the keyboard's keys reach it.
                // Handed over as the window manager does, by a message: the bounded run steps it (a call's timer keeps the looper busy).
                View front = top().getWindow().getDecorView();
                if (front.getViewRootImpl() != null && !front.hasWindowFocus()) ((ShadowViewRootImpl) Shadow.extract(front.getViewRootImpl())).callWindowFocusChanged(true);
                frame(front);
            }
            String screen = screen();
            if (!screen.equals(last)) {
                last = screen;
                same = 0;
            } else if (++same >= (longer ? 30 : 10) && !screen.contains("ProgressBar")) {
                break;
            }
            Thread.sleep(50);
        }
        System.out.print(last);
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            String text = ReflectionHelpers.getField(shadowOf(toast), "text");
            System.out.println("toast: " + (text != null ? text : texts(toast.getView())));
        }
    }

    /** Does what the OS does with the activities and services the app started, stopped or finished. */
    private void follow() throws Exception {
        while (!serviceCalls.isEmpty()) {
            Map.Entry<Intent, Boolean> call = serviceCalls.remove(0);
            Intent intent = call.getKey();
            ComponentName name = intent.getComponent();
            if (!call.getValue()) {
                ServiceController<? extends Service> service = name == null ? null : services.remove(name.getClassName());
                if (service != null) service.destroy();
                continue;
            }
            // As on a phone, an intent naming no service of the app's manifest starts nothing.
            if (name == null || app.getPackageManager().resolveService(intent, 0) == null) continue;
            ServiceController<? extends Service> service = services.get(name.getClassName());
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create();
                services.put(name.getClassName(), service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        services.values().removeIf(service -> {
            if (!shadowOf(service.get()).isStoppedBySelf()) return false;
            service.destroy();
            return true;
        });
        // Robolectric hands back the newest start first: start them in the order the app made them.
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, intent);
        for (Intent intent : started) startActivity(intent);
        boolean topFinished = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) continue;
            ActivityController<? extends Activity> finished = stack.remove(i);
            if (i == stack.size()) {
                finished.pause().stop();
                topFinished = true;
            }
            finished.destroy();
            // As the OS does, a screen started for a result hands it to the one that started it.
            Intent request = forResult.remove(finished.get());
            if (request != null && i > 0) {
                shadowOf(stack.get(i - 1).get()).receiveResult(request, shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
            }
        }
        if (topFinished && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
    }

    private void startActivity(Intent intent) throws Exception {
        ComponentName name = intent.resolveActivity(app.getPackageManager());
        if (name == null || !name.getPackageName().equals(app.getPackageName())) {
            // The permission request shows as a line of the screen; other apps are not run.
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) System.out.println("(outside the app: " + intent + ")");
            return;
        }
        Class<? extends Activity> type = Class.forName(name.getClassName()).asSubclass(Activity.class);
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) drop(stack.size() - 1);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int found = stack.size() - 1;
            while (found >= 0 && stack.get(found).get().getClass() != type) found--;
            if (found >= 0) {
                while (stack.size() > found + 1) drop(stack.size() - 1);
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    stack.get(found).newIntent(intent).resume();
                    return;
                }
                drop(found);
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // A phone pauses only a resumed screen: one below a cleared top is stopped already.
        if (below != null && below.get().isResumed()) below.pause();
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent);
        if (below != null && requestCode(intent) >= 0) {
            forResult.put(started.get(), intent);
            shadowOf(started.get()).setCallingActivity(below.get().getComponentName());
        }
        stack.add(started.setup());
        if (below != null) below.stop();
    }

    /** The request code the app started the screen with: -1 when it wants no result or the console started it. */
    private static int requestCode(Intent intent) {
        try {
            Object started = ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            return ReflectionHelpers.getField(started, "requestCode");
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The windows that services lay over the screen (a call's window), the newest last. */
    private static List<View> overlays() {
        List<View> found = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                found.add(window);
            }
        }
        return found;
    }

    /** Destroys an activity; only the one in front is running, the others are stopped already. */
    private void drop(int index) {
        ActivityController<? extends Activity> activity = stack.remove(index);
        if (activity.get().isResumed()) activity.pause().stop();
        activity.destroy();
    }

    private Activity top() {
        if (stack.isEmpty()) throw new Refused("the app has no screen open");
        return stack.get(stack.size() - 1).get();
    }

    /** The last shown dialog still showing over the top activity (or over no activity). */
    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && (!(context instanceof Activity) || (!stack.isEmpty() && context == top()))) return dialog;
        }
        return null;
    }

    /** A shown view by id name, else by its text or description; a service's window first, then the dialog. */
    private View find(String key) {
        for (View window : overlays()) {
            for (boolean byText : new boolean[]{false, true}) {
                View view = match(window, key, byText);
                if (view != null) return view;
            }
        }
        // A showing dialog takes the touches: the screen behind it is out of reach.
        Dialog dialog = topDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        for (boolean byText : new boolean[]{false, true}) {
            View view = match(root, key, byText);
            if (view != null) return view;
        }
        throw new Refused("nothing shown" + (dialog != null ? " in the dialog" : "") + " is called " + key);
    }

    private View match(View view, String key, boolean byText) {
        if (!view.isShown()) return null;
        if (byText ? key.equalsIgnoreCase(text(view)) || Fields.reads(view, key) : key.equals(idName(view))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (offPage(group, group.getChildAt(i))) continue;
                View found = match(group.getChildAt(i), key, byText);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A pager's page beside the shown one: laid out, but out of the screen and a finger's reach. */
    private static boolean offPage(ViewGroup group, View child) {
        return group instanceof ViewPager && (child.getRight() <= group.getScrollX() || child.getLeft() >= group.getScrollX() + group.getWidth());
    }

    /** Taps a view as a finger would: the nearest clickable view, or the list row it lies in. */
    private void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new Refused("nothing to tap there");
    }

    private void pick(View view, int position) {
        if (view instanceof AbsSpinner) {
            if (position >= ((AbsSpinner) view).getCount()) throw new Refused("no row " + position);
            ((AbsSpinner) view).setSelection(position);
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        } else if (view instanceof AutoCompleteTextView) {
            // A drop-down field: its list, filtered by the field's text, as the user sees it (the filter runs on its own thread).
            AutoCompleteTextView box = (AutoCompleteTextView) view;
            if (!(box.getAdapter() instanceof Filterable)) throw new Refused("no row " + position);
            boolean[] filtered = {false};
            ((Filterable) box.getAdapter()).getFilter().filter(box.getText(), count -> filtered[0] = true);
            for (long end = System.currentTimeMillis() + 2000; !filtered[0] && System.currentTimeMillis() < end; ) {
                run(10);
                LockSupport.parkNanos(10_000_000);
            }
            box.showDropDown();
            run(100);
            if (!box.isPopupShowing()) throw new Refused("no row " + position);
            // Chosen as a finger does, by a click on the drop-down's row: the field's item listener runs.
            ListView rows = ReflectionHelpers.<ListPopupWindow>getField(box, "mPopup").getListView();
            rows.performItemClick(row(rows, position), position, rows.getItemIdAtPosition(position));
        } else if (view instanceof RecyclerView) {
            click(row(view, position));
        } else {
            throw new Refused("not a list");
        }
    }

    /** Row N of a list or recycler view, scrolled into view as a finger would. */
    private static View row(View view, int position) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            if (list.getAdapter() == null || position >= list.getAdapter().getItemCount()) throw new Refused("no row " + position);
            list.scrollToPosition(position);
            run(100);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            if (row == null) throw new Refused("no row " + position);
            return row.itemView;
        }
        AdapterView<?> list = (AdapterView<?>) view;
        if (position >= list.getCount()) throw new Refused("no row " + position);
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            run(100);
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) throw new Refused("no row " + position);
        return row;
    }

    /** Taps the view KEY (an id name, else a text) inside row N of the shown list whose rows hold such a view. */
    private boolean tapInRow(String key, int position) {
        Dialog dialog = topDialog();
        View list = listHolding(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), key);
        if (list == null) return false;
        for (boolean byText : new boolean[]{false, true}) {
            View view = match(row(list, position), key, byText);
            if (view != null) {
                click(view);
                return true;
            }
        }
        throw new Refused("row " + position + " shows no " + key);
    }

    /** The shown list or recycler view (not a spinner) with a row that shows KEY. */
    private View listHolding(View view, String key) {
        if (!view.isShown() || !(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        boolean list = (view instanceof AdapterView && !(view instanceof AbsSpinner)) || view instanceof RecyclerView;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (offPage(group, group.getChildAt(i))) continue;
            if (list && (match(group.getChildAt(i), key, false) != null || match(group.getChildAt(i), key, true) != null)) return view;
            View found = listHolding(group.getChildAt(i), key);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger's swipe of about a screenful over a view: the nearest view that can scroll that way moves, and its scroll listeners hear it. */
    private static void scroll(View view, int direction) {
        View scrolled = view;
        while (scrolled != null && !scrolled.canScrollVertically(direction)) scrolled = scrolled.getParent() instanceof View ? (View) scrolled.getParent() : null;
        if (scrolled == null) throw new Refused("nothing there scrolls " + (direction > 0 ? "down" : "up"));
        int by = direction * scrolled.getHeight() * 3 / 4;
        if (scrolled instanceof AbsListView) {
            ((AbsListView) scrolled).scrollListBy(by);
        } else {
            scrolled.scrollBy(0, by);
        }
    }

    private void grant() {
        for (ActivityController<? extends Activity> controller : stack) {
            Activity activity = controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || !answered.add(request)) continue;
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // As the OS's answer does, the activity may ask again afterwards.
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    private static DrawerLayout drawers(View view) {
        if (view instanceof DrawerLayout) return (DrawerLayout) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DrawerLayout found = drawers(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** An item of an open navigation drawer, by its title, laid out or scrolled away. */
    private boolean tapMenuItem(String title) {
        DrawerLayout drawers = drawers(top().getWindow().getDecorView());
        View drawer = drawers == null ? null : drawer(drawers);
        if (!(drawer instanceof NavigationView) || !drawers.isDrawerOpen(drawer) || topDialog() != null) return false;
        Menu menu = ((NavigationView) drawer).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        return false;
    }

    private static View drawer(DrawerLayout drawers) {
        for (int i = 0; i < drawers.getChildCount(); i++) {
            View child = drawers.getChildAt(i);
            if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != 0) return child;
        }
        return null;
    }

    /** Runs scroll and slide animations on, as drawing each frame would (nothing draws here). */
    private static void frame(View view) {
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            frame(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The current activity, a showing dialog, each shown view, and a pending permission request. */
    private String screen() {
        StringBuilder out = new StringBuilder();
        if (stack.isEmpty()) return "== (the app has no screen open) ==\n";
        Activity activity = top();
        out.append("== ").append(activity.getClass().getSimpleName()).append(" ==\n");
        describe(activity.getWindow().getDecorView(), out, "");
        for (View window : overlays()) {
            out.append("-- window over the screen --\n");
            describe(window, out, "  ");
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            out.append("-- dialog --\n");
            describe(dialog.getWindow().getDecorView(), out, "  ");
        }
        for (ActivityController<? extends Activity> controller : stack) {
            ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
            if (request != null && !answered.contains(request)) {
                out.append("-- asking for permissions (grant): ")
                        .append(String.join(", ", request.requestedPermissions).replace("android.permission.", "")).append('\n');
            }
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out, String indent) {
        if (!view.isShown()) return;
        String id = idName(view);
        String name = view.getClass().getSimpleName();
        if (view instanceof AbsSpinner) {
            AbsSpinner spinner = (AbsSpinner) view;
            out.append(indent).append(label(id, name)).append(": ")
                    .append(texts(spinner.getSelectedView())).append('\n');
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount() && i < 50; i++) {
                out.append(indent).append("  [").append(i).append("] ")
                        .append(texts(spinner.getAdapter().getView(i, null, spinner))).append('\n');
            }
            return;
        }
        if (view instanceof AdapterView || view instanceof RecyclerView) {
            ViewGroup list = (ViewGroup) view;
            int count = view instanceof RecyclerView
                    ? (((RecyclerView) view).getAdapter() == null ? 0 : ((RecyclerView) view).getAdapter().getItemCount())
                    : ((AdapterView<?>) view).getCount();
            out.append(indent).append(label(id, name)).append(" (").append(count).append(" rows)\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (!row.isShown()) continue;
                int position = view instanceof RecyclerView
                        ? ((RecyclerView) view).getChildAdapterPosition(row)
                        : ((AdapterView<?>) view).getPositionForView(row);
                out.append(indent).append("  [").append(position).append("] ").append(texts(row)).append('\n');
            }
            return;
        }
        if (view instanceof DrawerLayout) {
            DrawerLayout drawers = (DrawerLayout) view;
            for (int i = 0; i < drawers.getChildCount(); i++) {
                View child = drawers.getChildAt(i);
                if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity == 0 || drawers.isDrawerOpen(child)) {
                    describe(child, out, indent);
                }
            }
            return;
        }
        if (!(view instanceof ViewGroup || view instanceof TextView || view instanceof ImageView) && view.getClass().getName().startsWith(app.getPackageName())) {
            // A view of the app's own that draws itself (a live waveform): what it draws.
            out.append(indent).append(label(id, name)).append(": ").append(Drawing.trace(view)).append('\n');
        }
        if (view instanceof TextView || view instanceof ProgressBar
                || (view instanceof ImageView && (id != null || view.isClickable()))) {
            out.append(indent).append(label(id, name));
            if (view instanceof TextView || !text(view).isEmpty()) out.append(": ").append(text(view));
            if (view instanceof SeekBar) out.append(": ").append(((SeekBar) view).getProgress()).append(" of ").append(((SeekBar) view).getMax());
            if (view instanceof EditText && text(view).isEmpty()) out.append(" (").append(((TextView) view).getHint()).append(')');
            if (view instanceof CompoundButton) out.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
            if (!view.isEnabled()) out.append(" (disabled)");
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (offPage((ViewGroup) view, ((ViewGroup) view).getChildAt(i))) continue;
                describe(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }

    private static String label(String id, String name) {
        return id != null ? "#" + id + " " + name : name;
    }

    /** The texts and check marks shown in a view and its children, joined. */
    private String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    private void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && !text(view).isEmpty()) texts.add(text(view));
        if (view instanceof CompoundButton) texts.add(((CompoundButton) view).isChecked() ? "[x]" : "[ ]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static String text(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        return text == null ? "" : text.toString().replace('\n', ' ');
    }

    /** A command that cannot be done on this screen. */
    private static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private static String idName(View view) {
        // Ids made at run time (View.generateViewId) name no resource.
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
