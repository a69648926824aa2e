/*
 * Lets the user tap on a pain image to drop markers, undo the newest marker and upload a snapshot.
 * Each touch adds a new ImageView to headerLayout and records it in imageViews, and undo removes
 * the newest from both. Save draws headerLayout into a bitmap, writes it as a JPEG under the app's
 * files directory and hands it to PainScalePresenter as one multipart part with the Session
 * patient id. The presenter answers through onSaveImageSuccess, which returns RESULT_OK and closes
 * the screen, or onErrorImage. A connection receiver is registered in onResume and unregistered in
 * onPause.
 */
package com.britevan.tiatele.activities;

import android.graphics.Bitmap;
import android.os.Bundle;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.presenters.PainScalePresenter;
import com.britevan.tiatele.views.PainScaleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PainScaleActivity extends BaseActivity implements PainScaleView {
    private PainScalePresenter presenter;
    /**
     * Markers in the order they were added; the last one is what undo removes.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    RelativeLayout headerLayout;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pain_scale);
        setToolBar(getResources().getString(R.string.marked_images));
        setNavigationDrawer();
        initConnectionStatusViews();
        presenter=new PainScalePresenter(this);
     imageView=  findViewById(R.id.image_pain);
     headerLayout=findViewById(R.id.rlHeader);
        Button save=findViewById(R.id.btn_save);
        Button undo=findViewById(R.id.btn_undo);
        undo.setOnClickListener(view -> {
            // Undo with no markers does nothing.
            if (imageViews.isEmpty()) {
                return;
            }
            // The view and its list entry are removed together, so the list keeps matching the
            // layout.
            headerLayout.removeView(imageViews.get(imageViews.size()-1));
            imageViews.remove(imageViews.size()-1);
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showLoading(PainScaleActivity.this,getResources().getString(R.string.uploading));
                    // The drawing cache renders the header layout, markers included, as one
                    // bitmap.
                    headerLayout.setDrawingCacheEnabled(true);
                    headerLayout.buildDrawingCache();
                    Bitmap bmp = headerLayout.getDrawingCache();

                    File dir = new File(getFilesDir(), "TiaTele HUB");
                    // The result of mkdirs is ignored. If the folder cannot be made, the
                    // FileOutputStream fails and the catch below reports it.
                    dir.mkdirs();

                    // A millisecond timestamp in the name gives each save its own file.
                    String fileName = String.format("painScale%d.jpg", System.currentTimeMillis());

                    File file = new File(dir, fileName);
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        // A one-element array, because the presenter takes an array of parts under
                        // the name "files[]".
                        final MultipartBody.Part[] files = new MultipartBody.Part[1];
                        RequestBody requestFile =
                                RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        files[0] =
                                MultipartBody.Part.createFormData("files[]", file.getName(), requestFile);
                        presenter.saveMarkedImages(Session.getPatientId(),files);
                    }   catch (FileNotFoundException e) {
                        e.printStackTrace();
                        onErrorImage(e.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                        onErrorImage(e.toString());
                    }

                }catch (Exception e){
                    Log.d("Test", String.valueOf(e.getMessage()), e);
                    onErrorImage(e.toString());

                }

            }
        });
     imageView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {

             float x=motionEvent.getX();
             float y=motionEvent.getY();
          ImageView imageView=new ImageView(PainScaleActivity.this);
          imageView.setImageDrawable(ContextCompat.getDrawable(PainScaleActivity.this,R.drawable.personal_rem_bg));
          // The marker is offset 40 left and 50 up from the touch point. For example, a touch at
          // (200, 300) places it at (160, 250).
          imageView.setX(x-40);
          imageView.setY(y-50);

          imageViews.add(imageView);
          headerLayout.addView(imageView);
             // The motion action is not checked, so every touch event that reaches this listener
             // adds a marker.
             return false;
         }
     });
    }

    @Override
    public void onSaveImageSuccess(String message) {
        hideLoading();
        // RESULT_OK tells the calling screen that the upload succeeded.
        setResult(RESULT_OK);
        finish();

    }

    @Override
    public void onErrorImage(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }
}
