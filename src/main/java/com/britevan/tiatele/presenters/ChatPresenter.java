/*
 * Uploads one chat media file as a multipart request and reports progress, success and failure to
 * a ChatView. uploadMediaFile wraps the file in a ProgressRequestBody whose percentage updates go
 * to chatView.onUploadProgress. It sends that body with form fields built from the current
 * Session. The sender and receiver ids are read from Session when the upload starts, so the
 * session must already hold the chat receiver.
 */
package com.britevan.tiatele.presenters;

import android.text.TextUtils;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.ChatMessage;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.ProgressRequestBody;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.ChatView;

import java.io.File;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ChatPresenter {
    public ChatView chatView;

    public ChatPresenter(ChatView chatView) {
        this.chatView = chatView;

    }
    //Uploading the Multi part files
    public void uploadMediaFile(String filePath) {
        // One-element array. When filePath is null or empty the element stays null, and the upload
        // request is still made with only the form fields.
        MultipartBody.Part[] mediaFile = new MultipartBody.Part[1];
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(1, file, new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {
                    chatView.onUploadProgress(percentage);
                }

                // Only percentage updates reach the view; the title and finish callbacks do
                // nothing.
                @Override
                public void onProgressTitle(int percentage) {

                }

                @Override
                public void onFinish() {

                }
            });
            mediaFile[0] = Utils.prepareFilePart("media_file", filePath, progressRequestBody);
        }
        DataManager.getDataManager().uploadMediaFile(getUploadRecordsParams(), mediaFile, new RetrofitCallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage userData) {
                chatView.onSuccessUploadFile(userData);
            }

            @Override
            public void onError(String errorMessage) {
                chatView.onUploadError(errorMessage);
            }
        });
    }

    /**
     * Each value is wrapped as a form-data RequestBody, and broadcast_id is always the literal
     * "0".
     */
    private static HashMap<String, RequestBody> getUploadRecordsParams() {
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("sender_id", RequestBody.create(MultipartBody.FORM, Session.getUserId()));
        params.put("receiver_id", RequestBody.create(MultipartBody.FORM, Session.getChatReceiverId()));
        params.put("broadcast_id", RequestBody.create(MultipartBody.FORM, "0"));
        return params;
    }
}
