/*
 * Lets the user pick a reading position on a front or back body image, then opens
 * EkoDeviceActivity for that position. If a peripheral is already connected and stored in the app
 * singleton, it opens directly; otherwise a dialog lists devices found by an EDLibCore scan, and
 * tapping one connects and, on success, stores it and opens the device screen. The tapped label is
 * kept in selectedPos, and the scan callback and dialog adapter share mArrayDevices. Recordings
 * come back through onActivityResult (request 1, result 2) into a list with play and delete
 * controls. On emulator builds a dummy peripheral stands in for real hardware.
 */
package com.britevan.tiatele.eko.activities;

import static com.britevan.tiatele.eko.GlobalConstants.BUNDLE_PARAMS;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorsazo.library.EDBLEDevice;
import com.dorsazo.library.EDBLEDeviceType;
import com.dorsazo.library.EDLibCore;
import com.dorsazo.library.EDPeripheral;
import com.dorsazo.library.interfaces.EDPeripheralConnectListener;
import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.eko.adapters.AvailableDeviceAdapter;
import com.britevan.tiatele.eko.adapters.PatientRecordedDataAdapter;
import com.britevan.tiatele.eko.adapters.ReadPositionsAdapter;
import com.britevan.tiatele.eko.adapters.ViewPagerAdapter;
import com.britevan.tiatele.eko.model.PatientEkoRecord;
import com.britevan.tiatele.eko.utils.Dialoger;
import com.britevan.tiatele.eko.utils.OnClickListenerWithParams;
import com.britevan.tiatele.presenters.VitalsPresenter;
import com.britevan.tiatele.views.VitalsView;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class EkoHomeActivity extends BaseActivity implements View.OnClickListener, EDPeripheralConnectListener, VitalsView {

    private static final String TAG = "MainFragment";
    /**
     * Set when a position is tapped with no connected device; onResume then clears the device list
     * on each return.
     */
    private boolean mUserStartedScan;
    private BluetoothAdapter bluetoothAdapter;
    private VitalsPresenter vitalsPresenter;
    /**
     * Assigned only when a scan result lands in an empty device list, so it holds the first device
     * found by that scan.
     */
    private EDBLEDevice edPeripheral;
    /**
     * Backing list for the dialog adapter; copy-on-write gives each iteration a fixed snapshot
     * even if the scan callback adds meanwhile. onStart swaps in a new instance and hands it to
     * the adapter.
     */
    private CopyOnWriteArrayList<EDBLEDevice> mArrayDevices = new CopyOnWriteArrayList<>();
    private RecyclerView recyclerViewDevices;
    private AvailableDeviceAdapter mAdapterAvailableDevice;
    private boolean isScanning=false;
    private ProgressBar progressBar;
    private Dialog dialog;
    private RecyclerView recylerViewItems;
    /**
     * Labels for page 0 (front image); readPositions2 holds those for page 1 (back image).
     */
    private String[] readPositions1;
    private String[] readPositions2;
    private ReadPositionsAdapter readPositionsAdapter;
    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    private RecyclerView recylerViewReadings;
    private PatientRecordedDataAdapter recordedDataAdapter;
    private ArrayList<PatientEkoRecord> patientEkoRecordsArray;
    private ImageView imgArrow;
    private MaterialButton btnFinish;
    private TextView txtNoRecords;
    private MediaPlayer mediaPlayer;
    /**
     * Label of the last tapped position, sent as the "position" extra; stays empty until a
     * position is tapped.
     */
    private String selectedPos="";

    /**
     * Called by the device adapter with the tapped device under BUNDLE_PARAMS; it closes the
     * dialog first and ignores taps while a connection is already in progress.
     */
    OnClickListenerWithParams onClickListenerWithParams = bundle -> {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

        }

        if (EDLibCore.getInstance(this).isConnectingToDevice()) {
            Log.d(TAG, "EDLibCore reports isConnectingToDevice");
            return;
        }
        // A bundle without the key yields null, which connectToDevice passes through.
        EDBLEDevice deviceToConnect = (EDBLEDevice) bundle.getSerializable(BUNDLE_PARAMS);
        connectToDevice(deviceToConnect);

    };
    /**
     * Maps the tapped row index to a label from the array of the page now shown; for example, page
     * 1 and row 2 give readPositions2[2].
     */
    public ReadPositionsAdapter.ReadPositionListener onReadPostionTapped = new ReadPositionsAdapter.ReadPositionListener() {
        @Override
        public void onPositionTapped(int position) {

            if(viewPager.getCurrentItem()==0){
                selectedPos=readPositions1[position];

            }else {
                selectedPos=readPositions2[position];

            }
            // With a live connection and a stored peripheral no scan is needed; request code 1
            // routes the recording back to onActivityResult.
            if( EDLibCore.getInstance(EkoHomeActivity.this).isConnectedToDevice() && TiaPerpheralApp.getInstance().getEkoDevice()!=null) {
                startActivityForResult(new Intent(EkoHomeActivity.this, EkoDeviceActivity.class)
                        .putExtra(BUNDLE_PARAMS, TiaPerpheralApp.getInstance().getEkoDevice())
                        .putExtra("position",selectedPos), 1);
            }else {
                // Shows the device dialog and spinner; the scan starts only if the library reports
                // ready, otherwise the dialog stays empty with the spinner running.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                mUserStartedScan = true;
                isScanning=true;
                progressBar.setVisibility(View.VISIBLE);
                if(EDLibCore.getInstance(EkoHomeActivity.this).isReady())
                startScanning();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setToolBar(getResources().getString(R.string.add_new_betch));
        setNavigationDrawer();
        vitalsPresenter = new VitalsPresenter(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initViews();
        initControls();
        setDialog();
    }

    private void setDialog() {
        // The dialog is built once; its adapter receives the mArrayDevices instance that exists at
        // this point.
        View view = LayoutInflater.from(EkoHomeActivity.this).inflate(R.layout.dialog_eko_devices_list, null);
        dialog = new Dialog(EkoHomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerViewDevices = view.findViewById(R.id.recyclerViewDevices);
        recyclerViewDevices.setHasFixedSize(true);
        recyclerViewDevices.setLayoutManager(new LinearLayoutManager(this));
        mAdapterAvailableDevice = new AvailableDeviceAdapter(mArrayDevices, onClickListenerWithParams);
        recyclerViewDevices.setAdapter(mAdapterAvailableDevice);
    }

    private void initViews() {
        txtNoRecords=findViewById(R.id.txtNoRecords);
        btnFinish=findViewById(R.id.btnFinish);
        viewPager = findViewById(R.id.viewPager);
        imgArrow = findViewById(R.id.imgArrow);
        recylerViewItems = findViewById(R.id.recylerViewItems);
        recylerViewItems.setHasFixedSize(true);
        recylerViewItems.setLayoutManager(new LinearLayoutManager(EkoHomeActivity.this));
        recylerViewReadings = findViewById(R.id.recylerViewReadings);
        recylerViewReadings.setHasFixedSize(true);
        recylerViewReadings.setLayoutManager(new LinearLayoutManager(EkoHomeActivity.this));
    }

    private void initControls() {
        // The recordings list starts empty and the position list starts on the front-image labels.
        patientEkoRecordsArray = new ArrayList<>();
        readPositions1 = getResources().getStringArray(R.array.read_marks1);
        readPositions2 = getResources().getStringArray(R.array.read_marks2);
        readPositionsAdapter = new ReadPositionsAdapter(this, readPositions1, onReadPostionTapped);
        recylerViewItems.setAdapter(readPositionsAdapter);
        int[] arrayImages = new int[]{R.drawable.anterior_view, R.drawable.posetriorview};
        viewPagerAdapter = new ViewPagerAdapter(this, arrayImages);
        viewPager.setAdapter(viewPagerAdapter);
        // The arrow jumps straight to the back image.
        imgArrow.setOnClickListener(view -> viewPager.setCurrentItem(1));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Fires repeatedly while scrolling with the index of the leftmost visible page, so
                // the labels and arrow follow whichever page sits at the left edge.
                if (i == 0) {
                    readPositionsAdapter.update(readPositions1);
                    imgArrow.setVisibility(View.VISIBLE);
                } else {
                    readPositionsAdapter.update(readPositions2);
                    imgArrow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The adapter starts with an empty list; recordings reach it through update in
        // onActivityResult.
        recordedDataAdapter = new PatientRecordedDataAdapter(this, new ArrayList<>(), new PatientRecordedDataAdapter.PatientRecordListener() {
            @Override
            public void onDeleteTapped(int pos) {
                // Playback stops before the row is removed, since removal shifts the positions of
                // later rows.
                stopMediaPlayer();
                patientEkoRecordsArray.remove(pos);
                recordedDataAdapter.notifyDataSetChanged();
                // The empty-state text is shown exactly when no recordings remain; the readings
                // list takes the opposite state.
                txtNoRecords.setVisibility(patientEkoRecordsArray != null && patientEkoRecordsArray.size() > 0 ? View.GONE : View.VISIBLE);
                recylerViewReadings.setVisibility(patientEkoRecordsArray != null && patientEkoRecordsArray.size() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPlayTapped(boolean isPlaying, int pos) {
                // playAudioFiles always releases the current player first, so a tap that turns
                // playback off just stops it.
                recordedDataAdapter.notifyDataSetChanged();
                playAudioFiles(isPlaying, pos);
            }
        });
        recylerViewReadings.setAdapter(recordedDataAdapter);

        btnFinish.setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * Keeps at most one player: the old one is released, and a new one is created from the
     * record's file path only when isPlaying is true.
     */
    private void playAudioFiles(boolean isPlaying, int pos) {

        stopMediaPlayer();
        if (isPlaying) {
            mediaPlayer = MediaPlayer.create(this, Uri.parse(patientEkoRecordsArray.get(pos).getFilepath()));
            // MediaPlayer.create returns null when it cannot prepare the source, in which case
            // nothing plays.
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.start();
            Log.d("italysocket", "playAudioTrack: ");
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        }
    }

    /**
     * Nulling after release makes repeated calls harmless and lets playAudioFiles tell whether a
     * player exists.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player so audio does not keep playing while the screen is hidden.
        stopMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        // Ends any library scan before the activity is torn down.
        stopScanning();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Discards earlier scan results, hides the spinner and resets the scan flag each time the
        // screen becomes visible; the support check may then show the exit dialog.
        mArrayDevices = new CopyOnWriteArrayList<>();
        mAdapterAvailableDevice.update(mArrayDevices);
        isScanning=false;
        progressBar.setVisibility(View.GONE);
        mArrayDevices.clear();
        checkIsSupported();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Emulator builds use a dummy device instead of real BLE hardware
        if (Build.FINGERPRINT.contains("generic")) {
            startDummyDevice();
            return;
        }

        // After a user-started scan, stale devices are cleared from the dialog on every resume.
        if (mUserStartedScan) {
            mArrayDevices.clear();
            mAdapterAvailableDevice.notifyDataSetChanged();
        }
        Log.d(TAG, "onResume");
        if (!mUserStartedScan && !EDLibCore.getInstance(this).isConnectedToDevice()) {
            Log.d(TAG, "Attempting connect to any pre-bonded device");
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Returns the library's support flag. On real hardware without support it shows a dialog whose
     * Exit button ends the process; on emulator builds the dialog is skipped but false is still
     * returned, so callers return early.
     */
    private boolean checkIsSupported() {
        boolean isAppSupported = EDLibCore.getInstance(this).isSupported();
        Log.d("TiaMD ", Build.FINGERPRINT);
        if (!isAppSupported && !Build.FINGERPRINT.contains("generic")) {
            Dialoger.getInstance(this).withMessage("App Not Supported. Your device not have Bluetooth or BLE feature")
                    .addButton("Exit", new Dialoger.OnClickEventListener() {
                        @Override
                        public void onSuccessTapped() {
                            System.exit(0);
                        }
                    }).show();
        }


        return isAppSupported;

    }

    /**
     * Stops scanning before connecting. A device named "DUMMY DEVICE" opens the device screen
     * without the library; otherwise a loading view shows until the library calls
     * connectedToDevice or failedToConnectToDevice on this activity.
     */
    private void connectToDevice(EDBLEDevice deviceToConnect) {
        if (!checkIsSupported()) return;
        stopScanning();
        Log.d("TiaMD ", "Attempting Connection");
        if (deviceToConnect != null && "DUMMY DEVICE".equals(deviceToConnect.getName())) {
            startDummyDevice();
            return;
        }
        showLoading(this, getResources().getString(R.string.connecting));
        EDLibCore.getInstance(this).connectToDevice(deviceToConnect, this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void connectedToDevice(EDPeripheral peripheral) {
        Log.d("TiaMD ", "do DeviceFragment");
        hideLoading();
        TiaPerpheralApp.getInstance().setEkoDevice(peripheral);
        startActivityForResult(new Intent(this, EkoDeviceActivity.class)
                .putExtra(BUNDLE_PARAMS, peripheral)
                .putExtra("position",selectedPos),1);
    }

    @Override
    public void failedToConnectToDevice(String errorDescription, EDPeripheral edPeripheral, String reason) {
        // Loading is cleared so the user can pick a device again.
        hideLoading();
        showToast(getResources().getString(R.string.failed_to_connect));
    }

    @Override
    public void deviceDidDisconnect(EDPeripheral edPeripheral, String reason) {


    }

    private void startDummyDevice() {
        // The dummy peripheral is sent without a "position" extra.
        EDPeripheral dummyPeripheral = new EDPeripheral("DUMMY DEVICE", "DUMMY DEVICE", EDBLEDeviceType.DUO, 0);
        Log.d("TiaMD ", "Starting dummy fragment");
        startActivityForResult(new Intent(this, EkoDeviceActivity.class).putExtra(BUNDLE_PARAMS, dummyPeripheral),1);

    }


    /**
     * If Bluetooth is off, the library is asked to enable it and no scan starts, so the user must
     * tap a position again; a null adapter falls through to scanning.
     */
    private void startScanning() {
        if (!checkIsSupported()) return;
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Log.d("TiaMD ", "Enabling Bluetooth");
            EDLibCore.getInstance(this).enableBluetooth(this);
        } else {
            Log.d("TiaMD ", "startScanning: ");
            // Stops any running scan before a new one is started.
            stopScanning();
            // Runs for each discovered device and hides the spinner. The first result fills an
            // empty list through update; later ones are added only if their address is new, so a
            // device seen twice appears once.
            EDLibCore.getInstance(this).startScanningForDevices(edBLEDevice -> {
                progressBar.setVisibility(View.GONE);
                Log.d("italysocket", "devicesss");
                if (mArrayDevices.size() == 0) {
                    Log.d("italysocket", "devicesss : notifyDataSetChanged");
                    edPeripheral = edBLEDevice;
                    mArrayDevices.add(edBLEDevice);
                    mAdapterAvailableDevice.update(mArrayDevices);
                } else {
                    boolean isNew = isNew(edBLEDevice);
                    if (isNew) {
                        mArrayDevices.add(edBLEDevice);
                        mAdapterAvailableDevice.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Linear search by address; returns true for an empty list, and any address match returns
     * false.
     */
    private boolean isNew(EDBLEDevice device){
        int n=mArrayDevices.size();
        for(int i=0;i<mArrayDevices.size();i++){
            if(mArrayDevices.get(i).getAddress().equals(device.getAddress())){
                return false;
            }

        }
        return true;
    }

    private void stopScanning() {
        EDLibCore.getInstance(this).stopScanningForDevices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the library can continue the permission requests it made.
        EDLibCore.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 on request 1 carries a recording under "record_data", which is appended
        // before the adapter and the empty-state views are refreshed.
        if (requestCode == 1 && resultCode == 2) {

            patientEkoRecordsArray.add(data.getParcelableExtra("record_data"));
            recordedDataAdapter.update(patientEkoRecordsArray);
            txtNoRecords.setVisibility(patientEkoRecordsArray != null && patientEkoRecordsArray.size() > 0 ? View.GONE : View.VISIBLE);
            recylerViewReadings.setVisibility(patientEkoRecordsArray != null && patientEkoRecordsArray.size() > 0 ? View.VISIBLE : View.GONE);

        }
    }
}
