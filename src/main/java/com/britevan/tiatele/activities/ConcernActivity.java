/*
 * Lets the user pick a concern type from a server-fetched list, describe it and submit it. It can
 * also phone an executive. onCreate fetches the types once. onResume shows or hides the call
 * button from the cached Session flag, then refreshes the organization settings from the server
 * and applies the flag again. Submitting checks the selection, posts the concern and opens
 * ConcernConfirmActivity. Calling goes through a confirmation dialog, then a CALL_PHONE permission
 * check, then an ACTION_CALL intent to the number stored in Session.
 */
package com.britevan.tiatele.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.Concern;
import com.britevan.tiatele.models.Organization;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConcernActivity extends BaseActivity {
    Spinner spinner;
    /**
     * Filled in onFetchSuccess, with the placeholder first and the type names after it; this is
     * the spinner adapter's backing list.
     */
    List<String> items = new ArrayList<>();
    /**
     * Sentinel entry shown before a choice is made; saveConcern refuses to submit while it is
     * selected.
     */
    String selectString = "-Select-";
    EditText edtConcerndetails;
    Button btnSubmit;
    Button btnCallExecutive;
    ProgressBar progressBar;

    private Dialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concern);
        setToolBar(getResources().getString(R.string.concern));
        initViews();
        fetchdatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the cached flag at once so the button is correct before the network reply, then
        // setOrganizationData overwrites the Session values and applies the flag again.
        setExecutiveCallData();
        setOrganizationData();
    }

    private void setExecutiveCallData() {
        // Only the exact string "0" hides the button; any other value shows it.
        if (Session.getIsDirectCallEnabled().contentEquals("0")) {
            btnCallExecutive.setVisibility(View.GONE);
        } else {
            btnCallExecutive.setVisibility(View.VISIBLE);
        }
    }
    private void setOrganizationData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("doctor_id", Session.getDoctorId());
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("organization_id", Session.getOrganizationId());
        DataManager.getDataManager().saveDoctorOrganization(hashMap, new RetrofitCallback<Organization>() {
            @Override
            public void onSuccess(Organization response) {
                // These Session values feed later screens; callExecutive dials the mobile number
                // stored here.
                Session.setVisitTypeStatus(response.getVisitsubtypes());
                Session.setIsDirectCallEnabled(response.getIsEnabled());
                Session.setMobileNum(response.getMobileNo());
                setExecutiveCallData();

            }
            @Override
            public void onError(String errorMessage) {
                // On failure the button keeps the visibility already set from the cached flag.
                showToast(errorMessage);
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        setNavigationDrawer();
    }

    private void initViews() {
        spinner = findViewById(R.id.Spinner);
        edtConcerndetails = findViewById(R.id.edtConcernDetails);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCallExecutive = findViewById(R.id.btnCallExecutive);

        btnSubmit.setOnClickListener(view -> saveConcern());
        btnCallExecutive.setOnClickListener(view -> showConfirmDialogForCall());
    }

    /**
     * Reuses the generic confirmation_screen layout with a call-specific heading and a Confirm
     * label, and hides its second text line. The call starts only after the user taps Confirm.
     */
    public void showConfirmDialogForCall() {
        View views = LayoutInflater.from(this).inflate(R.layout.confirmation_screen, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(views);
        Button btnOk = views.findViewById(R.id.btnOk);
        Button btnCancel = views.findViewById(R.id.btnCancel);
        TextView txtHead = views.findViewById(R.id.txtHead);
        TextView txtHeadData = views.findViewById(R.id.txtHeadData);
        txtHead.setText(getResources().getString(R.string.call_to_An_executive));
        btnOk.setText(getResources().getString(R.string.confirm));
        txtHeadData.setVisibility(View.GONE);
        alertDialog = builder.create();
        // The window exists once create() has run; a transparent background leaves only the
        // inflated layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // The dialog is dismissed before the call intent or the permission prompt starts.
                callExecutive();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    private void callExecutive() {
        // ACTION_CALL needs the CALL_PHONE runtime permission. Without it, this asks for the
        // permission with request code 101 and returns; onRequestPermissionsResult retries after
        // the user answers.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    101);
        } else {
            Intent in = new Intent(Intent.ACTION_CALL);
            in.setData(Uri.parse("tel:" + Session.getMobileNum()));
            startActivity(in);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 101 matches the code used in callExecutive. A grant calls callExecutive again, which now
        // finds the permission and dials; a denial is only logged.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callExecutive();
            } else {
                Log.e("Permissions", "Permission not Granted");
            }
        }
    }

    /**
     * Shows a blocking loading dialog and requests the concern types; both callbacks dismiss it
     * before going on.
     */
    private void fetchdatas() {
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        DataManager.getDataManager().fetchConcernTypes(new RetrofitCallback<ArrayList<Concern>>() {
            @Override
            public void onSuccess(ArrayList<Concern> response) {
                hideLoading();
                onFetchSuccess(response);
            }

            @Override
            public void onError(String errorMessage) {
                hideLoading();
                showToast(errorMessage);
            }
        });
    }

    private void onFetchSuccess(ArrayList<Concern> concernArrayList) {
        // The placeholder is added first so it sits at index 0, ahead of every server type.
        items.add(selectString);
        for (Concern concern : concernArrayList) {
            items.add(concern.getType());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int spinnerPosition = dataAdapter.getPosition(selectString);
        spinner.setSelection(spinnerPosition);
        // With the placeholder at index 0, the spinner starts on it once the adapter is set.
        spinner.setAdapter(dataAdapter);
    }

    private void saveConcern() {
        // Null covers a spinner with no adapter yet, such as while the fetch is pending or after
        // it failed. The placeholder check covers a user who never chose a type.
        if (spinner.getSelectedItem() == null || spinner.getSelectedItem().toString().contentEquals(selectString)) {
            showToast("Please Select a Type");
        } else {
            showLoading(this, getResources().getString(R.string.msg_please_wait));
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", Session.getUserId());
            // The type is sent as the selected display text, not as an id.
            hashMap.put("type", spinner.getSelectedItem().toString());
            hashMap.put("description", edtConcerndetails.getText().toString());
            hashMap.put("app_name", getResources().getString(R.string.app_name));
            Log.e("hashmap", hashMap.toString());
            DataManager.getDataManager().saveConcernTypes(hashMap, new RetrofitCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    hideLoading();
                    showToast(response);
                    Log.e("Success", "Saved");
                    // On success ConcernConfirmActivity opens on top of this screen; its close
                    // button clears the task.
                    startActivity(new Intent(ConcernActivity.this, ConcernConfirmActivity.class));
                }

                @Override
                public void onError(String errorMessage) {
                    hideLoading();
                    showToast(errorMessage);
                }
            });
        }
    }
}
