/*
 * Gives fragments shared helpers: the subclass supplies the layout through getFragmentLayout, and
 * the methods cover the socket connection check, fragment replacement, one progress dialog at a
 * time, short toasts and runtime permission requests. The progress helpers share
 * isProgressBarRunning and progressDialog, so each show must be paired with hideProgressBar before
 * another dialog can appear. Permission results arrive in onRequestPermissionsResult and are
 * passed on to requestPermissionResult, which subclasses override.
 */
package com.britevan.tiatele.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class has common members which can be shared in every fragment
 */

public abstract class BaseFragment extends Fragment {
    public String mCurrentPhotoPath;
    /**
     * True from a show until the matching hide, which stops a second dialog from being created
     * over the first.
     */
    private boolean isProgressBarRunning = false;
    private ProgressDialog progressDialog;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceStateBase) {
        return inflater.inflate(getFragmentLayout(), container, false);
    }

    /**
     * Fragment layout
     *
     * @return the fragment layout ID
     */

    protected abstract int getFragmentLayout();

    /**
     * Returns true only when the socket is already connected; otherwise it starts a connection and
     * returns false, even if that connect call succeeds, so callers must check again later.
     */
    public boolean isSocketConnection() {
        if (!SocketConnection.isConnected()) {
            SocketConnection.connect();
            return false;
        }
        return true;
    }

    public void replaceFragment(int container, Fragment selectedFragment, String tag, boolean isAddToBackStack) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The tag names both the fragment and, when kept, the back stack entry, so the fragment
        // can be found by tag and the entry popped by name.
        fragmentTransaction.replace(container, selectedFragment, tag);
        if (isAddToBackStack)
            fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    public void showProgressBar(Context con, String message) {
        if (!isProgressBarRunning) {
            progressDialog = new ProgressDialog(con);
            progressDialog.setMessage(message);
            progressDialog.show();
            // Back presses and outside touches can't dismiss it, so only hideProgressBar removes
            // it.
            progressDialog.setCancelable(false);
            isProgressBarRunning = true;
        }
    }

    public void showProgressBar(Context con) {
        if (!isProgressBarRunning) {
            progressDialog = new ProgressDialog(con);
            progressDialog.setMessage(getResources().getString(R.string.msg_please_wait));
            progressDialog.show();
            progressDialog.setCancelable(false);
            isProgressBarRunning = true;
        }
    }

    public void hideProgressBar() {
        if (progressDialog != null && isProgressBarRunning) {
            progressDialog.dismiss();
            progressDialog = null;
            // The flag is true at this point, so toggling sets it back to false.
            isProgressBarRunning = !isProgressBarRunning;
        }
    }

    public void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when every permission is already granted, and an empty array also gives
     * true. The first denied permission that needs a rationale stops the loop: a dialog is shown,
     * false is returned, and pressing yes requests that permission together with the denied ones
     * found before it, while later entries go unchecked in that call. Otherwise all denied
     * permissions are requested at once and false is returned.
     */
    public boolean checkForRunTimePermission(String[] permissions, String permissionMessage, int requsetCode) {
        List<String> permissionsNeeded = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (ContextCompat.checkSelfPermission(getActivity(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle(getActivity().getResources().getString(R.string.permission_title));
                    alertBuilder.setMessage(permissionMessage);
                    alertBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        permissionsNeeded.add(perm);
                        dialog.dismiss();
                        requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), requsetCode);
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                    return false;
                }
                permissionsNeeded.add(perm);
            }
        }
        if (permissionsNeeded.size() > 0) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), requsetCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Results go to requestPermissionResult, whose default does nothing.
        requestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Subclasses override this to handle the outcome of requests made through
     * checkForRunTimePermission, matching on requestCode.
     */
    protected void requestPermissionResult(final int requestCode, final String[] permissions, final int[] grantResults) {

    }
}
