/*
 * Shows a patient's uploaded records in a list and lets the user attach a new photo or file with a
 * note and a document type, or edit the note on an existing record. onCreate builds both
 * presenters and the views, then setDatas asks for document types and records;
 * onDocumentTypeSuccess and onImagefetchsuccess store the results in shared fields. A camera
 * result (request 9) or a PickiT pick (request 10, finished in PickiTonCompleteListener) sets
 * filePaths and opens showEditDialog in upload mode, whose Save sends an "add" request. After a
 * successful upload, onImageUploadSuccess closes the progress dialog and calls setDatas again to
 * reload the list.
 */
package com.britevan.tiatele.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.PatientUploadAdapter;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.CardUser;
import com.britevan.tiatele.models.PatientDashBoard;
import com.britevan.tiatele.models.PatientRecord;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.presenters.PatientRecordPresenter;
import com.britevan.tiatele.presenters.UploadPresenter;
import com.britevan.tiatele.utilities.CompressImageFile;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.PatientRecordsView;
import com.britevan.tiatele.views.UploadView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PatientUploadsActivity extends BaseActivity implements PatientRecordsView, UploadView, PickiTCallbacks {
    private TextView patientName,date;
    private Button btnReturn;
    private Button upload;
    private LinearLayout layoutTakePicture;
    private Appointment appointment;
    private PatientDashBoard emergencyPatient;
    private CardUser cardUser;
    private PatientRecordPresenter recordPresenter;
    private UploadPresenter uploadPresenter;
    /**
     * Path of the file waiting to be uploaded, set by the camera branch of onActivityResult or by
     * PickiTonCompleteListener and read by Save in upload mode; it starts empty.
     */
    private String filePaths = "";
    private RecyclerView recyclerView;
    private PatientUploadAdapter uploadAdapter;
    /**
     * Holds the same list the adapter shows, since both are replaced together in
     * onImagefetchsuccess, so positions from adapter taps index into it correctly.
     */
    private ArrayList<PatientRecord> recordArrayData = new ArrayList<>();
    /**
     * Replaced wholesale by onDocumentTypeSuccess; while it is empty, the Save button in the edit
     * dialog does nothing.
     */
    ArrayList<SpinnerPreset> documentTypesArray = new ArrayList<>();
    private ProgressBar imgProgressBar;
    /**
     * A new dialog is created for each upload, and it stays null until the first one, which is why
     * the success and error callbacks check it for null before dismissing.
     */
    private Dialog imgProgressDialog;
    private TextView textViewMessage, uploadCountTextView;
    /**
     * Turns the Uri returned by a picker into a file path and reports the outcome through the
     * PickiT callbacks at the bottom of this class.
     */
    PickiT pickiT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_uploads);
        // This activity is passed in as the context, as the callback receiver and as the activity.
        pickiT = new PickiT(this,this,this );
        recordPresenter = new PatientRecordPresenter(this);
        uploadPresenter = new UploadPresenter(this);
        setToolBar(getResources().getString(R.string.images));
        setNavigationDrawer();
        initViews();
        initConnectionStatusViews();
        // Runs last because its callbacks fill uploadAdapter, which initViews creates.
        setDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so each registration lasts only while the
        // screen is in the foreground.
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    private void initViews() {
        // Any combination of the three extras may be present; the ones that are missing stay null.
        if (getIntent().hasExtra("appointment")) {
            appointment = getIntent().getParcelableExtra("appointment");
        }
        if (getIntent().hasExtra("patient_details")) {
            cardUser = getIntent().getParcelableExtra("patient_details");
        }
        if(getIntent().hasExtra("emergency_patient")){
            emergencyPatient = getIntent().getParcelableExtra("emergency_patient");
        }
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and is filled when onImagefetchsuccess delivers the records.
        uploadAdapter = new PatientUploadAdapter(this, new ArrayList<>(), new PatientUploadAdapter.UploadEventListener() {
            @Override
            public void onEditTapped(int position) {
                showEditDialog(position, false);
            }

            @Override
            public void onImageTapped(int position) {
                showDialogImage(recordArrayData.get(position));
            }
        });
        recyclerView.setAdapter(uploadAdapter);
        layoutTakePicture = findViewById(R.id.layoutTakePicture);
        btnReturn = findViewById(R.id.btn_return);
        patientName = findViewById(R.id.text_patient_name);
        date = findViewById(R.id.txtDate);
        // The first non-null source wins, in the order appointment, card user, emergency patient;
        // if all three are null the name stays as the layout set it.
        if(appointment != null){
            patientName.setText(appointment.getPatientName());
        }else if(cardUser != null){
            patientName.setText(cardUser.getFirstName()+" "+cardUser.getLastName());
        }else if(emergencyPatient != null){
            patientName.setText(emergencyPatient.getPatientName());
        }
        date.setText(getResources().getString(R.string.today)+": "+ Utils.fetchCurrentDate());
        // Goes back to PatientHistoryActivity with CLEAR_TOP, passing on the same extras this
        // screen received, so that screen can show the same patient.
        btnReturn.setOnClickListener(view -> {
            Intent intent = new Intent(this, PatientHistoryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(appointment!=null)
                intent.putExtra("appointment",appointment);
            if(cardUser!=null)
                intent.putExtra("patient_details",cardUser);
            if(emergencyPatient!=null)
                intent.putExtra("emergency_patient",emergencyPatient);
            startActivity(intent);
        });
        layoutTakePicture.setOnClickListener(view -> {
            // The permission request runs only when camera, read and write storage are all denied;
            // if any one of them is granted, the chooser opens directly.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED &&
                    (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        9);
            } else {
                getChooserDialog();
            }
        });
        upload = findViewById(R.id.btn_upload);
        upload.setOnClickListener(view -> {
            Intent intent;
            // An emergency patient goes to intake. Others go to the doctor list with the extras
            // they came with.
            if(emergencyPatient!=null){
                intent = new Intent(this, WaitingPatientIntakeActivity.class);
                intent.putExtra("emergency_patient",emergencyPatient);
            }else{
                intent = new Intent(this, DoctorsListActivity.class);
                if(appointment!=null)
                    intent.putExtra("appointment",appointment);
                if(cardUser!=null)
                    intent.putExtra("patient_details",cardUser);
            }
            startActivity(intent);
        });
    }

    /**
     * Has two modes: fromUpload true attaches the pending filePaths as a new record, ignoring
     * position (callers pass 0); false edits the description of the record at position in
     * recordArrayData.
     */
    private void showEditDialog(int position, boolean fromUpload) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_notes, null);
        TextInputEditText ediText = dialogView.findViewById(R.id.ediText);
        MaterialButton btnSave = dialogView.findViewById(R.id.btnSave);
        MaterialButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        Spinner spinnerTypes = dialogView.findViewById(R.id.spinnerTypes);
        TextView txtHead = dialogView.findViewById(R.id.txtHead);
        Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(dialogView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        // In edit mode the spinner is hidden, but Save still reads its selection, which is the
        // first document type unless it is changed.
        if (!fromUpload) {
            spinnerTypes.setVisibility(View.GONE);
            txtHead.setVisibility(View.GONE);
            ediText.setText(recordArrayData.get(position).getDescription());
            ediText.requestFocus();
            // Puts the cursor at the end of the existing description.
            ediText.setSelection(ediText.getText().toString().length());
        } else {
            spinnerTypes.setVisibility(View.VISIBLE);
        }
        // Guards against a null list handed over by onDocumentTypeSuccess.
        if (documentTypesArray != null) {
            ArrayAdapter documentTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, documentTypesArray);
            documentTypeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            spinnerTypes.setAdapter(documentTypeAdapter);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the document types have not arrived yet, a tap on Save is ignored and the
                // dialog stays open.
                if (documentTypesArray.size() > 0) {
                    alertDialog.cancel();
                    if (fromUpload) {
                        imgProgressDialog = new Dialog(PatientUploadsActivity.this);
                        View progressView = LayoutInflater.from(PatientUploadsActivity.this).inflate(R.layout.custom_progress_dialog, null);
                        imgProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Cannot be dismissed by the user. It closes in onImageUploadSuccess or showErrorMessage.
                        imgProgressDialog.setCancelable(false);
                        imgProgressDialog.setContentView(progressView);
                        imgProgressDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                        textViewMessage = progressView.findViewById(R.id.messageTextView);
                        imgProgressBar = progressView.findViewById(R.id.imgProgressBar);
                        uploadCountTextView = progressView.findViewById(R.id.uploadCountTextView);
                        // The maximum of 100 matches the percentage values that onUploadProgress
                        // receives.
                        imgProgressBar.setMax(100);
                        imgProgressDialog.show();
                        // An "add" request sends the pending file with an empty record id.
                        recordPresenter.uploadRecordDatas(Session.getPatientId(), ediText.getText().toString(), filePaths, "", "add",  documentTypesArray.get(spinnerTypes.getSelectedItemPosition()).getId());
                    } else {
                        // An "update" request sends no file, only the new text and the id of the
                        // tapped record.
                        recordPresenter.uploadRecordDatas(Session.getPatientId(), ediText.getText().toString(), "", recordArrayData.get(position).getRecordId(), "update",  documentTypesArray.get(spinnerTypes.getSelectedItemPosition()).getId());
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }


    /**
     * Reports progress of an upload started by showEditDialog, and relies on the bar and label
     * created there. For example, progress 42 puts the bar at 42 of 100 and the label at "42 %".
     */
    @Override
    public void onUploadProgress(int progress) {
        imgProgressBar.setProgress(progress);
        uploadCountTextView.setText(progress + " %");

    }

    /**
     * Both requests run at the same time and their callbacks may arrive in either order. Records
     * are looked up by the user and patient ids held in Session.
     */
    private void setDatas() {
        uploadPresenter.fetchDocumentTypes();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("patient_id", Session.getPatientId());
        recordPresenter.fetchPatientRecords(hashMap);
    }

    @Override
    public void onDocumentTypeSuccess(ArrayList<SpinnerPreset> documentTypes) {
        documentTypesArray = documentTypes;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sent for every result, including cancelled ones, to tell SocketService receivers that
        // the camera is no longer open; setPackage limits delivery to this app.
        Intent cameraClosed = new Intent(SocketService.UPLOAD_IMAGES);
        cameraClosed.setPackage(TiaPerpheralApp.appContext.getPackageName());
        cameraClosed.putExtra("isCameraOpened", false);
        // FLAG_RECEIVER_FOREGROUND lets receivers run at foreground priority; the version check
        // keeps it to API 16 and above.
        if (Build.VERSION.SDK_INT >= 16) {
            cameraClosed.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        }
        TiaPerpheralApp.appContext.sendBroadcast(cameraClosed);
        CompressImageFile compressImageFile = new CompressImageFile();
        // A cancelled or failed result stops here, after the broadcast above has been sent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 9:
                    Log.d("tiamdmobile", "Activity request camera");
                    final Uri capturedImageUri = Uri.parse(mCurrentPhotoPath);
                    // From API 30 the captured file is uploaded as it is; on older versions the
                    // path of a compressed copy is used.
                    if (Build.VERSION.SDK_INT >= 30) {
                        filePaths = capturedImageUri.getPath();
                    } else {
                        filePaths = compressImageFile.compressImage(this, capturedImageUri.getPath());
                    }
                    new File(capturedImageUri.getPath());
                    // Adds the captured file to the media store so that other apps can see it.
                    MediaScannerConnection.scanFile(this, new String[]{capturedImageUri.getPath()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                    // The check is on the captured path, not on the result of compression.
                    if (!TextUtils.isEmpty(capturedImageUri.getPath()))
                        showEditDialog(0, true);
                    break;
                case 10:
                    Log.d("tiamdmobile", "Select result");
                    if (data != null) {
                        data.getData();
                        // PickiT resolves the Uri and reports back through
                        // PickiTonCompleteListener, which validates the file and opens the dialog.
                        pickiT.getPath(data.getData(), Build.VERSION.SDK_INT);
                    }
                    break;
            }
        }
    }

    /**
     * Closes the progress dialog, shows the server message and reloads the types and records so
     * the new upload appears in the list.
     */
    @Override
    public void onImageUploadSuccess(String message) {
        if (imgProgressDialog != null)
            imgProgressDialog.dismiss();
        showToast(message);
        setDatas();
    }

    @Override
    public void onImagefetchsuccess(ArrayList<PatientRecord> getRecordStoreDatas) {
        // Both the field and the adapter are given the same list, which keeps tap positions
        // aligned with the rows shown.
        this.recordArrayData = getRecordStoreDatas;
        uploadAdapter.update(getRecordStoreDatas);
    }

    @Override
    public void showErrorMessage(String error) {
        hideLoading();
        if (imgProgressDialog != null)
            imgProgressDialog.dismiss();
        showToast(error);
    }

    /**
     * Shows the record's file full size in a dialog, with a spinner until Glide finishes.
     */
    public void showDialogImage(PatientRecord data) {
        Dialog dialogBuilder = new Dialog(this);
        View layoutView = getLayoutInflater().inflate(R.layout.dialog_show_image, null);
        ImageView imageView = (ImageView) layoutView.findViewById(R.id.imageViews);
        Button closebutton = (Button) layoutView.findViewById(R.id.closeButton);
        ProgressBar progressBar = layoutView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // Both listener methods hide the spinner and return false, so Glide still places the image
        // or handles the failure itself.
        Glide.with(this).load(data.getRecordUrl()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        })
                .into(imageView);
        dialogBuilder.setContentView(layoutView);
        dialogBuilder.show();
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });
    }


    /**
     * The start, progress and Uri-returned callbacks are left empty; only completion is acted on.
     */
    @Override
    public void PickiTonUriReturned() {

    }

    @Override
    public void PickiTonStartListener() {

    }

    @Override
    public void PickiTonProgressUpdate(int progress) {

    }

    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
        CompressImageFile compressImageFile = new CompressImageFile();
        filePaths = path;
        if (filePaths != null && Utils.getMimeType(filePaths) != null && (Utils.getMimeType(filePaths).contentEquals("application/pdf") || Utils.getMimeType(filePaths).contentEquals("image/jpeg") || Utils.getMimeType(filePaths).contentEquals("image/png"))) {
            if (Utils.getMimeType(filePaths).contentEquals("image/jpeg") || Utils.getMimeType(filePaths).contentEquals("image/png")) {
                if (Build.VERSION.SDK_INT >= 30) {
                    filePaths = path;
                } else {
                    filePaths = compressImageFile.compressImage(this, filePaths);
                }
            }
            // An empty path here means compression returned nothing, so the file is reported as
            // corrupted and no dialog opens.
            if (TextUtils.isEmpty(filePaths)) {
                showToast(getResources().getString(R.string.file_has_been_corrupted));
            } else {
                showEditDialog(0, true);
            }
        } else {
            showToast(getResources().getString(R.string.invalid_file));
        }
    }
}
