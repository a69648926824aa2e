/*
 * Reads a Thai national ID card through the NA card-reader library and passes the parsed holder
 * details and photo to CardReaderRegisterActivity, for registration or verification depending on
 * the "action" extra. onCreate copies the license asset into the app's files folder, opens the
 * library with it and shows the software and license info. The two buttons post "findreader" or
 * "read" messages to a HandlerThread, so the blocking library work stays off the main thread.
 * After each list, select, text, photo or license-update call, the worker spins on
 * bReturnResponseFinish; the shared responseListener sets that flag after storing the result code
 * and payload in iRes, sRes, aRes or byteRes. After a successful text read, a main-thread runnable
 * polls until both text and photo are present, then calls setReaderData, which parses the fields,
 * closes the library and moves on.
 */
package com.britevan.tiatele.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.CardUser;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.models.RegisterPatient;
import com.britevan.tiatele.presenters.PatientListPresenter;
import com.britevan.tiatele.views.PatientsView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import rd.nalib.NA;
import rd.nalib.ResponseListener;

/**
 * Acts as the PatientsView passed to the PatientListPresenter created in onCreate.
 */
public class ThaiCardReaderActivity extends BaseActivity implements PatientsView {

    private TextView tv_LicenseInfo,tv_SoftwareInfo,tv_Result,tv_Reader;
    private Button bt_SelectReader,bt_Read,bt_skip;
    private String NAVersion = "0.0.57";
    /**
     * Photo bytes delivered by onGetNIDPhotoNA; null until that callback runs, and reset by
     * clearReturnResponse.
     */
    private byte[] byteRes = null;
    /**
     * Set true by every responseListener callback and polled by the worker thread; volatile, so a
     * write from another thread becomes visible to the spin loops in MyHandler.
     */
    private volatile boolean bReturnResponseFinish = false;
    /**
     * Subfolder under the app files directory that holds the copied license file.
     */
    private String mNIDReader = "/NASample";
    /**
     * The app's own files folder where the license file is copied and opened from (set in onCreate).
     */
    private String RootFolder;
    /**
     * Both handlers are created while the activity is constructed, so they post to the main
     * thread; handler updates views and imgBitmap, and myhandler runs the polling runnable.
     */
    private Handler handler = new Handler();
    private Handler myhandler = new Handler();
    private NA NALibs;
    /**
     * Result code of the last library callback; -999 is the "no answer yet" value written by
     * clearReturnResponse.
     */
    private int iRes = -999;
    private ArrayList<String> aRes = null;
    private String sRes = "";

    /**
     * Milliseconds slept between checks of bReturnResponseFinish.
     */
    private int sleepTime = 10;

    /**
     * Runs handleMessage on myThread's looper, keeping blocking library calls off the main thread.
     */
    private MyHandler mHandler;
    private HandlerThread myThread;
    private PatientListPresenter patientListPresenter;
    private Appointment appointment;
    /**
     * Defaults to "registration"; an "action" intent extra can replace it, and "verification"
     * changes what setReaderData sends on.
     */
    private String action="registration";
    private CardUser cardUser;
    /**
     * Photo decoded from the card; it is written only through posts to the main thread, where the
     * polling runnable that reads it also runs.
     */
    private Bitmap imgBitmap;
    private ImageView imgViewSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thai_card_reader);
        // The skip button and the verification branch of setReaderData read the patient id from
        // this appointment.
        if (getIntent().hasExtra("appointment")){
            appointment = getIntent().getParcelableExtra("appointment");
        }
        if (getIntent().hasExtra("action")){
            action=getIntent().getStringExtra("action");
        }
        setToolBar(getResources().getString(R.string.card_reader));
        setNavigationDrawer();
        initConnectionStatusViews();

        // The worker thread must be started before getLooper, which waits until the thread's
        // looper exists.
        myThread = new HandlerThread("Worker Thread");
        myThread.start();

        Looper mLooper = myThread.getLooper();
        mHandler = new MyHandler(mLooper);

        tv_Reader = findViewById(R.id.tv_Reader);
        tv_SoftwareInfo = findViewById(R.id.tv_SoftwareInfo);
        tv_LicenseInfo = findViewById(R.id.tv_LicenseInfo);
        tv_Reader = findViewById(R.id.tv_Reader);

        bt_SelectReader = findViewById(R.id.bt_SelectReader);
        imgViewSuccess = findViewById(R.id.imgViewSuccess);
        bt_skip=findViewById(R.id.bt_skip);
        // Skipping the card read is offered only outside registration; it goes straight to the
        // patient history of the appointment's patient and sets that patient in the session.
        if (action.equals("registration")){
            bt_skip.setVisibility(View.GONE);
        }
        bt_skip.setOnClickListener(view -> {
            Intent intent = new Intent(ThaiCardReaderActivity.this,PatientHistoryActivity.class);
            intent.putExtra("patient_id", appointment.getPatientId() );
            intent.putExtra("appointment",appointment);
            Session.setPatientId(appointment.getPatientId() );
            startActivity(intent);
        });

        patientListPresenter = new PatientListPresenter(this);

        // Clicks only enqueue a message; the reader search itself runs in MyHandler on the worker
        // thread.
        bt_SelectReader.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                tv_Result.setText("");

                Message msg = mHandler.obtainMessage();
                msg.obj = "findreader";
                mHandler.sendMessage(msg);
            }

        });
        bt_Read =  findViewById(R.id.bt_Read);
        // Same pattern as the reader button: the read runs on the worker thread, one message at a
        // time.
        bt_Read.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                tv_Result.setText("");

                Message msg = mHandler.obtainMessage();
                msg.obj = "read";
                mHandler.sendMessage(msg);
            }
        });

        tv_Result = findViewById(R.id.tv_Result);

        ProgressDialog progressDialog = new ProgressDialog(ThaiCardReaderActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(this.getResources().getString(R.string.scan_bluetooth));

        NALibs = new NA(ThaiCardReaderActivity.this);

        // The license asset is copied into RootFolder once; writeFile returns early when the file
        // already exists, so later launches reuse the copy.
        String LICFileName = "/rdnidlib.dls";
        RootFolder = getFilesDir() + mNIDReader;
        writeFile(RootFolder + LICFileName, "rdnidlib.dls");

        // set Listener to access returned values
        NALibs.setListenerNA(responseListener);

        // Resets iRes to -999 before opening, so the check below sees only a code written after
        // this point.
        clearReturnResponse();

        // open new connection using License file
        NALibs.openLibNA(RootFolder + LICFileName);
        if (iRes != 0) {
            tv_Result.setText(this.getResources().getString(R.string.open_lib_failed));
            bt_SelectReader.setEnabled(false);
            bt_Read.setEnabled(false);
        }

        // get software information
        clearReturnResponse();
        // The library fills the first slot of a one-element array; a null slot leaves the label as
        // it is.
        String[] data = new String[1];
        NALibs.getSoftwareInfoNA(data);
        if (data[0] != null)
            tv_SoftwareInfo.setText(this.getResources().getString(R.string.software_info) + " " + data[0]);

        // get license information
        clearReturnResponse();
        data = new String[1];
        NALibs.getLicenseInfoNA(data);
        if (data[0] != null)
            tv_LicenseInfo.setText(this.getResources().getString(R.string.license_info) + data[0]);

        bt_SelectReader.setEnabled(true);
        bt_Read.setEnabled(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(this);
    }

    /**
     * Parses the '#'-separated text from getNIDTextNA into a CardUser: field 0 is the ID number, 1
     * to 4 are joined with spaces as the Thai name, 5 to 8 are title and first, middle and last
     * name, 9 to 16 are joined as the address, 17 is gender, 18 date of birth, 20 and 21 issue and
     * expiry dates, 22 the image id. String.split drops trailing empty strings, so blank final
     * fields give a shorter array and index 22 throws ArrayIndexOutOfBoundsException. Empty input
     * does nothing.
     */
    private void setReaderData(String readData) {
        if (!readData.isEmpty()) {
            String data[] = readData.split("#");
            cardUser = new CardUser();
            cardUser.setIdentificationNumber(data[0]);
            cardUser.setThaiName(data[1]+" "+data[2]+" "+data[3]+" "+data[4]);
            cardUser.setTitle(data[5]);
            cardUser.setFirstName(data[6]);
            cardUser.setMiddleName(data[7]);
            cardUser.setLastName(data[8]);
            cardUser.setAddress(data[9]+" "+data[10]+" "+data[11]+" "+data[12]+" "+data[13]+" "+data[14]+" "+data[15]
            +" "+data[16]);
            cardUser.setIssueDate(data[20]);
            cardUser.setExpiyDate(data[21]);
            cardUser.setGender(data[17]);
            cardUser.setDob(data[18]);
            cardUser.setImageId(data[22]);
            // The reader is deselected and the library closed here because this is the end of a
            // successful read.
            NALibs.deselectReaderNA();
            NALibs.closeLibNA();

            // Verification sends the appointment and patient id along and sets the session
            // patient; registration sends only the card data and photo.
            if (action.equals("verification")) {

                Intent intent = new Intent(ThaiCardReaderActivity.this,CardReaderRegisterActivity.class);
                intent.putExtra("patient_id",appointment.getPatientId());
                intent.putExtra("appointment",appointment);
                intent.putExtra("card_details", cardUser);
                intent.putExtra("action", "verification");
                intent.putExtra("bitmapImage",imgBitmap);
                Session.setPatientId(appointment.getPatientId());
                startActivity(intent);
            } else {
                startActivity(new Intent(ThaiCardReaderActivity.this, CardReaderRegisterActivity.class)
                        .putExtra("card_details",cardUser)
                        .putExtra("bitmapImage",imgBitmap)
                        .putExtra("action", "registration"));
            }
        }

    }

    /**
     * Dispatches on the String in msg.obj. Each case runs to completion on the worker thread, so a
     * second click queues behind the current operation instead of interleaving with it. Buttons
     * are disabled at the start of each case and re-enabled on every exit path.
     */
    class MyHandler extends  Handler{
        MyHandler(Looper myLooper){
            super(myLooper);
        }

        public void handleMessage(Message msg){
            String obj = (String) msg.obj;
            switch (obj){
                case "findreader":

                    setEnableButton(false, false, false, false);
                    setText(tv_Reader,getResources().getString(R.string.reader_scanning));
                    // The flag is cleared before the request so the loop below waits for this
                    // call's callback and not an earlier one.
                    bReturnResponseFinish = false;
                    clearReturnResponse();
                    NALibs.getReaderListNA(211);

                    // wait until return response is finished
                    while (bReturnResponseFinish == false) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Zero or a negative result is treated as failure; otherwise the list in aRes
                    // is used.
                    if (iRes <= 0) {
                        setText(tv_Result,getResources().getString(R.string.reader_list_failed));
                        setText(tv_Reader,getResources().getString(R.string.reader_not_found));
                        setEnableButton(true, true, true, true);
                    } else {
                        // Always selects the first reader in the list the library returned.
                        final String readerSelect = aRes.get(0);        // you can change reader index to switch to selected reader

                        // select reader to read data
                        bReturnResponseFinish = false;
                        clearReturnResponse();
                        setText(tv_Reader,getResources().getString(R.string.reader_selecting));
                        NALibs.selectReaderNA(readerSelect);

                        // wait until return response is finished
                        while (bReturnResponseFinish == false) {
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Codes -2 and -12 show license error texts but still report the reader as
                        // found; any other non-zero code reports it as not found.
                        if (iRes == 0) {
                            setText(tv_Reader,readerSelect + getResources().getString(R.string.found));
                            setEnableButton(true, true, true, true);
                        } else if (iRes == -2) {
                            setText(tv_Result,getResources().getString(R.string.no_license_error));
                            setText(tv_Reader,readerSelect + getResources().getString(R.string.found));
                            setEnableButton(true, true, true, true);
                        } else if (iRes == -12) {
                            setText(tv_Result,getResources().getString(R.string.license_file_error));
                            setText(tv_Reader,readerSelect + getResources().getString(R.string.found));
                            setEnableButton(true, true, true, true);
                        } else {
                            setText(tv_Result,getResources().getString(R.string.connect_failed));
                            setText(tv_Reader,getResources().getString(R.string.reader_not_found));
                            setEnableButton(true, true, true, true);
                        }
                    }
                    break;
                case "read":
                    // t1 marks the start of the read for the elapsed times computed below.
                    long t1 = System.currentTimeMillis();
                    setEnableButton(false, false, false, false);
                    setText(tv_Result,"");
                    // imgBitmap is cleared on the main thread so the polling runnable cannot act
                    // on the previous card's photo.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imgBitmap = null;
                        }
                    });

                    // connectCardNA returns its code directly instead of through the listener, so
                    // no wait is needed; -16 is shown with the card-not-found text, and any other
                    // non-zero value as a connection error.
                    int connectResult = NALibs.connectCardNA();

                    // check result of connectCardNA() function
                    if (connectResult == -16) {
                        setEnableButton(true, true, true, true);
                        setText(tv_Result,getResources().getString(R.string.card_not_found));
                    } else if (connectResult != 0) {
                        setEnableButton(true, true, true, true);
                        setText(tv_Result,getResources().getString(R.string.card_connection_error));
                    } else {
                        // get text data of Thai ID card
                        bReturnResponseFinish = false;
                        clearReturnResponse();
                        NALibs.getNIDTextNA();

                        // wait until return response is finished
                        while (bReturnResponseFinish == false) {
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // On success the text goes into readData and the polling runnable is
                        // scheduled for 2000 ms later; it proceeds only once the photo below has
                        // also arrived.
                        if (iRes == 0) {
                            readData = sRes;
                            myhandler.postDelayed(runnable, 2000);

                            long t2 = System.currentTimeMillis();
                            BigDecimal readTime = new BigDecimal((t2 - t1) / 1000.0);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                            // get photo data of Thai ID card
                            bReturnResponseFinish = false;
                            clearReturnResponse();
                            NALibs.getNIDPhotoNA();

                            // wait until return response is finished
                            while (bReturnResponseFinish == false) {
                                try {
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The bytes are decoded on the worker thread and only the assignment
                            // is posted. decodeByteArray returns null for bytes that are not an
                            // image, which leaves imgBitmap null, so the runnable keeps retrying
                            // every second.
                            if (iRes == 0) {
                                // keep photo as bitmap when success
                                final Bitmap bMap = BitmapFactory.decodeByteArray(byteRes, 0, byteRes.length);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imgBitmap=bMap;
                                    }
                                });
                            } else {
                                // Without a photo, the pending runnable is removed on the main
                                // thread, so no navigation happens even though the text was read.
                                setText(tv_Result, getResources().getString(R.string.read_photo_failed));
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        myhandler.removeCallbacks(runnable);
                                    }
                                });
                            }

                            // disconnect card
                            NALibs.disconnectCardNA();
                            // The card has been disconnected at this point whether or not the
                            // photo read succeeded.
                            setEnableButton(true, true, true, true);

                            long t3 = System.currentTimeMillis();
                            BigDecimal totalTime = new BigDecimal((t3 - t1) / 1000.0);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        } else {
                            setEnableButton(true, true, true, true);
                            setText(tv_Result, getResources().getString(R.string.read_data_failed));
                            NALibs.disconnectCardNA();
                        }
                    }

                    break;
                // Updates the license file through the library: 0 means a new file was installed
                // and the license label is refreshed, 1 that the newest one is already present,
                // and -15 is shown with the internet error text.
                case "updatelicense":
                    setEnableButton(false, false, false, false);
                    bReturnResponseFinish = false;
                    clearReturnResponse();
                    NALibs.updateLicenseFileNA();

                    // wait until return response is finished
                    while (bReturnResponseFinish == false) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (iRes == 0) {
                        String[] data = new String[1];
                        NALibs.getLicenseInfoNA(data);
                        if (data[0] != null)
                            setText(tv_LicenseInfo,getResources().getString(R.string.license_info) + " " + data[0]);
                        setText(tv_Result,getResources().getString(R.string.license_updated));
                    } else if (iRes == 1) {
                        setText(tv_Result,getResources().getString(R.string.latest_license_installed));
                    } else if (iRes == -15) {
                        setText(tv_Result,getResources().getString(R.string.internet_error));
                    } else {
                        setText(tv_Result,getResources().getString(R.string.license_update_failed));
                    }

                    setEnableButton(true, true, true, true);
                    break;
            }

        }

    }

    /**
     * Posts to the main thread because MyHandler calls this from the worker thread.
     */
    public void setText(final TextView tv,final String message){

        handler.post(new Runnable() {
            @Override
            public void run() {
                tv.setText(message);
            }
        });
    }
/**
 * Releases the reader and library when leaving by back; setReaderData does the same after a
 * successful read.
 */
@Override
public void onBackPressed() {
    super.onBackPressed();

    NALibs.deselectReaderNA();
    NALibs.closeLibNA();    // close library connection
}
    /**
     * Resets every result slot to its "no answer" value, so a callback that sets only some of them
     * leaves no stale data from an earlier call.
     */
    public void clearReturnResponse() {
        iRes = -999;
        sRes = "";
        aRes = null;
        byteRes = null;
    }

    /**
     * Called from the worker thread like setText, so button state is changed through a post to the
     * main thread.
     */
    public void setEnableButton(final boolean SelectReader, final boolean Read, final boolean UpdateLicense, final boolean Exit) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bt_SelectReader.setEnabled(SelectReader);
                bt_Read.setEnabled(Read);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the polling runnable so it cannot navigate from a destroyed activity, then ends
        // the worker looper; quit discards any messages still queued.
        myhandler.removeCallbacks(runnable);
        myThread.quit();
        super.onDestroy();
    }

    // return value from NA library
    ResponseListener responseListener = new ResponseListener() {
        // Each callback stores its result code in iRes and any payload in the matching slot, then
        // sets the volatile flag last, so the waiting loop sees the payload once it sees the flag.
        @Override
        public void onOpenLibNA(int Result) {
            iRes = Result;
            bReturnResponseFinish = true;
        }

        @Override
        public void onGetReaderListNA(ArrayList<String> arrayList, int Result) {
            iRes = Result;
            aRes = arrayList;
            bReturnResponseFinish = true;
        }

        @Override
        public void onSelectReaderNA(int Result) {
            iRes = Result;
            bReturnResponseFinish = true;
        }

        @Override
        public void onGetNIDNumberNA(String Result, int Res) {
            iRes = Res;
            sRes = Result;
            bReturnResponseFinish = true;
        }

        @Override
        public void onGetNIDTextNA(String Result, int Res) {
            iRes = Res;
            sRes = Result;
            bReturnResponseFinish = true;
        }

        @Override
        public void onGetNIDPhotoNA(byte[] Result, int Res) {
            iRes = Res;
            byteRes = Result;
            bReturnResponseFinish = true;
        }

        @Override
        public void onUpdateLicenseFileNA(int Result) {
            iRes = Result;
            bReturnResponseFinish = true;
        }
    };

    // create new file from Assets folder to use when access sample License file
    public void writeFile(String Path, String Filename) {
        // Copies an asset to Path unless a file is already there. RootFolder is created first with
        // mkdirs, which also succeeds when it already exists. Any IOException, including a missing
        // asset, is printed and the copy is abandoned.
        AssetManager assetManager = getAssets();

        try (InputStream is = assetManager.open(Filename)) {

            File out = new File(Path);

            if (out.exists()) {
                return;
            } else {
                File file = new File(RootFolder);
                file.mkdirs();
            }

            byte[] buffer = new byte[1024];
            int read;
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // read returns -1 at end of stream, and a zero-byte read writes nothing and loops
                // again; for example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
                while ((read = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, read);
                }

                fos.flush();
                fos.close();
            }
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Card text kept by the read case for the polling runnable; empty means no successful text
     * read yet.
     */
    private String readData = "";
    /**
     * Runs on the main thread through myhandler. It reschedules itself every 1000 ms until a photo
     * and non-empty text are both present, then shows the success image and calls setReaderData.
     * For example, a photo ready 3.4 s after the text is picked up at the third check, at 4 s,
     * after the checks at 2 s and 3 s reschedule.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (imgBitmap == null || TextUtils.isEmpty(readData)) {
                myhandler.postDelayed(runnable, 1000);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgViewSuccess.setVisibility(View.VISIBLE);
                    }
                });
                setReaderData(readData);

            }
        }
    };

    @Override
    public void onPatientSearchSuccess(ArrayList<Patient> patientArrayList) {

    }

    @Override
    public void onVitalUploadSuccess(String message, boolean moveToUpload) {

    }

    /**
     * The only PatientsView callback here that does anything; it hides the loading indicator.
     */
    @Override
    public void showErrorMessage(String message) {
        hideLoading();
    }

    @Override
    public void onUploadRecordSuccess(String message) {

    }

    @Override
    public void onRegisterSuccess(RegisterPatient registerPatient) {

    }
}
