/*
 * Gives every screen shared behaviour that subclasses call after setContentView.
 * setNavigationDrawer wraps the layout already set in a drawer, setToolBar wires the back icon,
 * and initConnectionStatusViews with registerReceiver keeps a status bar in step with the socket
 * and the network. Waiting states share one progress dialog: showLoading replaces any open one,
 * and hideLoading, onError and onLogOutSuccess close it. Log-out from the drawer, and the
 * session-expired dialog, both end in endSession, which clears the session and restarts at
 * LoginActivity. Pickers start activities or permission requests with fixed request codes (9
 * camera, 10 plus an offset for files, 11 overlay permission), and subclasses read the answers in
 * onActivityResult and requestPermissionResult.
 */
package com.britevan.tiatele.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.presenters.LoginPresenter;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.LoginView;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Common base of the app's screens: toolbar, drawer menu, connection status, progress dialog,
 * toasts, date and time pickers, camera and file pickers, and log-out (it is a LoginView, so
 * LoginPresenter.logOut answers here).
 * Nothing here needs a Context before onCreate, so DataManager can be built with new.
 */
public class BaseActivity extends AppCompatActivity implements LoginView {

    /**
     * "file:" URI string of the photo that the camera writes for request code 9.
     */
    public String mCurrentPhotoPath;

    /**
     * Null until showLoading runs, and null again after hideLoading dismisses a dialog that was
     * showing.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Null until setNavigationDrawer runs, which also uses it to detect that it has already run;
     * onDrawerItemSelected can rely on it because only that method registers the listener.
     */
    private DrawerLayout drawerLayout;
    /**
     * Null unless initConnectionStatusViews found the view; while null, updateConnectionStatus
     * does nothing.
     */
    private TextView txtConnectionStatus;

    /**
     * One receiver instance per activity, so registerReceiver and unRegisterConnectionReceiver
     * refer to the same object. Every matching broadcast just redraws the status from the current
     * state, whatever its action.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateConnectionStatus();
        }
    };

    public void setToolBar(String title) {
        setToolBar();
        // The title view is optional in a layout; without it the title is skipped.
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        if (toolbarTitle != null) toolbarTitle.setText(title);
    }

    /**
     * The back icon stays as the layout has it; screens show it with setBackNavigation or by
     * hand, and it always goes back.
     */
    public void setToolBar() {
        View imgNavBack = findViewById(R.id.imgNavBack);
        if (imgNavBack != null) imgNavBack.setOnClickListener(v -> onBackPressed());
    }

    public void setBackNavigation() {
        View imgNavBack = findViewById(R.id.imgNavBack);
        if (imgNavBack != null) {
            imgNavBack.setVisibility(View.VISIBLE);
            imgNavBack.setOnClickListener(v -> onBackPressed());
        }
    }

    /**
     * Puts the content view in a DrawerLayout beside a menu (res/menu/drawer_menu.xml), opened
     * from the toolbar's navigation button.
     */
    public void setNavigationDrawer() {
        // A second call would wrap the drawer inside another drawer, so it returns once
        // drawerLayout exists.
        if (drawerLayout != null) return;
        ViewGroup contentParent = findViewById(android.R.id.content);
        // Precondition: setContentView has already run, because the activity's layout is taken as
        // the first child of the content frame and moved into the drawer.
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        drawerLayout = new DrawerLayout(this);
        // The layout goes in first at full size; the NavigationView added next with START gravity
        // becomes the sliding panel.
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        NavigationView navigationView = new NavigationView(this);
        navigationView.inflateMenu(R.menu.drawer_menu);
        navigationView.setNavigationItemSelectedListener(this::onDrawerItemSelected);
        drawerLayout.addView(navigationView, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
        // The drawer is put back into the content frame, so findViewById still finds the toolbar
        // and other views inside the moved layout.
        contentParent.addView(drawerLayout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            DrawerArrowDrawable menuIcon = new DrawerArrowDrawable(this);
            menuIcon.setColor(ContextCompat.getColor(this, R.color.white));
            toolbar.setNavigationIcon(menuIcon);
            toolbar.setNavigationContentDescription(R.string.drawer_open_menu);
            // This replaces any navigation icon and click handler the Toolbar already had.
            toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        }
    }

    private boolean onDrawerItemSelected(@NonNull MenuItem item) {
        // Closed first, so the drawer is not left open on this screen when another one opens or
        // while log-out waits on the server.
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.drawer_home) {
            goToHomeActivity();
        } else if (id == R.id.drawer_logout) {
            // The dialog stays up until LoginPresenter answers through onLogOutSuccess or onError.
            showLoading(this, getResources().getString(R.string.msg_please_wait));
            new LoginPresenter(this).logOut();
        } else {
            // Ids with no entry in drawerTarget give null and do nothing. Choosing the screen
            // already shown is ignored, so it is not stacked a second time.
            Class<?> target = drawerTarget(id);
            // The stroke history lists the details saved in the session's encounter.
            if (target != null && target != getClass()) startActivity(new Intent(this, target)
                    .putExtra("encounter_id", Session.getEncounterId()));
        }
        // true marks the item as handled in every branch.
        return true;
    }

    /**
     * Compares the id with each drawer entry in turn. Home and log-out are handled before this is
     * called, and they return null like any unknown id.
     */
    private Class<?> drawerTarget(int id) {
        if (id == R.id.drawer_dashboard) return DashBoardPatientActivity.class;
        if (id == R.id.drawer_patient_list) return PatientSelectionActivity.class;
        if (id == R.id.drawer_emergency_call) return EmergencyActivity.class;
        if (id == R.id.drawer_physician_directory) return DoctorsListActivity.class;
        if (id == R.id.drawer_clinical_users) return ClinicalUsersActivity.class;
        if (id == R.id.drawer_chat) return ChatMainActivity.class;
        if (id == R.id.drawer_conference_call) return VideoCallParticipantsActivityNew.class;
        if (id == R.id.drawer_cart_list) return CartActivity.class;
        if (id == R.id.drawer_concern) return ConcernActivity.class;
        if (id == R.id.drawer_manual_registration) return ManualRegistrationActivity.class;
        if (id == R.id.drawer_qr_registration) return QrCodeScannerActivity.class;
        if (id == R.id.drawer_appointments) return AppointmentListActivity.class;
        if (id == R.id.drawer_patient_records) return PatientRecordsActivity.class;
        if (id == R.id.drawer_upload) return UploadActivity.class;
        if (id == R.id.drawer_card_reader) return ThaiCardReaderActivity.class;
        if (id == R.id.drawer_stroke_scale) return StrokeScaleDetailsActivity.class;
        if (id == R.id.drawer_stroke_history) return StrokeDetailHistoryActivity.class;
        if (id == R.id.drawer_viral_screening) return CovidSymptomsActivity.class;
        if (id == R.id.drawer_pain_scale) return PainScaleActivity.class;
        if (id == R.id.drawer_problem_list) return PreviewProblemsActivity.class;
        if (id == R.id.drawer_settings) return SettingsActivity.class;
        if (id == R.id.drawer_home_configuration) return HomeConfigurationActivity.class;
        return null;
    }

    /**
     * Opens the home screen chosen in HomeConfigurationActivity: "1" patient list, "2" (the
     * default) emergency call, "3" physician directory.
     */
    public void goToHomeActivity() {
        // Example: a stored "3" opens DoctorsListActivity, while "2" or any value other than "1"
        // and "3" falls through to EmergencyActivity.
        switch (Session.getHomeScreen()) {
            case "1":
                gotoFreshActivity(PatientSelectionActivity.class);
                break;
            case "3":
                gotoFreshActivity(DoctorsListActivity.class);
                break;
            default:
                gotoFreshActivity(EmergencyActivity.class);
                break;
        }
        // gotoFreshActivity does not finish the caller, so this screen closes itself here.
        finish();
    }

    public void initConnectionStatusViews() {
        // Call this after setContentView. A layout without the view leaves the status bar off.
        txtConnectionStatus = findViewById(R.id.txt_connection_status);
        updateConnectionStatus();
    }

    private void updateConnectionStatus() {
        if (txtConnectionStatus == null) return;
        // The bar is shown in every state; only its text and colour change.
        txtConnectionStatus.setVisibility(View.VISIBLE);
        if (SocketConnection.isConnected()) {
            txtConnectionStatus.setText(R.string.connection_status_connected);
            txtConnectionStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.green_chat));
        } else {
            // When not connected there are two cases: if the network is up, the socket itself is
            // down and the disconnected text shows; if the network is down, the no-internet text
            // shows. Both use red.
            txtConnectionStatus.setText(Utils.isNetworkOnline(this) ? R.string.connection_status_disconnected : R.string.error_no_internet_connection);
            txtConnectionStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.red_Chat));
        }
    }

    /**
     * Keeps the connection status current while registered: socket events and network changes.
     */
    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(SocketService.SOCKET_CONNECTED);
        filter.addAction(SocketService.SOCKET_DISCONNECTED);
        filter.addAction(SocketService.SOCKET_RECONNECTED);
        filter.addAction(SocketService.SOCKET_CONNECT_ERROR);
        filter.addAction(SocketService.SOCKET_RECONNECT_ERROR);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered as not exported. It must be paired with unRegisterConnectionReceiver on the
        // same context.
        ContextCompat.registerReceiver(context, connectionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Redraws at once, because no broadcast may arrive until the state next changes.
        updateConnectionStatus();
    }

    public void unRegisterConnectionReceiver(Context context) {
        try {
            // Catching IllegalArgumentException lets this run safely when registerReceiver never
            // ran or the receiver was already unregistered.
            context.unregisterReceiver(connectionReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered.
        }
    }

    /**
     * Same as BaseFragment.isSocketConnection: true only when connected, else starts connecting.
     */
    public boolean checkSocketConnection() {
        if (!SocketConnection.isConnected()) {
            // This only starts the attempt. The result is false even if the connection then
            // succeeds, so the caller has to try its action again later.
            SocketConnection.connect();
            return false;
        }
        return true;
    }

    /**
     * Calls show their window over other apps. Without that permission its settings screen is
     * opened for result and false is returned; the caller goes on in onActivityResult.
     */
    public boolean checkPermission() {
        // Below Android 6 the overlay permission is granted at install, so the check is skipped
        // there and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // The package: URI opens this app's own overlay settings page, answered with request
            // code 11.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 11);
            return false;
        }
        return true;
    }

    public void hideLoading() {
        // A dialog that is no longer showing stays referenced; showLoading replaces it anyway.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void showLoading(Context context, String message) {
        // Closing any earlier dialog first keeps a single dialog open even when calls overlap.
        hideLoading();
        mProgressDialog = Utils.showLoadingDialog(context, message);
    }

    public void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * The caller finishes this activity itself when it should go.
     */
    protected void gotoFreshActivity(Class registerClass) {
        // With CLEAR_TOP, if the target already runs in the task, the screens above it are closed
        // and it comes to the front.
        Intent intent = new Intent(this, registerClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void replaceFragment(int container, Fragment selectedFragment, String tag, boolean isAddToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever the container held. The tag names both the fragment and the
        // back-stack entry, so either can be looked up by it.
        fragmentTransaction.replace(container, selectedFragment, tag);
        if (isAddToBackStack)
            fragmentTransaction.addToBackStack(tag);
        // commit is scheduled rather than run at once, and it throws IllegalStateException if
        // called after the activity state is saved.
        fragmentTransaction.commit();
    }

    @Override
    public void onError(String errorMsg) {
        // Error path of the log-out request; it also closes the dialog opened in
        // onDrawerItemSelected.
        hideLoading();
        showToast(errorMsg);
    }

    @Override
    public void onLogOutSuccess(String logOutStatus) {
        hideLoading();
        // The server's status text is not shown; success always ends the session.
        endSession();
    }

    /**
     * The server refused the session (code "401"): the user has to sign in again.
     */
    public void showForceLogout() {
        // The dialog cannot be cancelled, so back and outside taps don't dismiss it. OK is the
        // only way out, and it always signs out.
        new AlertDialog.Builder(this)
                .setMessage(R.string.session_expired_sign_in_again)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    endSession();
                })
                .show();
    }

    /**
     * Forgets the signed-in session, stops the socket and leaves every screen for LoginActivity.
     */
    private void endSession() {
        // The session is cleared before the login screen starts, so that screen opens with no
        // signed-in user.
        Session.clearSession();
        Session.setOrganizationId("");
        // The service is stopped only if the app has set it.
        if (TiaPerpheralApp.intentService != null) {
            stopService(TiaPerpheralApp.intentService);
        }
        gotoFreshActivity(LoginActivity.class);
        // finishAffinity closes this screen and those below it in the task, so back from the login
        // screen does not return into the app.
        finishAffinity();
    }

    /**
     * futureOnly allows today onwards, pastOnly up to today. Without a listener the date is
     * written into the view (an EditText) as "MMM-dd-yyyy".
     */
    public void showDatePickerDialog(View view, boolean futureOnly, boolean pastOnly, DatePickerDialog.OnDateSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based on both sides, so month goes into set unchanged. When a
        // listener is given, view is not used at all.
        DatePickerDialog.OnDateSetListener onDateSet = listener != null ? listener : (datePicker, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            // set keeps the current time of day and changes only the date fields, which the
            // pattern ignores.
            picked.set(year, month, dayOfMonth);
            ((EditText) view).setText(new SimpleDateFormat("MMM-dd-yyyy", Locale.getDefault()).format(picked.getTime()));
        };
        DatePickerDialog dialog = new DatePickerDialog(this, onDateSet, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Both limits are the current instant, so passing futureOnly and pastOnly together allows
        // only today.
        if (futureOnly) dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        if (pastOnly) dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dialog.show();
    }

    /**
     * Writes the picked time into the view (a TextView) in the given pattern, e.g. "hh:mm a".
     */
    public void showTimePicker(View view, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // false shows a 12-hour clock.
        new TimePickerDialog(this, (timePicker, hourOfDay, minute) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
            // Only hour and minute are set, so the date stays today. Example: picking 14:05 with
            // "hh:mm a" writes "02:05 PM"; the AM/PM text follows the default locale.
            picked.set(Calendar.MINUTE, minute);
            ((TextView) view).setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(picked.getTime()));
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    }

    /**
     * Camera or files, each asking for its permission first (request code 9 or 10, answered
     * through requestPermissionResult).
     */
    public void getChooserDialog() {
        // Item 0 is the camera and item 1 is files; the files choice always opens the document
        // picker, not the image-only one.
        String[] choices = {getString(R.string.chooser_camera), getString(R.string.chooser_files)};
        new AlertDialog.Builder(this)
                .setItems(choices, (dialog, which) -> {
                    if (which == 0) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                            cameraChooserIntent();
                        else
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 9);
                    } else {
                        // From Android 13, READ_EXTERNAL_STORAGE is no longer granted, so the
                        // check is skipped there. The picker opens directly because
                        // ACTION_GET_CONTENT needs no storage permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            galleryChooserIntent(true);
                        else
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
                    }
                })
                .show();
    }

    /**
     * Opens the camera for result 9; the photo goes to a new file named by mCurrentPhotoPath. A
     * running call is told that the camera is taken ("10232").
     */
    public void cameraChooserIntent() {
        File image;
        try {
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // createTempFile puts a random number between the prefix and suffix and creates the
            // empty file, so each photo gets a new name. The app-specific Pictures directory needs
            // no storage permission.
            image = File.createTempFile("IMG_" + Utils.getDate() + "_", ".jpg", storageDir);
        } catch (IOException e) {
            // On failure the camera is not opened, and mCurrentPhotoPath keeps its previous value.
            showToast(e.getMessage());
            return;
        }
        // Set before launch because the camera returns no path; onActivityResult for code 9 reads
        // the file from here.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        Intent cameraOpened = new Intent(SocketService.UPLOAD_IMAGES);
        // Limited to this package, so only the app's own receivers get the notice.
        cameraOpened.setPackage(getPackageName());
        cameraOpened.putExtra("isCameraOpened", true);
        sendBroadcast(cameraOpened);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match the FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image));
        // Lets the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 9);
    }

    /**
     * Picks an image (documents false) or a PDF, JPEG or PNG file (documents true); result 10.
     */
    public void galleryChooserIntent(boolean documents) {
        // Offset 0 gives request code 10.
        galleryChooserIntent(documents, 0);
    }

    /**
     * As galleryChooserIntent(documents), answered with request code 10 + offset.
     */
    public void galleryChooserIntent(boolean documents, int offset) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (documents) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "image/jpeg", "image/png"});
        } else {
            intent.setType("image/*");
        }
        // Example: offset 2 gives request code 12, so one screen can tell two pickers apart in
        // onActivityResult.
        startActivityForResult(intent, 10 + offset);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every answer is forwarded to the hook, including codes 9 and 10 from getChooserDialog.
        requestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Permission answers, for screens that wait on one. The default does nothing.
     */
    protected void requestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
