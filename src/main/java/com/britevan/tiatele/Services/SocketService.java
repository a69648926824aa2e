/*
 * Keeps one socket connection alive on a dedicated background thread while the service is started,
 * and holds the string identifiers of events that other code exchanges. onStartCommand calls
 * start, which spawns a thread that prepares a Looper, publishes its Handler, opens the connection
 * through initConnection and then loops. onDestroy calls stop, which posts a task onto that same
 * thread to disconnect and quit its Looper. The mActive flag, mTHandler and mThread are shared
 * between the caller's thread and the worker thread. A static helper can also relaunch the app and
 * end the process.
 */
package com.britevan.tiatele.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.app.TiaPerpheralApp;

public class SocketService extends Service {
    /**
     * Created lazily on the worker thread and kept across stop and start, so a restart reconnects
     * the same instance rather than building a new one.
     */
    private SocketConnection mConnection;
    /**
     * Handler bound to the worker thread's Looper. It is volatile because the worker writes it
     * while stop reads it from the thread that calls onDestroy. It stays null until the worker has
     * prepared its Looper.
     */
    private volatile Handler mTHandler;
    /**
     * Worker thread that owns the Looper; a new one is created only when this is null or no longer
     * alive.
     */
    private Thread mThread;

    private volatile boolean mActive; // true while the service has been started


    @Override
    public void onCreate() {


        super.onCreate();

    }
    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * None of these identifiers is read inside this class. The dotted names and the short numeric
     * strings form two separate families of values.
     */
    public static final String MESSAGE_FROM_SERVER = "100111";

    public static final String INTERNET_DISCONNECTED = "com.britevan.rapidresponzcph.Services.internetdisconnected";
    public static final String INTERNET_CONNECTED = "com.britevan.rapidresponzcph.Services.internetconnected";
    public static final String SET_CRITICAL = "com.britevan.rapidresponzcph.Services.setcritical";
    public static final String TASK_REMOVED = "com.britevan.rapidresponzcph.Services.taskremoved";
    public static final String EMERGENCY_ALERT = "com.britevan.rapidresponzcph.Services.emergencyalert";
    public static final String NOTIFICATION_ALERT= "com.britevan.rapidresponzcph.Services.notificationalert";
    public static final String NOTIFICATION_HANGUP= "com.britevan.rapidresponzcph.Services.notificationhangup";
    public static final String NOTIFICATION_WEBHANGUP= "com.britevan.rapidresponzcph.Services.notificationwebhangup";
    public static final String NOTIFICATION_CALLACCEPTED= "com.britevan.rapidresponzcph.Services.notificationcallaccepted";

    public static final String CLOSE_EMERGENCY = "com.britevan.rapidresponzcph.Services.closeemergency";
    public static final String CLOSE_EMERGENCY_ASSIGNED = "com.britevan.rapidresponzcph.Services.closeemergencyassigned";
    public static final String USER_DROPPED_CALL = "com.britevan.rapidresponzcph.Services.calldroppedbyuser";
    public static final String REMOTE_HANGUP = "com.britevan.rapidresponzcph.Services.remotehangup";
    public static final String CLOSE_CALL = "com.britevan.rapidresponzcph.Services.closecall";
    public static final String CALL_ACCEPTED = "com.britevan.rapidresponzcph.Services.callaccepted";
    public static final String CART_FETCHED = "com.britevan.rapidresponzcph.Services.cartfetched";
    public static final String SOCKET_DISCONNECTED = "com.britevan.rapidresponzcph.Services.socketdisconnected";
    public static final String SOCKET_CONNECTED = "com.britevan.rapidresponzcph.Services.socketconnected";
    public static final String NEW_MESSAGE = "com.britevan.rapidresponzcph.Services.newmessage";
    public static final String PRIVATE_MESSAGE = "com.britevan.rapidresponzcph.Services.privatemessage";
    //chat event
    public static final String NEW_CHAT_REQUEST = "10339";
    public static final String CHAT_MESSAGE = "10227";
    public static final String CHAT_MESSAGE_RECEIVE = "10228";
    public static final String CHAT_REQUEST_ACCEPTED = "10226";
    public static final String CHAT_REQUEST_SUCCESS = "10223";
    public static final String CHAT_REQUEST_ALREADY = "10222";
    public static final String CHAT_MESSAGE_SEND = "10225";
    public static final String CHAT_END = "10224";
    public static final String CHAT_ATTENDED = "com.britevan.rapidresponzcph.Services.chatattended";
    public static final String ACCEPT_CHAT= "com.britevan.rapidresponzcph.Services.acceptchat";
    public static final String ACCEPT_CHAT_REJECTED= "com.britevan.rapidresponzcph.Services.acceptchatrejected";
    public static final String CHAT_THREAD= "com.britevan.rapidresponzcph.Services.chatthread";
    public static final String CHAT_REQUEST= "com.britevan.rapidresponzcph.Services.chatrequest";
    public static final String CHAT_TYPING= "10230";
    public static final String CHAT_FROM_OPPONENT = "10231";
    public static final String UPLOAD_IMAGES = "10232";
    public static final String CHAT_CLOSE_RECEIVE = "10229";
    public static final String CHAT_REQUEST_LIST = "10340";
    public static final String CHAT_RECENT = "10338";
    public static final String CLOSE_CHAT = "com.britevan.rapidresponzcph.Services.closechat";
    public static final String CLOSE_CHAT_RECEIVED = "com.britevan.rapidresponzcph.Services.closechatreceived";









    /**
     * Some constants below repeat a value: CARE_POINT_EVENT_REFRESH equals DATA_REFRESHED and
     * CARE_POINT_EVENT_PATIENT_MAPPED equals PATIENT_SEARCH_COMPLETED. Code that matches on the
     * string sees each such pair as one event.
     */
    public static final String DATA_REFRESHED = "100000";
    public static final String CARE_POINT_EVENT_REFRESH = "100000";
    public static final String CALLLOG_EVENT_REFRESH = "300000";
    public static final String EMERGENCY_EVENT_REFRESH = "400000";
    public static final String ALL_EVENT_REFRESH = "500000";
    public static final String APPOINTMENT_EVENT_REFRESH = "200000";
    public static final String PATIENT_SEARCH_COMPLETED = "100001";
    public static final String CARE_POINT_EVENT_PATIENT_MAPPED = "100001";
    public static final String CARE_CART_NOT_AVAILABLE = "100002";
    public static final String CARE_CONTACTS_FETCHED = "100003";
    public static final String CARE_CART_IS_BUSY = "100004";
    public static final String CARE_CART_OUT_OF_FOCUS = "100005";
    public static final String CARE_CART_CHANGE_STATUS = "100006";
    public static final String CARE_CART_OFFLINE = "100007";
    public static final String REJECT_CALL = "100010";
    public static final String MISSCALL_REFRESH = "100113";
    public static final String SHARE_SCREEN_REQUEST = "100112";
    public static final String BAND_WIDTH = "202061";
    public static final String RELEASE_CART_CONTROL = "202010";
    public static final String CART_CONTROL_DETAILS = "202011";

    public static final String REQUEST_CART_ACEESS = "111118";
    public static final String USER_DATA = "111127";
    public static final String NOTIFICATION_ACCEPTED = "122334";
    public static final String CLINICAL_USER_DATA = "120120";


    public static final String GROUP_CALL_USERSLIST = "111111";
    public static final String GROUP_CALL_JOINED_CARTLIST = "111114";

    public static final String GROUP_CALL_INITIATED = "111112";
    public static final String CHANGE_TO_GROUPCALL = "11128";
    public static final String ON_END_GROUP_CALL = "111129";

    public static final String ONLINE_USERS = "111126";
    public static final String GROUP_CALL_PARTICIPANTLIST = "111113";
    public static final String GROUP_CALL_JOINED_USERSLIST = "111115";
    public static final String GROUPCALL_END = "111119";
    public static final String GROUP_CALL_JOINED = "111116";
    public static final String CALL_PARTICIPANTS = "20205";

    public static final String CART_ACCESS_DENIED = "111120";
    public static final String CART_ACCESS_GOT = "111121";
    public static final String CART_ACCESS_GRANTED = "111122";
    public static final String CART_ACCESS_CANCELED = "111123";
    public static final String ACTIVE_OPEN_EVENTS = "com.britevan.rapidresponzcph.Services.activeopenevents";
    public static final String SOCKET_CONNECT_ERROR = "com.britevan.rapidresponzcph.Services.socketConnectError";
    public static final String SOCKET_RECONNECT_ERROR = "com.britevan.rapidresponzcph.Services.socketReConnectError";
    public static final String SOCKET_RECONNECTED = "com.britevan.rapidresponzcph.Services.socketReconnected";
    public static final String ICE_CONNECTED = "com.britevan.rapidresponzcph.Services.iceconnected";
    public static final String ICE_FAILED = "com.britevan.rapidresponzcph.Services.icefailed";
    public static final String ICE_DISCONNECTED = "com.britevan.rapidresponzcph.Services.icedisconnected";










    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Every start request goes through start, which ignores repeats while mActive is already
        // true, so several startService calls give one worker thread.
        start();
        /* do not restart the service if it gets killed */
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super runs first, then stop hands the disconnect to the worker thread; stop returns
        // without waiting for it.
        stop();
    }


    @Override
    public void onLowMemory() {
        // Only logs; no connection or cached state is released under memory pressure.
        Log.e("TiaMD ", "TASK onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // Logs the trim level and passes it on unchanged; nothing is freed here.
        Log.e("TiaMD ", "TASK onTrimMemory " + level);

        super.onTrimMemory(level);
    }


    /* Creates a background thread for the service */
    public void start() {
        Log.d("TiaMD ", "Start Service");
        // While the flag is already true, a second start call does nothing at all.
        if (!mActive) {
            mActive = true;
            // If an earlier worker is still alive, for example because its quit task has not run
            // yet, no second thread is started.
            if (mThread == null || !mThread.isAlive()) {
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The Looper is prepared before the Handler is created, because a
                        // no-argument Handler binds to the current thread's Looper.
                        Looper.prepare();
                        mTHandler = new Handler();
                        // Rechecks the flag after the Handler is published. If stop ran while
                        // mTHandler was still null, it returned early without posting, and this
                        // return is then what ends the thread.
                        if (!mActive) {
                            return;
                        }
                        // Connects on the worker thread, so connect never runs on the main thread;
                        // Looper.loop then blocks until stop's posted task quits it.
                        initConnection();
                        /* listen for messages sent to the service */
                        Looper.loop();
                    }
                });
                mThread.start();
            }
        }
    }
    /**
     * Static, so callers need no service instance; it returns the application context from
     * TiaPerpheralApp.
     */
    public static Context getContext() {
        return TiaPerpheralApp.getAppContext();
    }

    /**
     * Clears mActive first, so a worker that is still starting exits on its own recheck.
     */
    public void stop() {
        Log.d("italysocket", "Stop Service");
        mActive = false;
        // A null Handler means the worker has not reached Looper.prepare yet, so there is nothing
        // to post to.
        if (mTHandler == null) {
            return;
        }
        // The task runs on the worker thread, so disconnect happens on the same thread as connect.
        // Looper.myLooper there is the worker's Looper, and quitting it lets Looper.loop return
        // and the thread end.
        mTHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnection != null)
                    mConnection.disconnect();
                Looper.myLooper().quit();
            }
        });


    }

    private void initConnection() {
        // Creates the connection only once; later starts reuse it.
        if(mConnection == null) {
            mConnection = new SocketConnection();
        }
        // Any exception from connect is printed and not rethrown, so the worker still enters its
        // loop and stop can still end it.
        try {
            mConnection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Schedules a relaunch of the app's launch activity and then ends the process.
     * delayMillis is the delay in milliseconds.
     */
    public static void restartActivity(Context mContext, int delayMillis) {
        // A zero delay becomes 1 ms, so the alarm is always set in the future, e.g. 0 fires 1
        // ms after now.
        if (delayMillis == 0) {
            delayMillis = 1;
        }
        Log.e("", "restarting app " + mContext.getPackageName());
        // Asks the package manager for the app's own launch intent; the PendingIntent wraps it
        // with request code 0.
        Intent mStartActivity = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, and
        // FLAG_IMMUTABLE stops the holder from altering it.
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device. With delayMillis 500, the launch
        // fires at the current time plus 500 ms.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, mPendingIntent);
        // Ends the process with status 2, so the method never returns and the alarm is what brings
        // the app back.
        System.exit(2);
    }

}
