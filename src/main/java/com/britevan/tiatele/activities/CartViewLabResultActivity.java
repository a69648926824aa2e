/*
 * Shows the lab results stored on the server for the session's patient and order, and lets the
 * user stage new result files and upload them. onCreate requests the document types and then calls
 * setDatas, whose results come back through onImagefetchsuccess. That method switches the screen
 * between an upload mode (no results yet) and a view mode (results exist), and relabels the main
 * button and the delete_All card to match. Files from the camera, gallery, document picker or
 * PickiT are placed in filePaths; showEditDialog then turns each one into an UploadLabList entry
 * in uplodFileList, and the upload button sends that list as multipart parts plus a JSON
 * description. Downloads run in LabAsyncTask through filedownload, and the two share the imageURL
 * and imageName fields.
 */
package com.britevan.tiatele.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.LaborderUploadAdapter;
import com.britevan.tiatele.adapters.PatientLabUploadAdapter;
import com.britevan.tiatele.models.LabOrder;
import com.britevan.tiatele.models.LabOrderUpload;
import com.britevan.tiatele.models.PatientHistory;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.models.UploadLabList;
import com.britevan.tiatele.presenters.LabOrderPresenter;
import com.britevan.tiatele.presenters.UploadPresenter;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.CompressImageFile;
import com.britevan.tiatele.utilities.FileDatas;
import com.britevan.tiatele.utilities.ProgressRequestBody;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.LabOrderView;
import com.britevan.tiatele.views.UploadView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the view for both presenters and as the PickiT callback target, so fetch, delete,
 * document-type and path results all reach it through the overridden interface methods below.
 */
public class CartViewLabResultActivity extends BaseActivity implements LabOrderView, UploadView, PickiTCallbacks {
    private Spinner spinnerTypes;
    private MaterialCardView delete_All;
    private LinearLayout layoutUpload, imagePhoto, layoutCamera, layoutGallery, layoutDocuments;
    private Button btnReturn,upload;
    private TextView txtreuploadalert,txtdelete,textViewMessage,patientName,uploadCountTextView,date;
    private View view;
    private PatientHistory patientHistory;
    private ProgressBar imgProgressBar;
    private ImageView imagecamera;
    private LabOrderPresenter labOrderPresenter;
    private LabOrderUpload labOrderUpload;
    private RecyclerView recyclerView,fetchRecyclerView;
    private Dialog imgProgressDialog;
    private String imageName,imageURL,createdBy;
    /**
     * Path of the most recently picked file. showEditDialog reads it when it saves a new entry, so
     * every pick path sets it before the dialog opens. It starts as an empty string, not null.
     */
    private String filePaths = "";
    private UploadPresenter uploadPresenter;
    private LaborderUploadAdapter uploadLabAdapter;
    private PatientLabUploadAdapter uploadAdapter;
    private UploadLabList uploadLabList;
    /**
     * Results held on the server. Each fetch replaces this list, and the positions passed to
     * uploadAdapter's callbacks index into it.
     */
    private ArrayList<LabOrderUpload> recordArrayData = new ArrayList<>();
    PickiT pickiT;
    /**
     * Filled by onDocumentTypeSuccess. Until then it is empty, so a dialog opened before the types
     * arrive has an empty spinner and saves no document type.
     */
    ArrayList<SpinnerPreset> documentTypesArray = new ArrayList<>();
/**
 * Files staged on this device and not yet uploaded. It is the list handed to uploadLabAdapter,
 * which is notified after each change made here.
 */
private List<UploadLabList> uplodFileList = new ArrayList<>();
    // boolean variable indicating whether it is called for download all or not
    private boolean downloadAll = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenters and labOrderUpload are created before initViews because the listeners set
        // up there call the presenters. initViews must run before setDatas, which uses upload and
        // recyclerView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patientlab_uploads);
        pickiT = new PickiT(this, this,this);
        labOrderPresenter = new LabOrderPresenter(this);
        uploadPresenter = new UploadPresenter(this);
        labOrderUpload = new LabOrderUpload();
        setToolBar(getResources().getString(R.string.results));
        initViews();
        Resources res = getResources();
        imagecamera.setImageDrawable(res.getDrawable(R.drawable.ic_add_image));
        upload.setText("Save and continue");
        btnReturn.setText("Return");
        // Asynchronous request; the types arrive later in onDocumentTypeSuccess.
        uploadPresenter.fetchDocumentTypes();
        // Loads the server results on first display. The loading indicator it shows is hidden by
        // onImagefetchsuccess or showErrorMessage.
        setDatas();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so each visible period has exactly
        // one register and one unregister.
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    /**
     * Finds the views and builds both adapters. It also wires every button on the screen: return,
     * add file, delete/download all, and upload/continue.
     */
    private void initViews() {
        patientHistory = new PatientHistory();
        recyclerView = findViewById(R.id.recyclerView);
        // Both lists use a vertical LinearLayoutManager, and setHasFixedSize lets RecyclerView
        // skip re-measuring its own size when the items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fetchRecyclerView = findViewById(R.id.fetchRecyclerView);
        fetchRecyclerView.setHasFixedSize(true);
        fetchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtreuploadalert = findViewById(R.id.txtreuploadalert);
        delete_All = findViewById(R.id.deleteall);
        imagePhoto = findViewById(R.id.layoutTakePicture);
        imagecamera = findViewById(R.id.image_camera);
        txtdelete = findViewById(R.id.txtdelete);
        btnReturn = findViewById(R.id.btn_return);
        patientName = findViewById(R.id.text_patient_name);
        date = findViewById(R.id.txtDate);
        layoutUpload = findViewById(R.id.layoutUpload);
        view =findViewById(R.id.view1);
        // Shows today's date, converted by Utils.convertDate between the two patterns given, after
        // the localized "today" label.
        date.setText(getResources().getString(R.string.today) + ": " + Utils.convertDate("dd-MMM-yyyy", Utils.fetchCurrentDate(), "MM-dd-yyyy"));
        upload = findViewById(R.id.btn_upload);

        // The list has only just been created here, so it is always empty at this point and the
        // card stays hidden until a file is staged or results arrive.
        if (uplodFileList.isEmpty()) {
            delete_All.setVisibility(View.GONE);
        }

        // Adapter for results already on the server. It starts with an empty list and is filled
        // through update() in onImagefetchsuccess.
        uploadAdapter = new PatientLabUploadAdapter(this, new ArrayList<>(),
                new PatientLabUploadAdapter.UploadEventListener() {
                    @Override
                    public void onDownloadTapped(int position) {
                        // Downloading writes to shared storage, so without the write permission
                        // the download stops with a toast and nothing is fetched.
                        if (ActivityCompat.checkSelfPermission(CartViewLabResultActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(CartViewLabResultActivity.this, "No Permission", Toast.LENGTH_SHORT).show();
                        } else
                        {
                            // A false downloadAll makes LabAsyncTask fetch only the single file
                            // whose URL and name are set just below.
                            downloadAll = false;
                            // position comes from uploadAdapter, whose items are the entries of
                            // recordArrayData.
                            imageURL = recordArrayData.get(position).getFilepath();
                            imageName = recordArrayData.get(position).getFilename();
                            LabAsyncTask labAsyncTask = new LabAsyncTask();
                            labAsyncTask.execute();
                        }
                    }

                    @Override
                    public void onDeletedTapped(int position) {
                        Dialog dialog = new Dialog(CartViewLabResultActivity.this);
                        View view = LayoutInflater.from(CartViewLabResultActivity.this).inflate
                                (R.layout.dailogue_delete, null);
                        // Not cancelable, so the dialog closes only through its cancel or ok
                        // button.
                        dialog.setCancelable(false);
                        dialog.setContentView(view);
                        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.show();

                        Button cancel = view.findViewById(R.id.btncancel);
                        Button ok = view.findViewById(R.id.btnok);
                        TextView txtcontent = view.findViewById(R.id.txtcontent);
                        txtcontent.setText("Are you sure you want to delete the selected file?");

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Server delete request built from the user id and the file id of
                                // the tapped result.
                                HashMap<String, String> params = new HashMap<>();
                                params.put("user_id", Session.getUserId());
                                params.put("file_id", recordArrayData.get(position).getFileId());
                                // The request is sent and the row is removed locally right away,
                                // before any reply. setDatas then fetches the list again, so the
                                // screen ends up matching the server, and onLabImageDeletesuccess
                                // only shows a toast.
                                labOrderPresenter.deleteResultsOfTest(params);
                                recordArrayData.remove(position);
                                setDatas();
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onImageTapped(int position) {
                        // Opens a preview of the tapped result's file path in an image dialog.
                        showDialogImage(recordArrayData.get(position));
                    }

                    @Override
                    public void onReUploadStatus() {
                        // Reacts to the adapter's re-upload signal by showing the re-upload
                        // notice.
                        txtreuploadalert.setVisibility(View.VISIBLE);
                    }
                });

        // Adapter for files staged on this device but not yet uploaded. It is built over
        // uplodFileList, which getFileParts and getFileDetails also read.
        uploadLabAdapter = new LaborderUploadAdapter(uplodFileList, this,
                new LaborderUploadAdapter.UploadEventListener() {
                    @Override
                    public void onDeleteTapped(int position) {
                        Dialog dialog = new Dialog(CartViewLabResultActivity.this);
                        View view = LayoutInflater.from(CartViewLabResultActivity.this).inflate
                                (R.layout.dailogue_delete, null);
                        dialog.setCancelable(false);
                        dialog.setContentView(view);
                        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.show();

                        Button cancel = view.findViewById(R.id.btncancel);
                        Button ok = view.findViewById(R.id.btnok);
                        TextView txtcontent = view.findViewById(R.id.txtcontent);
                        txtcontent.setText("Are you sure you want to delete the selected file?");
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A staged file exists only on the device, so deleting it just
                                // drops it from the list. No request is sent.
                                uplodFileList.remove(position);
                                if (uplodFileList.isEmpty()) {
                                    delete_All.setVisibility(View.GONE);
                                }
                                uploadLabAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });

                    }

                    @Override
                    public void onEditTapped(int position) {
                        // false selects edit mode: the dialog changes the title and notes of the
                        // entry at position.
                        showEditDialog(position, false);
                    }

                    @Override
                    public void onImageTapped(int position) {
                    }

                });


        btnReturn.setOnClickListener(view -> {
            // Opens the patient history screen. This activity is not finished, so it stays on the
            // back stack.
            Intent intent = new Intent(this, PatientHistoryActivity.class);
            startActivity(intent);
        });
        imagePhoto.setOnClickListener(view -> {
            // The request is made only when all three permissions are missing. If any one is
            // granted, the chooser opens, and the camera option then checks the camera permission
            // on its own.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
            } else {
                getgalleryChooserDialog();
            }
        });
        delete_All.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label comes from onImagefetchsuccess: "Download all" when server results
                // exist, otherwise "Delete all". So the same card either downloads every result or
                // drops every staged file.
                if (txtdelete.getText().toString().equals("Download all")) {
                    downloadAll = true;
                    LabAsyncTask labAsyncTask = new LabAsyncTask();
                    labAsyncTask.execute();
                } else {
                    // The adapter and the list are both cleared, and then the adapter is notified
                    // once.
                    uploadLabAdapter.clear();
                    uplodFileList.clear();
                    uploadLabAdapter.notifyDataSetChanged();
                    delete_All.setVisibility(View.GONE);
                }

            }
        });
        upload.setOnClickListener(view -> {

            // "Continue" is the label onImagefetchsuccess sets when results already exist. In that
            // mode the button only goes back and uploads nothing.
            if (upload.getText().toString().equals("Continue"))
            {
                // Inside this lambda, super refers to the activity's superclass, so this performs
                // the normal back navigation.
                super.onBackPressed();
            }
            else {
                // Disabled while the request runs so a second tap cannot send the same files
                // again. setDatas enables it after a successful upload, onError after a failed one.
                upload.setEnabled(false);
                showLoading(this, "Please wait..");
                // Each value goes out as a plain form field. file_details describes the staged
                // files in the same order as the file_upload[] parts from getFileParts, because
                // both walk uplodFileList by index.
                HashMap<String, RequestBody> hashMap = new HashMap<>();
                // user_id, session_id, organization_id, patient_id and order_id all come from
                // Session. The server therefore ties the files to the session's current patient
                // and order.
                hashMap.put("user_id", RequestBody.create(MultipartBody.FORM, Session.getUserId()));
                hashMap.put("session_id", RequestBody.create(MultipartBody.FORM, Session.getSessionId()));
                hashMap.put("organization_id", RequestBody.create(MultipartBody.FORM, Session.getOrganizationId()));
                hashMap.put("patient_id", RequestBody.create(MultipartBody.FORM, Session.getPatientId()));
                hashMap.put("file_details", RequestBody.create(MultipartBody.FORM, getFileDetails()));
                hashMap.put("order_id", RequestBody.create(MultipartBody.FORM, Session.getOrderId()));
                hashMap.put("time_zone", RequestBody.create(MultipartBody.FORM, Utils.getTimeZone()));
                // The form fields and the file parts are sent in one multipart request.
                DataManager.getDataManager().resultOfTestUpload(hashMap, getFileParts(), new RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String value) {
                        // On success, setDatas fetches the results again. Once results exist, the
                        // screen switches to view mode and setDatas enables the button again.
                        hideLoading();
                        showToast(value);
                        setDatas();
                    }
        
                    @Override
                    public void onError(String errorMessage) {
                        hideLoading();
                        upload.setEnabled(true);
                        showToast(errorMessage);
                    }
                });
            }

        });
    }

    /**
     * Builds one multipart part per staged file, all under the field name file_upload[] and in
     * list order. For example, three staged files give an array of three parts, and index 0 is the
     * first entry of uplodFileList. Each body is given the total file count.
     */
    private MultipartBody.Part[] getFileParts() {
        MultipartBody.Part[] uploadImagesParts = new MultipartBody.Part[uplodFileList.size()];
        for (int index = 0; index < uplodFileList.size(); index++) {
            UploadLabList dataItem = uplodFileList.get(index);
            ProgressRequestBody fileBody = new ProgressRequestBody(uplodFileList.size(),new File(dataItem.getImage()),new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {
                    // Forwards progress to onUploadProgress, which is empty, so progress is not
                    // shown anywhere.
                    onUploadProgress(percentage);
                }

                @Override
                public void onProgressTitle(int currentProgressNo) {

                }

                @Override
                public void onFinish() {

                }
            });
            uploadImagesParts[index] = Utils.prepareFilePart("file_upload[]",dataItem.getImage(), fileBody);
        }
        return uploadImagesParts;
    }

    /**
     * Builds the file_details value: one JSON object per staged file with title, description (the
     * notes), document_type and file_name. ArrayList.toString joins them as "[{...}, {...}]",
     * which is a valid JSON array. If a put throws, the exception is printed and the partly filled
     * object is still added, so the count still matches the file parts.
     */
    private String getFileDetails() {
        ArrayList<JSONObject> jsonarray = new ArrayList<>();
        for (int index = 0; index < uplodFileList.size(); index++) {
            UploadLabList dataItem = uplodFileList.get(index);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("title", dataItem.getTitle());
                jsonObject.put("description", dataItem.getNotes());
                jsonObject.put("document_type", dataItem.getDocumentType());
                jsonObject.put("file_name", dataItem.getFilename());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonarray.add(jsonObject);
        }
        return jsonarray.toString();
    }

    /**
     * Opens a bottom sheet with three sources: camera, gallery and documents. Each option
     * dismisses the sheet before it acts.
     */
    private void getgalleryChooserDialog() {
        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.fragment_inbox_sent_thread, null);
        layoutGallery = view.findViewById(R.id.layoutGallery);
        layoutCamera = view.findViewById(R.id.layoutCamera);
        layoutDocuments = view.findViewById(R.id.layoutDocuments);

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        // A transparent decor background lets the inflated layout's own shape show instead of the
        // default sheet background.
        Objects.requireNonNull(dialog.getWindow()).getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog.setContentView(view);
        dialog.show();

        layoutCamera.setOnClickListener(v -> {
            dialog.dismiss();
            // The camera is refused while a call is active, checked through the two Session call
            // flags.
            if (Session.isCallFromRC() || Session.isCallFromWebRR()) {
                showToast(getResources().getString(R.string.already_in_call));
                return;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 9);
                return;
            }
            // The photo comes back in case 9 of onActivityResult, which reads mCurrentPhotoPath.
            cameraChooserIntent();

        });

        layoutGallery.setOnClickListener(v -> {
            dialog.dismiss();
            // The keyboard is hidden before the external chooser opens.
            Utils.hideSoftKeyboard(this);
            galleryChooserIntent(false, 0);
        });
        layoutDocuments.setOnClickListener(view1 -> {
            dialog.dismiss();
            Utils.hideSoftKeyboard(this);
            galleryChooserIntent(true, 4);
        });
    }

    @Override
    public void onDocumentTypeSuccess(ArrayList<SpinnerPreset> arrayList) {
        // Replaces the list that showEditDialog shows in its spinner and that setFavourite and
        // getDocumentPosition search.
        documentTypesArray = arrayList;
    }

    /**
     * Opens the title/notes dialog. With isNewFile true, it stages a new entry for the file in
     * filePaths, and position is ignored. With false, it edits the title and notes of the staged
     * entry at position and keeps its file, type and name.
     */
    private void showEditDialog(int position, boolean isNewFile) {
        // Attaches the staged-file adapter each time, so the staged list is shown even before any
        // entry has been saved.
        fetchRecyclerView.setAdapter(uploadLabAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams")
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_edit_note, null);
        final TextInputEditText noteEditText = dialogLayout.findViewById(R.id.ediText);
        final TextInputEditText titleEditText = dialogLayout.findViewById(R.id.edtTitle);
        MaterialButton saveButton = dialogLayout.findViewById(R.id.btnSave);
        MaterialButton btnCancel = dialogLayout.findViewById(R.id.btnCancel);
        spinnerTypes = dialogLayout.findViewById(R.id.spinnerTypes);
        TextView txtHead = dialogLayout.findViewById(R.id.txtHead);
        builder.setView(dialogLayout);
        final Dialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // Keeps the soft keyboard open while the dialog is shown, so the title can be typed at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        // The spinner items are read from documentTypesArray when the dialog opens. Types that
        // arrive later do not appear in a dialog that is already open.
        if (documentTypesArray != null) {
            ArrayAdapter<SpinnerPreset> spinnerAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, documentTypesArray);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            spinnerTypes.setAdapter(spinnerAdapter);
        }
        if (!isNewFile) {
            // Editing keeps the existing document type, so the spinner and its heading are hidden.
            spinnerTypes.setVisibility(View.GONE);
            txtHead.setVisibility(View.GONE);
            noteEditText.setText(uplodFileList.get(position).getNotes());
            titleEditText.setText(uplodFileList.get(position).getTitle());
            titleEditText.requestFocus();
            // Moves the cursor to the end of each prefilled field so that typing continues the
            // existing text.
            noteEditText.setSelection(noteEditText.getText().toString().length());
            titleEditText.setSelection(titleEditText.getText().toString().length());
        } else {
            spinnerTypes.setVisibility(View.VISIBLE);
            // Preselects Pathology or Radiology before the user picks a type.
            setFavourite();

        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is closed first, and the field values are read afterwards from views
                // the listener still holds.
                dialog.cancel();
                uploadLabList = new UploadLabList();
                if (isNewFile) {
                    uploadLabList.setImage(filePaths);
                    uploadLabList.setTitle(titleEditText.getText().toString());
                    uploadLabList.setNotes(noteEditText.getText().toString());
                    // getSelectedItemPosition returns -1 when the spinner has no items, for
                    // example when the types have not arrived. In that case no document type is
                    // set.
                    int typePosition = spinnerTypes.getSelectedItemPosition();
                    if (typePosition >= 0) {
                        uploadLabList.setDocumentType(documentTypesArray.get(typePosition).getId());
                    }
                    uploadLabList.setUpdatedDate(Utils.getCurrentDate());
                    // Keeps the text after the last slash: "/storage/docs/scan.pdf" gives
                    // "scan.pdf". A path with no slash gives lastIndexOf -1, so the whole string
                    // is used.
                    uploadLabList.setFilename(filePaths.substring(filePaths.lastIndexOf('/') + 1));
                    uplodFileList.add(uploadLabList);
                }
                else {
                    uploadLabList.setImage(uplodFileList.get(position).getImage());
                    uploadLabList.setTitle(titleEditText.getText().toString());
                    uploadLabList.setNotes(noteEditText.getText().toString());
                    uploadLabList.setDocumentType(uplodFileList.get(position).getDocumentType());
                    uploadLabList.setUpdatedDate(Utils.getCurrentDate());
                    uploadLabList.setFilename(uplodFileList.get(position).getFilename());
                    // The old entry is replaced by a new object appended at the end, so an edited
                    // file moves last. Editing A in [A, B, C] gives [B, C, A']. The upload order
                    // changes with it, and getFileParts and getFileDetails stay paired because
                    // both read the list in order.
                    uplodFileList.remove(position);
                    uplodFileList.add(uploadLabList);
                }
                // The card appears after any save. Its label, "Delete all" or "Download all",
                // stays as onImagefetchsuccess last set it.
                delete_All.setVisibility(View.VISIBLE);
                fetchRecyclerView.setAdapter(uploadLabAdapter);
                uploadLabAdapter.notifyDataSetChanged();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dialog.cancel();
            }
        });
    }

    /**
     * Preselects the document type: "Pathology" when Session says the user came from a lab order
     * (the string "true"), otherwise "Radiology". The loop does not stop, so with duplicate names
     * the last match wins. With no match, the spinner keeps its first item.
     */
    private void setFavourite() {


        String labOrder = Session.getIsFromLabOrder();
        if (labOrder.contentEquals("true")) {
            for (int i = 0; i < documentTypesArray.size(); i++) {
                String name = documentTypesArray.get(i)
                        .getName();
                if (name.contentEquals("Pathology"))
                    spinnerTypes.setSelection(i);
            }
        } else {
            for (int i = 0; i < documentTypesArray.size(); i++) {
                String name = documentTypesArray.get(i)
                        .getName();
                if (name.contentEquals("Radiology"))
                    spinnerTypes.setSelection(i);
            }
        }
    }

    /**
     * Returns the index of the first type whose name equals documentType, or 0 when none does. For
     * types [A, B, C], "C" gives 2 and "Z" gives 0.
     */
    private int getDocumentPosition(String documentType) {
        int spinnerPosition = 0;
        for (int i = 0; i < documentTypesArray.size(); i++) {
            String typeName = documentTypesArray.get(i).getName();
            if (documentType.contentEquals(typeName)) {
                spinnerPosition = i;
                break;
            }
        }
        return spinnerPosition;
    }

    /**
     * Fetches the results again. It first enables the upload button, shows the loading indicator
     * and attaches uploadAdapter, so every refresh also ends the disabled state set by the upload
     * click. It is called on create, after a delete, after an upload, and from
     * onImageUploadSuccess.
     */
    final void setDatas() {
        upload.setEnabled(true);
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        recyclerView.setAdapter(uploadAdapter);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        params.put("patient_id", Session.getPatientId());
        params.put("order_id", Session.getOrderId());
        // The reply goes to onImagefetchsuccess, or to showErrorMessage on failure.
        labOrderPresenter.fetchResultsOfTest(params);

    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CompressImageFile compressImageFile = new CompressImageFile();

        // Cancelled or failed picks fall through, so filePaths keeps its previous value and no
        // dialog opens.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera result: the photo is at mCurrentPhotoPath. From Android 11 (R) on, that
                // path is used as is. Below R, filePaths becomes the path that compressImage
                // returns.
                case 9:
                    Log.d("tiamdmobile","Activity request camera");
                    Uri filePath = Uri.parse(mCurrentPhotoPath);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        filePaths = filePath.getPath();
                    } else {
                        filePaths = compressImageFile.compressImage(this,filePath.getPath());
                    }
                    File isFileCreated = new File(filePath.getPath());


                    // Asks the media scanner to index the new photo so other apps can see it. The
                    // completion callback does nothing.
                    MediaScannerConnection.scanFile(this, new String[]{filePath.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String filePath, Uri uri) {
                        }
                    });
                    // Tests the original photo path, not filePaths, before opening the dialog in
                    // new-file mode.
                    if (!TextUtils.isEmpty(filePath.getPath())) {
                        showEditDialog(0, true);
                    }
                    break;

                // Gallery result: the Uri is resolved to a file path, and only PDF, JPEG and PNG
                // files are accepted. Any other type, or a path that cannot be resolved, shows the
                // invalid-file toast.
                case 10:
                    Log.d("tiamdmobile","Select result");
                    if (data != null) {
                        //Code for selection from gallery
                        Uri uri = data.getData();
                        filePaths = FileDatas.getPath(this, uri);
                        if (filePaths != null && Utils.getMimeType(filePaths) != null &&
                                (Utils.getMimeType(filePaths).contentEquals("application/pdf") ||
                                Utils.getMimeType(filePaths).contentEquals("image/jpeg") ||
                                Utils.getMimeType(filePaths).contentEquals("image/png"))) {
                            // Only images are compressed, and only below Android 11. PDFs keep
                            // their resolved path.
                            if (Utils.getMimeType(filePaths).contentEquals("image/jpeg") ||
                                    Utils.getMimeType(filePaths).contentEquals("image/png")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    filePaths =   FileDatas.getPath(this, uri);
                                } else {
                                    filePaths = compressImageFile.compressImage(this, filePaths);
                                }
                            }
                            // An empty path at this point, for example from compression, is
                            // reported as a corrupted file, and nothing is staged.
                            if (TextUtils.isEmpty(filePaths))
                            {
                                showToast(getResources().getString(R.string.file_has_been_corrupted));
                            }
                            else{
                                showEditDialog(0, true);
                            }
                        }
                        else
                        {
                            showToast(getResources().getString(R.string.invalid_file));
                        }

                    }
                    break;
                // Document result: PickiT resolves the Uri in its own time and reports the path
                // through PickiTonCompleteListener, which then applies the type checks.
                case 14:
                    if(data!=null)
                    {
                        Uri uri = data.getData();
                        pickiT.getPath(data.getData(),Build.VERSION.SDK_INT);
                    }
                    break;

            }
        }

    }

    /**
     * Reads the DATA column from the first row the resolver returns for the Uri. When the query
     * returns no cursor, it falls back to the Uri's own path.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }



    /**
     * Static form of the query with a one-column projection. getColumnIndexOrThrow throws when the
     * column is absent, and the finally block closes the cursor on every path.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };

            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }




    /**
     * Refreshes the results after an upload reported by the presenter, and closes the progress
     * dialog if one exists.
     */
    @Override
    public void onImageUploadSuccess(String s) {
        hideLoading();
        showToast(s);
        setDatas();
        if (imgProgressDialog != null) {
            imgProgressDialog.dismiss();
        }
    }

    @Override
    public void onLabImageDeletesuccess() {
        // Only a toast here, because onDeletedTapped already removed the row and called setDatas.
        showToast("Successfully Deleted");
    }

    /**
     * Stores the fetched results and picks the screen mode: upload mode when the list is empty,
     * view mode otherwise. It also hides the loading indicator that setDatas showed.
     */
    @Override
    public void onImagefetchsuccess(ArrayList<LabOrderUpload> arrayList) {
        hideLoading();
        recordArrayData = arrayList;



        // After the loop, createdBy holds the creator of the last result. An empty list leaves the
        // previous value, but createdBy is read only in the non-empty branch.
        for (int i = 0; i < arrayList.size(); i++) {
            createdBy = arrayList.get(i).getCreatedby();
        }


        if (recordArrayData.isEmpty()) {
            delete_All.setVisibility(View.GONE);
            // No results means nothing is on the server, so staged entries are cleared and the
            // upload area, the staged list and the "Save and continue" label return.
            uplodFileList.clear();
            layoutUpload.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            upload.setText("Save and continue");
            fetchRecyclerView.setVisibility(View.VISIBLE);
            txtdelete.setText("Delete all");
            txtreuploadalert.setVisibility(View.GONE);
        } else {
            layoutUpload.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            txtdelete.setText("Download all");
            upload.setText("Continue");
            fetchRecyclerView.setVisibility(View.GONE);
            delete_All.setVisibility(View.VISIBLE);
            // The re-upload notice appears only when the current user created the last result.
            if (createdBy.contentEquals(Session.getUserId())) {
                txtreuploadalert.setVisibility(View.VISIBLE);
            }
        }


        // Runs in both modes, so the results list always shows the fetched items, even when there
        // are none.
        uploadAdapter.update(arrayList);

    }

    @Override
    public void onUploadProgress(int percentage) {

    }

    @Override
    public void setLabOrders(LabOrder labOrder) {

    }

    /**
     * Shared failure path for presenter calls. It hides the loading indicator, shows the message,
     * and closes the progress dialog if one exists.
     */
    @Override
    public void showErrorMessage(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
        if (imgProgressDialog != null) {
            imgProgressDialog.dismiss();
        }
    }

    /**
     * Downloads in the background using the imageURL and imageName fields. With downloadAll set, it
     * walks every result and overwrites both fields per item; otherwise it fetches the pair already
     * set.
     * The toast appears once, after every attempt has finished, and reports failure if any file
     * could not be saved.
     */
    private class LabAsyncTask extends AsyncTask<Void, Void, Void> {
        // Captured when the task is created, so a task that is still running cannot change what
        // a queued single download fetches.
        private final boolean all = downloadAll;
        private final String url = imageURL;
        private final String name = imageName;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute after
         * doInBackground returns, so the final value is seen.
         */
        private boolean failed = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Each result's URL and name are written into the activity fields before filedownload,
            // which reads those fields. A failed file does not stop the loop. With three results
            // where the second fails, the other two are saved, failed ends true, and the toast
            // reports failure.
            if(all){
                for(int i=0;i<recordArrayData.size();i++) {
                    imageURL = recordArrayData.get(i).getFilepath();
                    imageName = recordArrayData.get(i).getFilename();
                    if (!filedownload()) {
                        failed = true;
                    }
                }
            } else {
                // Copies the captured pair back into the fields that filedownload reads, since a
                // download-all task that ran earlier may have left other values there.
                imageURL = url;
                imageName = name;
                failed = !filedownload();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (failed) {
                Toast.makeText(CartViewLabResultActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CartViewLabResultActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves imageURL as /sdcard/<app_name>/imageName, creating the folder when absent and
     * replacing any file of the same name. Returns false when the file could not be saved: an
     * exception is printed, and that file is skipped.
     */
    private boolean filedownload() {
        try {
            // Opens a plain GET connection. setDoOutput(false) means no request body is sent.
            URL url = new URL(imageURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();

            String appname = getResources().getString(R.string.app_name);
            File direct = new File(Environment.getExternalStorageDirectory() + "/" + appname);

            // Creates the app-named folder, and any missing parents, when it does not exist yet.
            if (!direct.exists()) {
                File wallpaperDirectory = new File("/sdcard/" + appname + "/");
                wallpaperDirectory.mkdirs();
            }

            File baseDir = new File("/sdcard/" + appname + "/");
            File file = new File(baseDir, imageName);
            // Rejects names that resolve outside the folder. "report.pdf" passes, while
            // "../report.pdf" resolves to the parent folder, so the method disconnects and returns
            // false without writing.
            if (!file.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                urlConnection.disconnect();
                return false;
            }

            // An existing file with the same name is deleted first, so the new download replaces
            // it.
            if (file.exists()) {
                file.delete();
            }
            // Both streams are closed by try-with-resources, and the connection is closed by the
            // finally block.
            try (FileOutputStream fileOutput = new FileOutputStream(file);
                 InputStream inputStream = urlConnection.getInputStream()) {

            int totalSize = urlConnection.getContentLength();

            int downloadedSize = 0;

            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // Copies up to 1024 bytes per read until read returns -1 at end of stream. read
            // returns at least one byte otherwise, so the > 0 test stops only at the end.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
            }
            fileOutput.close();
            } finally {
                urlConnection.disconnect();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Loads the result's file path into an image dialog with Glide. The progress bar is hidden
     * whether the load succeeds or fails.
     */
    public void showDialogImage(LabOrderUpload labOrderUpload) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_show_image, null);
        final ImageView imageView = dialogView.findViewById(R.id.imageViews);
        Button closeButton = dialogView.findViewById(R.id.closeButton);
        ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(labOrderUpload.getFilepath())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on to its normal handling, which sets the
                        // error or loaded drawable on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);

                        return false;
                    }
                }).into(imageView);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void PickiTonUriReturned() {

    }

    @Override
    public void PickiTonStartListener() {

    }

    @Override
    public void PickiTonProgressUpdate(int progress) {

    }

    /**
     * Receives the path PickiT resolved for case 14. It applies the same PDF/JPEG/PNG check as the
     * gallery branch but does no compression. An accepted file opens the dialog in new-file mode,
     * and anything else shows the invalid-file toast.
     */
    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
        filePaths = path;
        if (filePaths != null && Utils.getMimeType(filePaths) != null &&
                (Utils.getMimeType(filePaths).contentEquals("application/pdf") ||
                Utils.getMimeType(filePaths).contentEquals("image/jpeg") ||
                Utils.getMimeType(filePaths).contentEquals("image/png"))) {

            if (TextUtils.isEmpty(filePaths))
            {
                showToast(getResources().getString(R.string.file_has_been_corrupted));
            }
            else{
                showEditDialog(0, true);
            }
        }
        else
        {
            showToast(getResources().getString(R.string.invalid_file));
        }
    }
}
