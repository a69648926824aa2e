/*
 * Connects the login screen to the network layer: each public method builds a request, passes it
 * to a DataManager singleton with a RetrofitCallback, and forwards the result or error message to
 * the LoginView given at construction. Login and logout params combine the arguments with values
 * held in Session. The resource lookups decode a Base64 JSON payload into AppData and store codes
 * in Session before notifying the view. The certificate methods map a URL to a file under external
 * storage: one queues a system download to that file and the other checks whether the file already
 * exists.
 */
package com.britevan.tiatele.presenters;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.models.AppData;
import com.britevan.tiatele.models.User;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Base64;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.LoginView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class LoginPresenter {

    /**
     * Receives every callback; it is private and assigned only in the constructor, so it stays the
     * same view for the presenter's lifetime.
     */
    private LoginView loginView;

    /**
     * Assigned from the system download service each time downloadCertificate runs.
     */
    public DownloadManager downloadManager;

    public LoginPresenter(LoginView loginView) {
        this.loginView = loginView;
    }

    /**
     * Sends the credentials together with the device and app fields from loginParams; each of the
     * three callbacks maps directly onto a LoginView method, and onPascheck passes its two strings
     * through unchanged.
     */
    public void login(String userName, String password) {
        DataManager.getDataManager().login(loginParams(userName, password), new RetrofitCallback<User>() {

            @Override
            public void onSuccess(User response) {
                loginView.onSuccessLogin(response);
            }

            @Override
            public void onError(String errorMessage) {
                loginView.onError(errorMessage);
            }

            @Override
            public void onPascheck(String ispasstrue,String err) {
                loginView.onPasscheck(ispasstrue,err);
            }
        });
    }

    /**
     * Ends the server session named by the Session ids read at call time, so call it before those
     * ids are cleared.
     */
    public void logOut() {
        DataManager.getDataManager().logOut(logOutParams(), new RetrofitCallback<String>() {

            @Override
            public void onSuccess(String response) {
                loginView.onLogOutSuccess(response);
            }

            @Override
            public void onError(String errorMessage) {
                loginView.onError(errorMessage);
            }
        });
    }

    /**
     * Looks up app resources for an app code and version through the resource data manager, not
     * the main one.
     */
    public void fetchResources(String appCode, String version) {

        DataManager.getResourceDataManager().fetchResources(appCode, version, new RetrofitCallback<AppData>() {
            @Override
            public void onSuccess(AppData response) {

                try {
                    // The payload arrives as Base64 text wrapping JSON; both a null payload and a
                    // decoded object with no base URL are reported as a wrong app code.
                    if (response.getAppData() != null) {
                        // Decodes with flags 0, reads the bytes as UTF-8, then parses them with
                        // Gson into a second AppData whose base URL drives the check below.
                        byte[] data = Base64.decode(response.getAppData(), 0);
                        String decodedData = new String(data, "UTF-8");
                        AppData baseurlData = new Gson().fromJson(decodedData, AppData.class);

                        if(!TextUtils.isEmpty(baseurlData.getBaseUrl())) {
                            // The app code is stored only after the base URL checks out, so a
                            // rejected code never reaches Session; the updated flag comes from the
                            // outer response, not the decoded one.
                            Session.setAppCode(appCode);
                            loginView.onSuccessResource(baseurlData, response.isUpdated());
                        } else {
                            loginView.onError("Please enter correct App code");
                        }
                    } else {
                        loginView.onError("Please enter correct App code");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                loginView.onError(errorMessage);
            }
        });
    }

    /**
     * Same decode and check as fetchResources, but the lookup is keyed by location params, and the
     * app and country codes saved to Session come from the outer response rather than from the
     * caller.
     */
    public void fetchLocationResources(HashMap<String, String> locationParams) {

        DataManager.getResourceDataManager().fetchLocationResources(locationParams, new RetrofitCallback<AppData>() {
            @Override
            public void onSuccess(AppData response) {

                try {
                    if (response.getAppData() != null) {
                        byte[] data = Base64.decode(response.getAppData(), 0);
                        String decodedData = new String(data, "UTF-8");
                        AppData baseurlData = new Gson().fromJson(decodedData, AppData.class);
                        if(!TextUtils.isEmpty(baseurlData.getBaseUrl())) {
                            Session.setAppCode(response.getAppCode());
                            Session.setCountryCode(response.getCountryCode());

                            loginView.onSuccessLocationResource(baseurlData);
                        } else {
                            loginView.onError("Please enter correct App code");
                        }
                    } else {
                        loginView.onError("Please enter correct App code");
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                loginView.onError(errorMessage);
            }
        });
    }
    /**
     * Queues a system download of the file at the URL into the same local path that
     * isCertificateExistsOnLocal checks; it returns as soon as the request is queued, before the
     * file arrives.
     */
    public void downloadCertificate(String certificateBaseUrl) {

        downloadManager = (DownloadManager) TiaPerpheralApp.appContext.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(certificateBaseUrl);

        DownloadManager.Request request = new DownloadManager.Request(uri);

        // Any Wi-Fi or mobile network is allowed except while roaming; the MIME type is derived
        // from the URL by Utils.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setMimeType(Utils.getMimeType(uri.toString()));
        request.setTitle("File Downloading ...");
        request.setVisibleInDownloadsUi(true);
        // The file name is the URL's tail from the last slash, slash included: for a URL ending in
        // /certs/ca.pem the file is TiaTele HUB/ca.pem under external storage. A URL with no slash
        // makes substring(-1) throw.
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/TiaTele HUB" + certificateBaseUrl.substring(certificateBaseUrl.lastIndexOf("/")))));

        // getSystemService can return null; in that case nothing is queued and the caller is not
        // told.
        if (downloadManager != null) {
            downloadManager.enqueue(request);

        }
    }

    /**
     * Must build the path exactly as downloadCertificate does, or a downloaded certificate will
     * not be found here.
     */
    public boolean isCertificateExistsOnLocal(String certificateBaseUrl) {
        File file = new File(Environment.getExternalStorageDirectory(), "/TiaTele HUB" + certificateBaseUrl.substring(certificateBaseUrl.lastIndexOf("/")));
        return file.exists();
    }

    /**
     * Sends the scanned QR text under the qrcode key and hands only the user id from the reply to
     * the view.
     */
    public void qrCodeScan(String qrcode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("qrcode", qrcode);

        DataManager.getDataManager().qrCodeScanData(map, new RetrofitCallback<User>() {
            @Override
            public void onSuccess(User user) {
                loginView.onQRCOdeScanSuccess(user.getId());
            }

            @Override
            public void onError(String errorMessage) {
                loginView.onError(errorMessage);
            }
        });
    }

    /**
     * Sends the user id and verifyId pair and passes the whole returned User to onVerifyUser.
     */
    public void verifyUserId(String userId, String verifyId){
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("verifyId", verifyId);

        DataManager.getDataManager().verifyUserId(map, new RetrofitCallback<User>() {
            @Override
            public void onSuccess(User user) {
                loginView.onVerifyUser(user);
            }

            @Override
            public void onError(String errorMessage) {
                loginView.onError(errorMessage);
            }
        });
    }

    /**
     * Builds the login form from the credentials, the FCM token held in Session, and fixed device
     * and app identifiers.
     */
    private HashMap<String, String> loginParams(String userName, String password) {
        HashMap<String, String> map = new HashMap<>();
        map.put("login_username", userName);
        map.put("login_password", password);
        map.put("device_token", Session.getFCMToken());
        map.put("app_type", "Cart");
        map.put("device_type", "0");
        map.put("app_name", "tiamdmobile");
        map.put("app_type", "CART");
        return map;
    }

    /**
     * Both values are read from Session when logOut runs.
     */
    private HashMap<String, String> logOutParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", Session.getSessionId());
        map.put("user_id", Session.getUserId());
        return map;
    }

}
