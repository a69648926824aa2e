/*
 * Wraps Android runtime permission checks and requests so one fluent chain works from either an
 * Activity or a Fragment host. A static with() builds a PermissionObject holding that host. Its
 * has() checks a single permission, and request() passes the host, the names and a listener to a
 * PermissionRequestObject. ask() must run on that object first: it stores the request code, drops
 * names already granted, and either asks the system or calls the listener at once. The host then
 * has to forward its own result callback into onRequestPermissionsResult, which matches the stored
 * code and either may show an alert for the first denial or tells the listener everything was
 * granted.
 */
package com.britevan.tiatele.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.britevan.tiatele.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionUtil {

    /**
     * Exactly one of the two host fields is set, depending on the constructor used; every method
     * prefers the Activity when it is non-null and otherwise uses the Fragment.
     */
    public static class PermissionObject {
        private Activity mActivity;
        private Fragment mFragment;

        PermissionObject(Activity activity) {
            mActivity = activity;
        }

        PermissionObject(Fragment fragment) {
            mFragment = fragment;
        }

        /**
         * True only when the check reports PERMISSION_GRANTED; on the Fragment path the check runs
         * against getContext(), so it depends on the fragment having a context at that moment.
         */
        public boolean has(String permissionName) {
            int permissionCheck;
            if (mActivity != null) {
                permissionCheck = ContextCompat.checkSelfPermission(mActivity, permissionName);
            } else {
                permissionCheck = ContextCompat.checkSelfPermission(mFragment.getContext(), permissionName);
            }
            return permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        public PermissionRequestObject request(String[] permissionName, PermissionListener permissionListener) {
            if (mActivity != null) {
                return new PermissionRequestObject(mActivity, permissionName, permissionListener);
            } else {
                return new PermissionRequestObject(mFragment, permissionName, permissionListener);
            }
        }

        /**
         * Varargs form with the listener first, so names can trail, e.g. request(listener,
         * Manifest.permission.ACCESS_FINE_LOCATION) builds a one-element array.
         */
        public PermissionRequestObject request(PermissionListener permissionListener, String... permissionName) {
            if (mActivity != null) {
                return new PermissionRequestObject(mActivity, permissionName, permissionListener);
            } else {
                return new PermissionRequestObject(mFragment, permissionName, permissionListener);
            }
        }
    }

    /**
     * Carries state from ask() to onRequestPermissionsResult: the remembered request code and the
     * name array, which needToAsk() trims in place.
     */
    public static class PermissionRequestObject {
        private Activity mActivity;
        private Fragment mFragment;
        private String[] mPermissionNames;
        private PermissionListener permissionListener;
        private int mRequestCode;

        public PermissionRequestObject(Activity activity, String[] permissionName,
                                       PermissionListener PermissionListener) {
            mActivity = activity;
            mPermissionNames = permissionName;
            permissionListener = PermissionListener;
        }

        public PermissionRequestObject(Fragment fragment, String[] permissionName,
                                       PermissionListener PermissionListener) {
            mFragment = fragment;
            mPermissionNames = permissionName;
            permissionListener = PermissionListener;
        }

        /**
         * If nothing remains to ask, the listener fires synchronously and no system dialog
         * appears; e.g. asking for two permissions when one is already granted sends only the
         * other. Returns this so the caller can keep the object and forward the result to it
         * later.
         */
        public PermissionRequestObject ask(int reqCode) {
            mRequestCode = reqCode;
            if (needToAsk()) {
                if (mActivity != null) {
                    ActivityCompat.requestPermissions(mActivity, mPermissionNames, reqCode);
                } else {
                    mFragment.requestPermissions(mPermissionNames, reqCode);
                }
            } else {
                if (permissionListener != null) {
                    permissionListener.onPermissionsGranted();
                }
            }
            return this;
        }

        // Drops already granted permissions and reports whether any remain to be requested
        private boolean needToAsk() {
            // A null array counts as nothing to ask, so ask() goes straight to the listener.
            if (mPermissionNames == null) {
                return false;
            }
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size;
            // granted names are then removed by value.
            ArrayList<String> permissionNeedsToAsk = new ArrayList<>(Arrays.asList(mPermissionNames));
            for (String permission : mPermissionNames) {
                int checkRes;
                if (mActivity != null) {
                    checkRes = ContextCompat.checkSelfPermission(mActivity, permission);
                } else {
                    checkRes = ContextCompat.checkSelfPermission(mFragment.getContext(), permission);
                }
                if (checkRes == PackageManager.PERMISSION_GRANTED) {
                    permissionNeedsToAsk.remove(permission);
                }
            }
            // Replaces the stored array, so the indexes used later in onRequestPermissionsResult
            // refer to this trimmed list.
            mPermissionNames = permissionNeedsToAsk.toArray(new String[0]);
            return mPermissionNames.length != 0;
        }

        /**
         * Only ACCESS_FINE_LOCATION produces an alert; any other name matches no case and nothing
         * is shown.
         */
        private void showAlertMessageOnDeniedPermission(String permissionName) {
            switch (permissionName) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    if (mActivity != null) {
                        showAlert(mActivity.getResources().getString(R.string.location_permission_required));
                    } else {
                        showAlert(mFragment.getResources().getString(R.string.location_permission_required));
                    }
                    break;
            }
        }

        /**
         * Same location message as the rationale case, with the rationale message string appended
         * to it.
         */
        private void showAlertMessageOnDeniedWithNeverAsk(String permissionName) {
            switch (permissionName) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    if (mActivity != null) {
                        showAlert(mActivity.getResources().getString(R.string.location_permission_required)
                                + mActivity.getResources().getString(R.string.permission_rationale_message));
                    } else {
                        showAlert(mFragment.getResources().getString(R.string.location_permission_required)
                                + mFragment.getResources().getString(R.string.permission_rationale_message));
                    }
                    break;
            }
        }

        /**
         * Cancelable dialog whose single positive button only dismisses it; nothing is reported
         * back to the listener.
         */
        private void showAlert(String message) {
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                    mActivity != null ? mActivity : mFragment.getContext());
            alertBuilder.setCancelable(true);
            alertBuilder.setTitle(
                    mActivity != null ? mActivity.getResources().getString(R.string.permission_title) :
                            mFragment.getResources().getString(R.string.permission_title));
            alertBuilder.setMessage(message);
            alertBuilder.setPositiveButton(android.R.string.yes,
                    (dialog, which) -> dialog.dismiss());

            AlertDialog alert = alertBuilder.create();
            alert.show();
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results carrying another request code are ignored, so several request objects can
            // share one host as long as their codes differ.
            if (mRequestCode == requestCode) {
                for (int i = 0; i < permissions.length; i++) {
                    // Stops at the first denied entry. A true rationale means the user can still
                    // be asked again; false typically follows a denial with "don't ask again". The
                    // alert is only shown when a listener exists, and the listener is never told
                    // of the denial. E.g. results [GRANTED, DENIED] stop at index 1, may show an
                    // alert, and return without onPermissionsGranted.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale;
                        if (mActivity != null) {
                            showRationale = ActivityCompat.shouldShowRequestPermissionRationale
                                    (mActivity, permissions[i]);
                        } else {
                            showRationale = mFragment.shouldShowRequestPermissionRationale(permissions[i]);
                        }
                        if (permissionListener != null) {
                            if (showRationale) {
                                showAlertMessageOnDeniedPermission(mPermissionNames[i]);
                            } else {
                                showAlertMessageOnDeniedWithNeverAsk(mPermissionNames[i]);
                            }
                        }
                        return;
                    }
                }
                // An empty result array means the request was interrupted, so nothing was granted.
                if (grantResults.length == 0) {
                    return;
                }
                // Reached when no entry is denied.
                if (permissionListener != null) {
                    permissionListener.onPermissionsGranted();

                }
            }
        }
    }

    /**
     * Entry point for an Activity host; the returned object checks and requests against that
     * activity.
     */
    public static PermissionObject with(Activity activity) {
        return new PermissionObject(activity);
    }

    /**
     * Entry point for a Fragment host; requests go through Fragment.requestPermissions, so that
     * fragment receives the result callback.
     */
    public static PermissionObject with(Fragment fragment) {
        return new PermissionObject(fragment);
    }

    /**
     * Single callback, reached only on the all-granted paths; denials produce no listener call.
     */
    public interface PermissionListener {
        void onPermissionsGranted();
    }
}
