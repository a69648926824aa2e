/*
 * Reads an ID card through the NA smart-card library, parses its text into a CardUser and lets the
 * user verify that card against a user id to sign in. onCreate copies a license file from assets,
 * opens the library and shows software and license info; the buttons post string commands to
 * MyHandler on a worker HandlerThread. The worker starts each library request and then sleeps in
 * short steps until a ResponseListener callback stores the result in shared fields and sets a
 * volatile flag. All view changes are posted to main-thread handlers, and a polling runnable waits
 * until both the text and the decoded photo exist before parsing and enabling Verify. Verify
 * passes the card's identification number to LoginPresenter, whose callbacks land in onVerifyUser
 * or onError.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.CardUser;
import com.britevan.tiatele.models.User;
import com.britevan.tiatele.presenters.LoginPresenter;
import com.britevan.tiatele.utilities.PermissionUtil;
import com.britevan.tiatele.views.LoginView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import rd.nalib.NA;
import rd.nalib.ResponseListener;

/**
 * Implements LoginView so that LoginPresenter can report the verification result back through
 * onVerifyUser and onError.
 */
public class QRCodeAuthenticateActivity extends BaseActivity implements LoginView {

    private PermissionUtil.PermissionRequestObject mPermissionRequest;
    private RelativeLayout layoutReader;
    // GUI
    private Button bt_SelectReader;
    private Button bt_Read;

    private Button btn_verify;

    private TextView tv_Result;
    private TextView tv_LicenseInfo;
    private TextView tv_SoftwareInfo;
    private TextView tv_Reader;
    private NA NALibs;
    /**
     * Raw photo bytes from the last onGetNIDPhotoNA callback. clearReturnResponse sets them back
     * to null before each request.
     */
    private byte[] byteRes=null;
    /**
     * Handshake flag. The worker sets it false, starts a library call, and loops until a callback
     * sets it true. Because it is volatile, the result fields written before it are visible to the
     * worker once it reads true.
     */
    private volatile boolean bReturnResponseFinish=false;
    /**
     * Subfolder appended to getFilesDir() to form RootFolder.
     */
    private String mNIDReader = "/NASample";
    /**
     * Both the license file and the folder created by writeFile live under the app's own files
     * folder (set in onCreate).
     */
    private String RootFolder;
    // Handler
    private HandlerThread myThread;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. setText, setEnableButton and the bitmap assignments go through it because views may
     * only be touched on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Also bound to the main looper, but used only to schedule and cancel the polling runnable.
     * removeCallbacks on it therefore stops the polling without dropping the view updates queued
     * on handler.
     */
    private Handler myhandler = new Handler();
    /**
     * Runs on myThread's looper. All blocking reader work happens here, so the busy-wait loops
     * never stall the UI.
     */
    private MyHandler mHandler;

    /**
     * Response code from the latest callback. clearReturnResponse resets it to -999, which matches
     * none of the codes the handler treats as success.
     */
    private int iRes = -999;
    private ArrayList<String> aRes = null;
    private String sRes = "";
    private Bitmap imgBitmap;
    /**
     * Milliseconds each wait loop sleeps between checks of bReturnResponseFinish.
     */
    private int sleepTime = 10;
    /**
     * Card text from the last successful getNIDTextNA. The polling runnable needs it to be
     * non-empty before it parses.
     */
    private String readData = "";

    private LoginPresenter loginPresenter;
    private String qrCode;
    /**
     * Built by setReaderData. The Verify handler reads its identification number, which is why
     * Verify stays disabled until parsing has run.
     */
    private CardUser cardUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode_authenticate);
        setToolBar(getResources().getString(R.string.read_card));
        setBackNavigation();

        loginPresenter = new LoginPresenter(this);

        // getLooper only returns a looper after start(), so the thread must be started before
        // MyHandler is built on it.
        myThread = new HandlerThread("Worker Thread");
        myThread.start();
        Looper mLooper = myThread.getLooper();
        mHandler = new QRCodeAuthenticateActivity.MyHandler(mLooper);
        // Reader Layout
        tv_Reader = (TextView)findViewById(R.id.tv_Reader);
        // Software Info Layout
        tv_SoftwareInfo = (TextView)findViewById(R.id.tv_SoftwareInfo);
        // License Info Layout
        tv_LicenseInfo = (TextView)findViewById(R.id.tv_LicenseInfo);
        // Reader Layout
        tv_Reader = (TextView)findViewById(R.id.tv_Reader);
        bt_SelectReader = (Button)findViewById(R.id.bt_SelectReader);
        bt_Read = (Button)findViewById(R.id.bt_Read);
        // Result Layout
        tv_Result = (TextView)findViewById(R.id.tv_Result);
        btn_verify = (Button)findViewById(R.id.btnVerify);
        layoutReader = (RelativeLayout)findViewById(R.id.layout_reader);
        initConnectionStatusViews();
        // Clicking before setReaderData has built cardUser would dereference a null cardUser.
        btn_verify.setEnabled(false);
        btn_verify.setOnClickListener(view -> {
            showLoading(this, getResources().getString(R.string.msg_please_wait));
            // The presenter is called only when the intent carries a userId extra. Its answer
            // comes back through onVerifyUser or onError, and both of them hide the loading
            // indicator.
            if(getIntent().hasExtra("userId")) {
                loginPresenter.verifyUserId(getIntent().getStringExtra("userId"), cardUser.getIdentificationNumber());
            }
        });
        // Event
        bt_SelectReader.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tv_Result.setText("");
                // Each message carries its command string in obj. MyHandler switches on that
                // string, so these values must match its case labels exactly.
                Message msg = mHandler.obtainMessage();
                msg.obj = "findreader";
                mHandler.sendMessage(msg);
            }
        });
        bt_Read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading(QRCodeAuthenticateActivity.this, getResources().getString(R.string.msg_please_wait));

                tv_Result.setText("");
                Message msg = mHandler.obtainMessage();
                msg.obj = "read";
                mHandler.sendMessage(msg);
            }
        });

        ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(this.getResources().getString(R.string.scan_bluetooth));
        String LICFileName = "/rdnidlib.dls";
        // With LICFileName this gives <files dir>/NASample/rdnidlib.dls. writeFile copies the
        // asset there only if the file is not already present.
        RootFolder = getFilesDir() + mNIDReader;
        NALibs= new NA(this);
        writeFile(RootFolder+LICFileName,"rdnidlib.dls");
        NALibs.setListenerNA(responseListener);
        // The check below reads whatever onOpenLibNA has stored in iRes. If no callback has
        // arrived by then, iRes still holds -999 and counts as a failure.
        clearReturnResponse();
        NALibs.openLibNA(RootFolder+LICFileName);
        if(iRes!=0){
            tv_Result.setText(getResources().getString(R.string.open_lib_failed));
            bt_SelectReader.setEnabled(false);
            bt_Read.setEnabled(false);
        }
        // Show Software Info
        clearReturnResponse();
        // The library fills the first slot of a one-element array. A null slot leaves the label
        // unchanged.
        String[] data = new String[1];
        NALibs.getSoftwareInfoNA(data);
        if(data[0] != null) {
            tv_SoftwareInfo.setText(getResources().getString(R.string.software_info)+" "+data[0]);
        }
        // Show License Info
        clearReturnResponse();
        data = new String[1];
        NALibs.getLicenseInfoNA(data);
        if(data[0] != null) {
            tv_LicenseInfo.setText(getResources().getString(R.string.license_info)+data[0]);
        }
        hideLoading();
        bt_SelectReader.setEnabled(true);
        bt_Read.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the connection receiver is registered only
        // while the activity is in the foreground.
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    @Override
    public void onVerifyUser(User user) {
        hideLoading();
        // The verified card signs the user in.
        LoginActivity.storeUser(user);
        showToast(getResources().getString(R.string.login_success));
        SocketConnection.setUser(this);
        gotoFreshActivity(AppointmentListActivity.class);
        // Closes this screen so that Back does not return to the card reader after sign-in.
        finish();
    }

    @Override
    public void onError(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    /**
     * Executes the button commands on the worker thread. Each case blocks until its library call
     * answers, so commands run one at a time in the order they arrive.
     */
    class MyHandler extends Handler
    {
        public MyHandler(Looper myLooper)
        {
            super(myLooper);
        }
        public void handleMessage(Message msg)
        {
            // A switch on a null String throws a NullPointerException, so every message sent here
            // must carry one of the case strings.
            switch((String)msg.obj)
            {
                case "findreader":
                    // Disable Button
                    setEnableButton(false, false, false, false);
                    setText(tv_Reader, getResources().getString(R.string.reader_scanning));
                    bReturnResponseFinish = false;
                    clearReturnResponse();
                    NALibs.getReaderListNA(211);
                    // Leaves the loop only once a callback sets the flag. An interrupt is printed
                    // and the wait continues.
                    while(bReturnResponseFinish==false)
                    {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Any code of 0 or below, including the -999 reset value, is reported as no
                    // reader found. A positive code is taken to mean aRes holds at least one
                    // reader.
                    if(iRes<=0){
                        setText(tv_Result, getResources().getString(R.string.reader_list_failed));
                        setText(tv_Reader, getResources().getString(R.string.reader_not_found));
                        // Enable Button
                        setEnableButton(true, true, true, true);
                    }else{
                        // Always selects the first listed reader.
                        String readerSelect = aRes.get(0);
                        bReturnResponseFinish = false;
                        clearReturnResponse();
                        setText(tv_Reader, getResources().getString(R.string.reader_selecting));
                        NALibs.selectReaderNA(readerSelect);
                        while(bReturnResponseFinish==false)
                        {
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if(iRes==0){
                            setText(tv_Reader, readerSelect+getResources().getString(R.string.found));
                            // Enable Button
                            setEnableButton(true, true, true, true);
                        }else{
                            // -2 and -12 report license errors but still show the reader as found.
                            // Any other nonzero code reports a connection failure and marks the
                            // reader as not found.
                            if(iRes==-2){
                                setText(tv_Result, getResources().getString(R.string.no_license_error));
                                setText(tv_Reader, readerSelect+getResources().getString(R.string.found));
                            }else if(iRes==-12){
                                setText(tv_Result, getResources().getString(R.string.license_file_error));
                                setText(tv_Reader, readerSelect+getResources().getString(R.string.found));
                            }else{
                                setText(tv_Result, getResources().getString(R.string.connect_failed));
                                setText(tv_Reader, getResources().getString(R.string.reader_not_found));
                            }
                            // Enable Button
                            setEnableButton(true, true, true, true);
                        }
                    }
                    break;
                case "read":
                    long start = System.currentTimeMillis();
                    // Disable Button
                    setEnableButton(false, false, false, false);
                    setText(tv_Result, "");
                    // Posted through the same handler as the later bitmap assignment, so the main
                    // thread applies this null first. The poller then cannot act on a bitmap left
                    // over from an earlier read.
                    handler.post(new Runnable() {
                        public void run() {
                            imgBitmap = null;
                        }
                    });
                    // connectCardNA returns its result directly instead of through the listener.
                    // -16 is shown as no card and any other nonzero code as a connection error;
                    // both paths hide the loading indicator.
                    int iConnect = NALibs.connectCardNA();
                    if(iConnect==-16){
                        // Enable Button
                        setEnableButton(true, true, true, true);
                        setText(tv_Result, getResources().getString(R.string.card_not_found));
                        handler.post(QRCodeAuthenticateActivity.this::hideLoading);
                    }else if(iConnect != 0){
                        // Enable Button
                        setEnableButton(true, true, true, true);
                        setText(tv_Result, getResources().getString(R.string.card_connection_error));
                        handler.post(QRCodeAuthenticateActivity.this::hideLoading);
                    }else{
                        // Text Data
                        bReturnResponseFinish = false;
                        clearReturnResponse();
                        NALibs.getNIDTextNA();
                        while(bReturnResponseFinish==false)
                        {
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if(iRes==0){
                            readData = sRes;
                            // Polling starts 2000 ms after the text arrives, while the photo is
                            // fetched below. The poller parses only once both parts are present.
                            myhandler.postDelayed(runnable, 2000);
                            long elapsedTime = System.currentTimeMillis() - start;
                            BigDecimal seconds = new BigDecimal(((double)elapsedTime) / 1000);
                            handler.post(new Runnable() {
                                public void run() {
                                }
                            });
                            bReturnResponseFinish = false;
                            clearReturnResponse();
                            NALibs.getNIDPhotoNA();
                            while(bReturnResponseFinish==false)
                            {
                                try {
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(iRes==0){
                                // decodeByteArray returns null for bytes it cannot decode. In that
                                // case imgBitmap stays null and the poller keeps waiting.
                                final Bitmap bMap = BitmapFactory.decodeByteArray(byteRes, 0, byteRes.length);
                                handler.post(new Runnable() {
                                    public void run() {
                                        imgBitmap = bMap;
                                    }
                                });
                            }else{
                                setText(tv_Result, getResources().getString(R.string.read_photo_failed));
                                handler.post(new Runnable() {
                                    public void run() {
                                        // With no photo, the poller would otherwise repost itself
                                        // every second, so it is cancelled here together with the
                                        // loading indicator.
                                        myhandler.removeCallbacks(runnable);
                                        hideLoading();
                                    }
                                });
                            }
                            // Disconnect Card
                            NALibs.disconnectCardNA();
                            // Enable Button
                            setEnableButton(true, true, true, true);
                            long elapsedTime2 = System.currentTimeMillis() - start;
                            BigDecimal seconds2 = new BigDecimal(((double)elapsedTime2) / 1000);
                            handler.post(new Runnable() {
                                public void run() {
                                }
                            });
                        }else{
                            // Enable Button
                            setEnableButton(true, true, true, true);
                            setText(tv_Result, getResources().getString(R.string.read_data_failed));
                            handler.post(QRCodeAuthenticateActivity.this::hideLoading);
                            // Disconnect Card
                            NALibs.disconnectCardNA();
                        }
                    }

                    break;
                case "updatelicense":
                    // Disable Button
                    setEnableButton(false, false, false, false);

                    bReturnResponseFinish = false;
                    clearReturnResponse();
                    NALibs.updateLicenseFileNA();
                    while(bReturnResponseFinish==false)
                    {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // 0 means the update succeeded and the license line is refreshed. 1 means the
                    // latest license is already installed, -15 is reported as an internet error
                    // and any other code as a failed update.
                    if(iRes==0){
                        String[] data = new String[1];
                        NALibs.getLicenseInfoNA(data);
                        if(data[0] != null) {
                            setText(tv_LicenseInfo, getResources().getString(R.string.license_info)+" "+data[0]);
                        }
                        setText(tv_Result, getResources().getString(R.string.license_updated));
                    }else if(iRes==1){
                        setText(tv_Result, getResources().getString(R.string.latest_license_installed));
                    }else if(iRes==-15){
                        setText(tv_Result, getResources().getString(R.string.internet_error));
                    }else{
                        setText(tv_Result, getResources().getString(R.string.license_update_failed));
                    }
                    // Enable Button
                    setEnableButton(true, true, true, true);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases the reader and closes the library when the user goes back. setReaderData does
        // the same after a successful read.
        NALibs.deselectReaderNA();
        NALibs.closeLibNA();
    }

    // Polls until both the card text and the photo are available
    Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // This runs on the main looper through myhandler, so runOnUiThread executes
            // setReaderData at once. Once both parts exist the runnable is not posted again, so
            // parsing happens a single time per read.
            if(imgBitmap!=null && !TextUtils.isEmpty(readData)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setReaderData(readData);
                    }
                });
            }else{
                myhandler.postDelayed(runnable,1000);
            }
        }
    };
    /**
     * Callable from the worker thread. The text change is queued on the main thread and runs after
     * any earlier posts on handler.
     */
    public void setText(final TextView tv, final String text)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                tv.setText(text);
            }
        });
    }
    /**
     * Must be called before each library request, together with resetting bReturnResponseFinish,
     * so the fields hold only the answer to the current request.
     */
    public void clearReturnResponse()
    {
        iRes = -999;
        sRes = "";
        aRes = null;
        byteRes = null;
    }
    /**
     * Posts the change to the main thread. Only the select-reader and read buttons are changed.
     */
    public void setEnableButton(final boolean SelectReader, final boolean Read,
                                final boolean UpdateLicense, final boolean Exit)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                bt_SelectReader.setEnabled(SelectReader);
                bt_Read.setEnabled(Read);
            }
        });
    }
    /**
     * Each callback writes its result fields first and the volatile flag last. The worker's wait
     * loops rely on that order to read complete results.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onOpenLibNA(int responseCode) {
            iRes = responseCode;
            bReturnResponseFinish = true;
        }
        @Override
        public void onGetReaderListNA(ArrayList<String> responseArray,
                                      int responseCode) {
            iRes = responseCode;
            aRes = responseArray;
            bReturnResponseFinish = true;
        }
        @Override
        public void onSelectReaderNA(int responseCode) {
            iRes = responseCode;
            bReturnResponseFinish = true;
        }
        @Override
        public void onGetNIDNumberNA(String responseString, int responseCode) {
            iRes = responseCode;
            sRes = responseString;
            bReturnResponseFinish = true;
        }
        @Override
        public void onGetNIDTextNA(String responseString, int responseCode) {
            iRes = responseCode;
            sRes = responseString;
            bReturnResponseFinish = true;
        }
        @Override
        public void onGetNIDPhotoNA(byte[] responseByte, int responseCode) {
            iRes = responseCode;
            byteRes = responseByte;
            bReturnResponseFinish = true;
        }
        @Override
        public void onUpdateLicenseFileNA(int responseCode) {
            iRes = responseCode;
            bReturnResponseFinish = true;
        }
    };
    /**
     * Copies the asset named Filename to Path only if Path does not exist yet, so an existing file
     * is never overwritten. Only RootFolder is created, so Path must lie directly inside it. Data
     * is copied in 1024-byte chunks until read returns -1. An IOException is printed and
     * swallowed, and onCreate carries on.
     */
    public void writeFile(String Path, String Filename)
    {
        AssetManager assetManager = getAssets();
        try {
            InputStream is = assetManager.open(Filename);
            File out= new File(Path);
            if(out.exists()){
            }else{
                File mPathNA = new File(RootFolder);
                mPathNA.mkdirs();
                byte[] buffer = new byte[1024];
                int read;
                FileOutputStream fos = new FileOutputStream(out);
                while ((read = is.read(buffer, 0, buffer.length)) >= 0) {
                    fos.write(buffer, 0, read);
                }
                fos.flush();
                fos.close();
                is.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the '#'-separated card text into a CardUser. At least 23 fields (indices 0 to 22) are
     * needed, otherwise the array access throws. String.split drops trailing empty fields, so an
     * empty last field also counts as missing. Example: fields 1 to 4 holding A, B, C and D become
     * the Thai name "A B C D", and fields 9 to 16 are joined the same way into the address.
     */
    private void setReaderData(String data) {
        if(!data.isEmpty()) {
            String[] splitedData = data.split("#");
            cardUser = new CardUser();
            cardUser.setIdentificationNumber(splitedData[0]);
            cardUser.setThaiName(splitedData[1] + " " + splitedData[2] + " " + splitedData[3] + " " + splitedData[4]);
            cardUser.setTitle(splitedData[5]);
            cardUser.setFirstName(splitedData[6]);
            cardUser.setMiddleName(splitedData[7]);
            cardUser.setLastName(splitedData[8]);
            cardUser.setAddress(splitedData[9] + " " + splitedData[10] + " " + splitedData[11] + " " + splitedData[12] + " " + splitedData[13] + " " + splitedData[14] + " " + splitedData[15] + " " + splitedData[16]);
            cardUser.setIssueDate(splitedData[20]);
            cardUser.setExpiyDate(splitedData[21]);
            cardUser.setGender(splitedData[17]);
            cardUser.setDob(splitedData[18]);
            cardUser.setImageId(splitedData[22]);
            // After parsing, the reader is released and the library closed. From here on Verify
            // needs only cardUser.
            NALibs.deselectReaderNA();
            NALibs.closeLibNA();
            hideLoading();
            btn_verify.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The poller is cancelled first so it cannot call setReaderData during teardown. The
        // worker looper is stopped next, and quit drops any commands still queued.
        myhandler.removeCallbacks(runnable);
        myThread.quit();
        super.onDestroy();
    }
}
