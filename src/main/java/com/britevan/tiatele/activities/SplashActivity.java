/*
 * Launch screen that loads server settings and decides where the app starts. Once a
 * network-available callback arrives (the receiver is registered in onStart), setMasterDatas
 * either fetches resources for the stored app code or shows a country picker whose choice fetches
 * location resources. Both results reach setAppData, which stores the server's endpoints in
 * Session and then shows an update prompt, navigates, or downloads a certificate first, after
 * which downloadReceiver resumes navigation. doNavigation picks the app code, login, organization,
 * dashboard or notification screens from Session state and finishes this activity. The isLoading
 * flag and a single shared progress dialog keep setMasterDatas from starting a second fetch while
 * one is in flight.
 */
package com.britevan.tiatele.activities;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.FirebaseMessagingService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.models.AppData;
import com.britevan.tiatele.models.ChatMessage;
import com.britevan.tiatele.presenters.LoginPresenter;
import com.britevan.tiatele.receivers.NetworkStateReceiver;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.LoginView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements LoginView so LoginPresenter reports back through onSuccessResource,
 * onSuccessLocationResource and onError, and the network listener so connectivity changes drive
 * loading.
 */
public class SplashActivity extends AppCompatActivity implements LoginView, NetworkStateReceiver.NetworkStateReceiverListener {
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    private boolean isUpdateAvailablePrompt=false;
    /**
     * Request code compared in onRequestPermissionsResult; results carrying any other code are
     * ignored there.
     */
    private int reqCode=1;
    LoginPresenter loginPresenter;
    private boolean isLoading=false;
    /**
     * Replaced by showLoading and cleared by hideLoading, so at most one progress dialog is
     * tracked.
     */
    private ProgressDialog mProgressDialog;
    private NetworkStateReceiver networkStateReceiver;

    private ListView listView;
    private ProgressBar progressBar;

    /**
     * Country names from the last country-list response; list positions index into it, so it must
     * be the list handed to countryListAdapter.
     */
    private ArrayList<String> stringArrayList;
    private ArrayAdapter<String> countryListAdapter;

    /**
     * Country picker built once in setUpAdapter and reused: fetchCountryList shows it, while a
     * list tap or a fetch failure dismisses it.
     */
    private Dialog dialog;
    private View dialogView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loginPresenter=new LoginPresenter(this);

        Session.setIsCalling(false);
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        networkStateReceiver = new NetworkStateReceiver();
        // The dialog must exist before any network callback can reach fetchCountryList, which uses
        // progressBar and listView.
        setUpAdapter();
        Session.setIsCalling(false);
    }


    /**
     * Inflates the country list layout into a non-cancelable dialog and wires its list so a tap
     * closes the dialog and requests resources for the chosen country.
     */
    private void setUpAdapter() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_country_list, null);
        progressBar= dialogView.findViewById(R.id.progressBar);
        listView= dialogView.findViewById(R.id.listView);

        dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        // Clears the window's default background so only the inflated layout's own background
        // shows.
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // The user cannot back out, so the dialog leaves only through a list tap or a fetch
        // failure.
        dialog.setCancelable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (dialog!=null)
                {
                    // dismiss() keeps the dialog instance so fetchCountryList can show it again.
                    if (dialog.isShowing()) dialog.dismiss();

                }
                // Position i indexes stringArrayList, the same list backing the adapter set in
                // fetchCountryList.
                callLocationAPI(stringArrayList.get(i));
            }
        });
    }

    /**
     * Sends the chosen country with version, app name, platform and environment; the presenter
     * answers through onSuccessLocationResource or onError, and both dismiss the progress dialog
     * shown here.
     */
    private void callLocationAPI(String location) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("version", Utils.getVersionName(this));
        hashMap.put("app_name", "TIATELEANDROID");
        hashMap.put("type", "android");
        hashMap.put("country", location);
        hashMap.put("environment", "production");
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        loginPresenter.fetchLocationResources(hashMap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (reqCode==requestCode)
        {
            for (int i=0; i<permissions.length;i++)
            {
                // A single denial stops loading, and the screen stays where it is.
                if (grantResults[i]==PackageManager.PERMISSION_DENIED)
                {
                    return;
                }

            }

            if (!TextUtils.isEmpty(Session.getAppCode()))
            {
                showLoading(this, getResources().getString(R.string.msg_please_wait));
                loginPresenter.fetchResources(Session.getAppCode(),Utils.getVersionName(this));
            }
            else
            {
                fetchCountryList();
            }

        }
    }

    /**
     * Entry point of loading, reached from networkAvailable. With an app code stored,
     * fetchResources answers through onSuccessResource; without one, the country picker is shown.
     */
    private void setMasterDatas() {

        Log.d("italysocket","setMasterDatas appcode: "+Session.getAppCode()+"/"+Session.getCountryCode());

        // isLoading is cleared only when a fetch fails, so repeated network-available
        // callbacks start loading at most once at a time.
        if (Utils.askForPermissions(this) && !isLoading)
        {
            isLoading=true;
            if (!TextUtils.isEmpty(Session.getAppCode()))
            {
                showLoading(this, getResources().getString(R.string.msg_please_wait));
                loginPresenter.fetchResources(Session.getAppCode(),Utils.getVersionName(this));
            }
            else
            {
                fetchCountryList();
            }


        }

    }

    /**
     * Shows the picker with its spinner before the request so progress appears inside the dialog;
     * the list is filled on success.
     */
    private void fetchCountryList() {

        if (dialog!=null) dialog.show();
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("app_name","TIATELEANDROID");
        hashMap.put("type","android");
        hashMap.put("environment","production");

        // Calls the resource DataManager directly instead of going through loginPresenter, so
        // results arrive in this anonymous callback rather than in the LoginView methods.
        DataManager.getResourceDataManager().fetchResourceCountryList(hashMap, new RetrofitCallback<AppData>() {
            @Override
            public void onSuccess(AppData response) {
                stringArrayList=response.getCountryList();
                progressBar.setVisibility(View.GONE);

                // A null list closes the dialog with a toast, and the next network callback retries.
                if (stringArrayList!=null)
                {
                    countryListAdapter=new ArrayAdapter<>(SplashActivity.this, android.R.layout.simple_list_item_1,
                            stringArrayList);
                    listView.setAdapter(countryListAdapter);
                }
                else
                {
                    if (dialog!=null && dialog.isShowing()) dialog.dismiss();
                    isLoading=false;
                    showToast("NO COUNTRY FOUND");
                }
            }

            @Override
            public void onError(String errorMessage) {
                // hideLoading dismisses any progress dialog left from an earlier request; the
                // picker's own spinner is hidden on the next line.
                hideLoading();
                progressBar.setVisibility(View.GONE);
                if (dialog!=null && dialog.isShowing()) dialog.dismiss();
                isLoading=false;
                showToast(errorMessage);
            }
        });
    }


    @Override
    public void onSuccessLocationResource(AppData appData) {

        Log.d("italysocket","onSuccessLocationResource: "+new Gson().toJson(appData));

        hideLoading();
        setAppData(appData,false);


    }





    @Override
    protected void onStart() {
        super.onStart();
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The network receiver registered in onStart is removed here; downloadReceiver stays until
        // onDestroy. Unregistering one that is not registered throws IllegalArgumentException,
        // which is caught.
        hideLoading();

        try {
            networkStateReceiver.removeListener(this);
            this.unregisterReceiver(networkStateReceiver);
        }catch (Exception e)
        {}

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(downloadReceiver);
            Log.d("italysocket","onDestroy : unregisterReceiver");
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccessResource(AppData appData,boolean isUpdated) {
        hideLoading();
        setAppData(appData,isUpdated);
    }

    /**
     * Stores the response in Session, then reads back the certificate path just stored. No path,
     * or a path whose file already exists locally, leads to navigation or the update prompt.
     * Otherwise the certificate is downloaded and downloadReceiver calls doNavigation when it
     * completes, so that path does not consult isUpdated.
     */
    private void setAppData(AppData appData, boolean isUpdated) {
        Log.d("italysocket","setAppData: "+new Gson().toJson(appData));
        storeAppData(appData);


        Log.d("italysocket","APPCODE DATA: "+(appData!=null?new Gson().toJson(appData):""));
        Log.d("italysocket","APPCODE TURN: "+Session.getTurnUrl()+"/"+Session.getTurnUName());

        if (TextUtils.isEmpty(Session.getCertificatePath()))
        {
            if (isUpdated)
            {
                showUpdateAvailablePrompt();
            }
            else
            {
                doNavigation();
            }
        }
        else
        {
            if (loginPresenter.isCertificateExistsOnLocal(Session.getCertificatePath()))
            {
                if (isUpdated)
                {
                    showUpdateAvailablePrompt();
                }
                else
                {
                    doNavigation();
                }
            }
            else
            {
                loginPresenter.downloadCertificate(Session.getCertificatePath());
            }
        }
    }

    /**
     * Stores in Session the endpoints, TURN credentials and flags that the server named for the
     * app code; AppCodeActivity stores through it too.
     */
    static void storeAppData(AppData appData) {
        Session.setBaseUrl(appData.getBaseUrl());
        Session.setNodeUrl(appData.getBaseUrlNode());
        Session.setSocketUrl(appData.getSocketUrl());
        Session.setTurnUrl(appData.getTurnUrl());
        Session.setTurnPass(appData.getTurnPassword());
        Session.setTurnUName(appData.getTurnUsereName());
        Session.setCertificatePath(appData.getCertificatePath());
        Session.setProjectType(appData.getProjectType());
        Session.setJitsiUrl(appData.getApiGroupCallURL());

        // An empty or missing status leaves the stored group-call flag unchanged; any value other
        // than exactly "true" turns it off.
        if (!TextUtils.isEmpty(appData.getGroupCallStatus()))
        {
            Session.setIsGroupCallEnabled(appData.getGroupCallStatus().contentEquals("true"));
        }
    }

    @Override
    public void onError(String errorMessage) {
        showToast(errorMessage);
        hideLoading();
        isLoading=false;
    }

    /**
     * Picks the next screen from Session. With no app code it opens AppCodeActivity. Otherwise the
     * data manager and socket are set up first; then no session id opens login, no organization
     * opens the organization list, and a full session opens the dashboard, or for a notification
     * launch the dashboard with a chat screen on top. finish() runs after every branch, so this
     * activity never stays behind.
     */
    private void doNavigation() {
        if (TextUtils.isEmpty(Session.getAppCode()))
        {
            gotoFreshActivity(AppCodeActivity.class);
        }
        else
        {
            DataManager.getDataManager();
            DataManager.init();
            // A running intent service held by the app is stopped before setSocketConnection is
            // called.
            if (TiaPerpheralApp.intentService!=null)
            {
                stopService(TiaPerpheralApp.intentService);
            }

            TiaPerpheralApp.getInstance().setSocketConnection();
            if (Session.getSessionId().isEmpty())
            {
                gotoFreshActivity(LoginActivity.class);
            }
            else {
                if (Session.getOrganizationId().isEmpty())
                {
                    gotoFreshActivity(OrganizationListActivity.class);
                }
                else {
                    Log.d("italysocket","from notification --");
                    // from_notification_data marks a launch from a push notification; its value
                    // selects ChatActivity for a chat message and ChatMainActivity for anything
                    // else.
                    if(getIntent().hasExtra("from_notification_data"))
                    {
                        Log.d("italysocket","from notification : doNavigation: ");
                        Intent intent1 =new Intent(TiaPerpheralApp.appContext, DashBoardPatientActivity.class);
                        Intent intent2;
                        if (getIntent().getStringExtra("from_notification_data").contentEquals(FirebaseMessagingService.CHAT_MESSAGE))
                        {
                            intent2 =new Intent(TiaPerpheralApp.appContext, ChatActivity.class);
                            ChatMessage chatMessage= getIntent().getParcelableExtra("chatMessage");
                            intent2.putExtra("chatMessage",chatMessage);
                            intent2.putExtra("fromChatMessage",true);
                        }
                        else
                        {
                            intent2 =new Intent(TiaPerpheralApp.appContext, ChatMainActivity.class);
                        }
                        intent2.putExtra("from_notification_data",getIntent().getStringExtra("from_notification_data"));
                        // startActivities puts the last intent on top, so the dashboard sits
                        // beneath the chat screen and Back returns to it.
                        Intent[] intents = new Intent[2];
                        intents[0] = intent1;
                        intents[1] = intent2;
                        startActivities(intents);
                    }
                    else {
                        Intent mainIntent = new Intent(this, DashBoardPatientActivity.class);
                        // CLEAR_TOP closes any activities above an existing dashboard instance in
                        // the task instead of stacking another copy.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                    }
                }
            }
        }
        finish();
    }

    /**
     * Blocking dialog: OK opens the store listing for this package and closes the dialog while
     * this activity stays open; Cancel finishes the activity without navigating.
     */
    private void showUpdateAvailablePrompt() {
        View views = LayoutInflater.from(this).inflate(R.layout.confirmation_screen, null);
        Button btn_ok = views.findViewById(R.id.btnOk);
        Button btn_cancel = views.findViewById(R.id.btnCancel);
        TextView txtHead=views.findViewById(R.id.txtHead);
        TextView txtHeadData=views.findViewById(R.id.txtHeadData);
        txtHeadData.setText(getResources().getString(R.string.app_name));
        txtHead.setText(getResources().getString(R.string.update_available));
        isUpdateAvailablePrompt=true;
        Dialog alertDialog = new Dialog(this);
        alertDialog.setContentView(views);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.setCancelable(false);
        alertDialog.show();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = getPackageName();
                try {
                    // The market scheme needs a store app; without one, ActivityNotFoundException
                    // falls back to the store's web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                alertDialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isUpdateAvailablePrompt=false;
                alertDialog.dismiss();
                finish();
            }
        });
    }


    @Override
    public void networkAvailable() {
        Log.d("italysocket","networkAvailable: ");
        setMasterDatas();

    }

    @Override
    public void networkUnavailable() {

        showToast(getResources().getString(R.string.error_no_internet_connection));
        Log.d("italysocket","networkUnavailable: ");
    }

    /**
     * Does nothing when no dialog is showing, so callers can call it unconditionally.
     */
    public void hideLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    public void showLoading(Context context, String message) {
        // Any current dialog is dismissed first, so only one progress dialog is tracked at a time.
        hideLoading();
        mProgressDialog = Utils.showLoadingDialog(context, message);
    }


    /**
     * Starts the target with NEW_TASK and CLEAR_TOP but does not finish this activity;
     * doNavigation calls finish() afterwards.
     */
    protected void gotoFreshActivity(Class registerClass) {

        Intent intent = new Intent(this, registerClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    // Continues navigation once the certificate download finishes
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            String action = intent.getAction();
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            // Navigation runs here without re-checking the certificate file or the update flag.
            doNavigation();
        }
    };
}
