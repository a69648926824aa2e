/*
 * Lets the user attach camera photos or gallery files to a document that has a title, doctor, date
 * and type, and uploads it through UploadPresenter, which reports back through the UploadView
 * callbacks. The activity first loads document types into a spinner whose first row is a fixed
 * prompt, then preselects the type that matches the ResultType extra. Chosen files are kept in two
 * parallel lists, Uris for bookkeeping and file paths for the upload, and each is shown as a
 * removable thumbnail. The done button validates the form, converts the chosen date plus the
 * current time to UTC, and picks one of two presenter upload calls based on resultType.
 */
package com.britevan.tiatele.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.presenters.UploadPresenter;
import com.britevan.tiatele.utilities.FileUtils;
import com.britevan.tiatele.utilities.FilterUtils;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.UploadView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UploadActivity extends BaseActivity implements UploadView{

    /**
     * Kept index-aligned with filePaths, so entry i of both lists describes the same attachment.
     * The remove button relies on this.
     */
    private ArrayList<Uri> uriArrayList = new ArrayList<>();
    private ArrayList<String> filePaths = new ArrayList<>();
    private LinearLayout imageLayout;
    private CoordinatorLayout coordinatorLayout;
    private EditText titleEditText;
    private EditText doctorNameEditText;
    private EditText dateEditText;
    private Spinner type;
    private ArrayAdapter<SpinnerPreset> typeAdapter;
    /**
     * Index 0 holds the prompt entry with id "-1", and server types are appended after it.
     */
    private ArrayList<SpinnerPreset> documentTypeList = new ArrayList<>();
    private UploadPresenter uploadPresenter;
    private String dateSelected = "";
    /**
     * Stays 0 when the ResultType extra is absent. It decides both which spinner row is
     * preselected and which upload call is made.
     */
    private int resultType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        setToolBar(getIntent().getStringExtra("name"));
        setNavigationDrawer();
        findViews();
        initConnectionStatusViews();
        // Must run after findViews, because findViews creates uploadPresenter.
        fetchDocumentTypes();
    }

    private void fetchDocumentTypes() {
        // The dialog is dismissed later by either onDocumentTypeSuccess or showErrorMessage.
        showLoading(this,getResources().getString(R.string.msg_please_wait));
        uploadPresenter.fetchDocumentTypes();
    }

    /**
     * To initialize the views used in this screen.
     */
    private void findViews() {
        uploadPresenter = new UploadPresenter(this);
        if (getIntent().hasExtra("ResultType")) {
            resultType = getIntent().getIntExtra("ResultType", 0);
        }
        imageLayout = findViewById(R.id.imageLayout);
        titleEditText = findViewById(R.id.titleEditText);
        doctorNameEditText = findViewById(R.id.doctorNameEditText);
        dateEditText = findViewById(R.id.dateEditText);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        type = findViewById(R.id.spinnerType);

        titleEditText.setFilters(new InputFilter[] {FilterUtils.emojiExcludeFilter});
        doctorNameEditText.setFilters(new InputFilter[] {FilterUtils.emojiExcludeFilter});

        Button doneButton = findViewById(R.id.doneButton);
        ImageView addFile = findViewById(R.id.addFile);

        // This placeholder makes position 0 a prompt rather than a real type. validateFields
        // rejects that position, and changeDropDownPromtStyle greys it out.
        documentTypeList.add(new SpinnerPreset("-1",getResources().getString(R.string.type)));

        typeAdapter = new ArrayAdapter<SpinnerPreset>(this, android.R.layout.simple_spinner_item, documentTypeList) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                // Clears only the left padding of the closed spinner's row and keeps the other
                // three sides.
                view.setPadding(0, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                changeDropDownPromtStyle((TextView) view, position);
                return view;
            }

            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                final View view = super.getDropDownView(position, convertView, parent);
                changeDropDownPromtStyle((TextView) view, position);
                return view;
            }
        };

        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        type.setAdapter(typeAdapter);

        addFile.setOnClickListener(addImageOnClickListener);
        // Prefills today's date in the display format MMM-dd-yyyy, which is the same format the
        // done handler parses back.
        dateEditText.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", Utils.getDateTime(), "MMM-dd-yyyy"));
        doneButton.setOnClickListener(doneClickListener);
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDatePickerDialog(v, false, false, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(final DatePicker view, final int years, final int monthOfYear, final int dayOfMonth) {
                        final EditText textDate = (EditText) v;
                        // DatePicker months are zero-based, so monthOfYear + 1 is needed. For
                        // example, day 5 with month index 2 builds "5-3-" followed by the year,
                        // which is then reformatted to the display form.
                        textDate.setText(Utils.convertDateFromTimezone("dd-MM-yyyy",
                                String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(years), "MMM-dd-yyyy"));
                        dateSelected = textDate.getText().toString().trim();
                    }
                });
            }
        });
    }

    /**
     * Returns the index of the last entry whose id equals resultType as text, or 0 (the prompt)
     * when nothing matches. With resultType 0 and no type whose id is "0", the spinner stays on
     * the prompt.
     */
    private int getSelectedType() {

        int selectedType = 0;

        for (int i = 0; i < documentTypeList.size(); i++){
            if (documentTypeList.get(i).getId().equals(String.valueOf(resultType))) {
                selectedType = i;
            }
        }

        return selectedType;

    }

    /**
     * Method to change the spinner prompt text style.
     *
     * @param textview Reference of TextView.
     * @param position position of item in spinner.
     */
    private void changeDropDownPromtStyle(final TextView textview, final int position) {
        // Position 0 is the placeholder row that findViews adds.
        if (position == 0) {
            // Set the hint color to light grey.
            textview.setTextColor(ContextCompat.getColor(this, R.color.light_grey));
            // Bold prompt text to have more emphasis on prompt.
            textview.setTypeface(textview.getTypeface(), Typeface.BOLD);
        } else {
            // Rows can be recycled from position 0, so the colour and typeface are reset
            // explicitly for every other row.
            textview.setTextColor(Color.BLACK);
            textview.setTypeface(Typeface.create(textview.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        }
    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first failure only, returning
     * false. True means a title, a doctor name, a date, at least one attachment and a non-prompt
     * type are all present.
     */
    private boolean validateFields() {

        if (TextUtils.isEmpty(titleEditText.getText().toString())) {
            showToast(getResources().getString(R.string.upload_title_empty_validation_error_message));
            return false;
        } else if (TextUtils.isEmpty(doctorNameEditText.getText().toString())) {
            showToast(getResources().getString(R.string.upload_doctor_empty_validation_error_message));
            return false;
        } else if (TextUtils.isEmpty(dateEditText.getText().toString())) {
            showToast(getString(R.string.upload_date_empty_validation_error_message));
            return false;
        } else if (uriArrayList.size() == 0) {
            showToast(getResources().getString(R.string.upload_file_empty_validation_error_message));
            return false;
        } else if (type.getSelectedItemPosition() == 0) {
            showToast(getResources().getString(R.string.please_select_type));
            return false;
        }

        return true;
    }

    @Override
    public void onUploadSuccess() {
        hideLoading();
        // Leaves the screen once the presenter reports that the upload finished.
        onBackPressed();
    }

    @Override
    public void onDocumentTypeSuccess(ArrayList<SpinnerPreset> types) {
        hideLoading();
        // Appends after the prompt row, so server types occupy positions from 1 onward.
        documentTypeList.addAll(types);
        typeAdapter.notifyDataSetChanged();
        // The selection is set after notifyDataSetChanged so that the matched index already exists
        // in the adapter.
        type.setSelection(getSelectedType());
    }

    @Override
    public void showErrorMessage(String errorMessage) {

        hideLoading();

        showToast(errorMessage);

    }

    View.OnClickListener dateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePickerDialog(v,false,false,null);
        }
    };
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.hideSoftKeyboard(UploadActivity.this);
            if (validateFields()) {
                showLoading(UploadActivity.this,getResources().getString(R.string.msg_please_wait));
                // resultType 6 routes to the discharge-summary call. Every other value uses
                // uploadResult with the same arguments.
                if (resultType == 6) {
                    // The date field holds only a day, so the current time is appended before
                    // parsing with "MMM-dd-yyyy HH:mm:ss", and the result is sent in UTC as
                    // "yyyy-MM-dd HH:mm:ss". The type id is the SpinnerPreset id at the selected
                    // position, and it cannot be the prompt's "-1" because validation rejected
                    // position 0.
                    uploadPresenter.uploadDischargeSummary(titleEditText.getText().toString(),
                            doctorNameEditText.getText().toString(),
                            Utils.convertDateToUTC("MMM-dd-yyyy HH:mm:ss", dateEditText.getText().toString() + " " + Utils.getTime(), "yyyy-MM-dd HH:mm:ss"),
                            ((SpinnerPreset) type.getAdapter().getItem(type.getSelectedItemPosition())).getId(),
                            filePaths);
                } else {
                    uploadPresenter.uploadResult(titleEditText.getText().toString(),
                            doctorNameEditText.getText().toString(),
                            Utils.convertDateToUTC("MMM-dd-yyyy HH:mm:ss", dateEditText.getText().toString() + " " + Utils.getTime(), "yyyy-MM-dd HH:mm:ss"),
                            ((SpinnerPreset) type.getAdapter().getItem(type.getSelectedItemPosition())).getId(),
                            filePaths);
                }
            }
        }
    };

    View.OnClickListener addImageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            getChooserDialog();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tiamdmobile", "Activity result");
        // Cancelled or failed results are ignored. Request codes 9 and 10 match the ones handled
        // in requestPermissionResult.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Camera capture
                case 9:
                    Log.d("tiamdmobile", "Activity request camera");
                    // mCurrentPhotoPath is parsed as a Uri. Its path becomes both the upload path
                    // and the thumbnail source.
                    Uri imageUri = Uri.parse(mCurrentPhotoPath);
                    uriArrayList.add(imageUri);
                    filePaths.add(imageUri.getPath());
                    File imageFile = new File(imageUri.getPath());
                    // Registers the captured file with the system media store; the completion
                    // callback does nothing.
                    MediaScannerConnection.scanFile(this, new String[]{imageUri.getPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {}
                            });
                    setFileImageView(imageUri, imageFile, imageUri.getPath());
                    break;
                // Gallery selection
                case 10:
                    Log.d("tiamdmobile", "Select result");
                    // A null result intent adds nothing, so both lists stay unchanged and aligned.
                    if (data != null) {
                        Uri uri = data.getData();
                        uriArrayList.add(uri);
                        // The Uri is resolved to a filesystem path with FileUtils, both for the
                        // upload list and for the thumbnail.
                        filePaths.add(FileUtils.getPathFromUri(this, uri));
                        File file = new File(FileUtils.getPathFromUri(this, uri));
                        setFileImageView(uri, file, FileUtils.getPathFromUri(this, uri));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("tiamdmobile", "OnDestroy Upload");
        super.onDestroy();
    }

    /**
     * Inflates one thumbnail with a remove button and appends it to imageLayout. On removal, the
     * Uri's index in uriArrayList is looked up before the Uri is removed, and the same index is
     * then removed from filePaths so the two lists stay aligned. Glide loads the image only when
     * filePath is non-empty, but the row is added either way.
     */
    private void setFileImageView(Uri file, File item, String filePath) {
        LayoutInflater inflater = getLayoutInflater();
        final View imageItemView = inflater.inflate(R.layout.item_image, null);
        ImageView imageView = imageItemView.findViewById(R.id.itemImage);
        ImageView closeImageView = imageItemView.findViewById(R.id.removeImage);
        closeImageView.setOnClickListener(v -> {
            imageLayout.removeView(imageItemView);
            int pos = uriArrayList.indexOf(file);
            uriArrayList.remove(file);
            filePaths.remove(pos);
        });
        if (!TextUtils.isEmpty(filePath)) {
            Glide.with(this).load(new File(filePath)).into(imageView);
        }
        imageLayout.addView(imageItemView);
    }

    /**
     * Picks the largest power of two that keeps both decoded dimensions at or above the requested
     * size, and returns 1 when the image already fits. For example, for a 4000x3000 image with
     * reqWidth 1000 and reqHeight 750, the halves are 2000 and 1500. The loop doubles the factor
     * to 2 and then 4, stops when 1500/4 = 375 falls below 750, and returns 4, which decodes to
     * 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes over one stream: the first reads only the bounds to compute
     * inSampleSize, and the second reads the pixels at that reduced scale. Returns null if the
     * stream cannot be rewound between the passes.
     */
    public static Bitmap decodeSampledBitmapFromResource(InputStream res,
                                                         int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // reset requires mark support, so a stream without it is wrapped in a BufferedInputStream.
        final InputStream in = res.markSupported() ? res : new BufferedInputStream(res);
        // A mark limit of Integer.MAX_VALUE keeps the mark valid however many bytes the bounds
        // pass reads.
        in.mark(Integer.MAX_VALUE);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        try {
            in.reset();
        } catch (IOException e) {
            return null;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(in, null, options);
    }

    @Override
    protected void requestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 9) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults.length > 1) {
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        cameraChooserIntent();
                } else {
                    cameraChooserIntent();
                }
            }
        } else if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                galleryChooserIntent(true);
        }
    }
}
