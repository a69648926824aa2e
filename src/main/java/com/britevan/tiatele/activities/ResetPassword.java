/*
 * Requests a password-reset OTP by mobile number or by email, then hands off to UpdatePassword.
 * The ismobile flag, "1" for mobile and "0" for email, is set by the mobile radio button. It is
 * read by the OTP button, getotp and the success callback, so all three agree on which field and
 * keys are used. A country code dialog, built once from the country_codes.json asset, fills the
 * code label. On success the identifier, the mode and, in mobile mode, the country code reach
 * UpdatePassword as extras.
 */
package com.britevan.tiatele.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.CountryListAdapter;
import com.britevan.tiatele.models.CountryCodes;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ResetPassword extends BaseActivity {
    private RadioButton rdbmobile,rdbemail;
    private Button btnotp;
    private TextView txtcountrycode;
    private EditText txtmobile,txtemail;
    /**
     * Starts at "1", matching mobile as the starting mode; only "1" and "0" are ever written.
     */
    String ismobile="1";
    private ConstraintLayout loutemail,loutmobile;
    private Dialog dialog;
    private View dialogView;
    private RecyclerView recyclerView;
    private CountryListAdapter countryListAdapter;
    private EditText edtusername;
    private ImageView imgnavback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        init();


    }

    private void init() {
        rdbmobile=findViewById(R.id.rdbMobile);
        rdbemail=findViewById(R.id.rdbEmail);
        btnotp=findViewById(R.id.btnOtp);
        txtcountrycode=findViewById(R.id.txtCountryCode);
        txtmobile=findViewById(R.id.edtPhoneNumber);
        txtemail=findViewById(R.id.edtEmailId);
        loutemail=findViewById(R.id.lout_email);
        edtusername=findViewById(R.id.edtusername);
        loutmobile=findViewById(R.id.lout_mobile);
        imgnavback=findViewById(R.id.imgNavBack);
        // Inflated once here and reused by the dialog built in setdata, so the list keeps its
        // adapter between openings.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_countrycodes, null);

        recyclerView = dialogView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Shown until the user picks another code from the dialog.
        txtcountrycode.setText("+91");

        setdata();
    }
    private void setdata() {

        Gson gson = new Gson();
        // Parses the asset text into CountryCodes; the tap listener indexes this same list, so a
        // tapped position maps to its code.
        ArrayList<CountryCodes> codesArrayList = gson.fromJson(loadCountryCodesAsset(), new TypeToken<ArrayList<CountryCodes>>() {
        }.getType());
        countryListAdapter = new CountryListAdapter(this, codesArrayList, new CountryListAdapter.CountryCodeListener() {
            @Override
            public void onCountryCodeTapped(int postion) {
                dialog.dismiss();
                txtcountrycode.setText(codesArrayList.get(postion).getCode());
            }
        });
        recyclerView.setAdapter(countryListAdapter);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        // The dialog has to be created before its window background can be set and before the
        // label's click handler can show it.
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        txtcountrycode.setOnClickListener(view -> {
            dialog.show();
        });
        rdbmobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only rdbmobile has a listener, so the mode follows its checked state alone:
                // checked shows the phone layout and sets "1", unchecked shows the email layout
                // and sets "0".
                if (rdbmobile.isChecked()){
                    loutmobile.setVisibility(View.VISIBLE);
                    loutemail.setVisibility(View.GONE);
                    ismobile="1";
                }
                else {
                    loutmobile.setVisibility(View.GONE);
                    loutemail.setVisibility(View.VISIBLE);
                    ismobile="0";
                }
            }
        });
        btnotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the field of the active mode is checked for emptiness; when it is empty a
                // toast appears and no request is sent.
                if (ismobile.contentEquals("1")){
                    if (TextUtils.isEmpty(txtmobile.getText().toString())){
                        showToast(getResources().getString(R.string.enter_mobile));
                        return;
                    }
                    getotp();//call with mobile no.
                }
                else if (ismobile.contentEquals("0")){
                    if (TextUtils.isEmpty(txtemail.getText().toString())){
                        showToast(getResources().getString(R.string.enter_email));
                        return;
                    }
                    getotp();//call with email id
                }

            }
        });
        imgnavback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFreshActivity(LoginActivity.class);
            }
        });
    }

    /**
     * Builds the request from the current mode. Mobile mode sends mobile_no and country_code,
     * while email mode sends the email text under the same mobile_no key with no country code;
     * user_name is added in both modes.
     */
    private void getotp() {
        HashMap<String,String>hashMap=new HashMap<>();
        hashMap.put("is_mobile",ismobile);
        if (ismobile.contentEquals("1")){
            hashMap.put("mobile_no",txtmobile.getText().toString());
            hashMap.put("country_code",txtcountrycode.getText().toString());

        }
        else if (ismobile.contentEquals("0")){
            hashMap.put("mobile_no",txtemail.getText().toString());

        }
        hashMap.put("user_name",edtusername.getText().toString());
        Log.e("TAG", "getotp: "+hashMap.toString() );
        DataManager dataManager=DataManager.getDataManager();
        dataManager.sendResetPasswordOtpNew(hashMap, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                showToast("OTP sent successfully");
                Log.e("TAG", "onSuccess: "+ismobile+hashMap.get("mobile_no") );
               Intent intent=new Intent(ResetPassword.this,UpdatePassword.class);
               // The value sent as mobile_no travels as mob_no, so in email mode mob_no holds the
               // email.
               intent.putExtra("is_mobile",ismobile);
               intent.putExtra("mob_no",hashMap.get("mobile_no"));
               if (ismobile.contentEquals("1"))
               {
                   intent.putExtra("country_code",txtcountrycode.getText().toString());
               }

               startActivity(intent);

            }

            @Override
            public void onError(String message) {
                showToast(message);


            }
        });
    }


    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8, returning
     * null on IOException.
     */
    public String loadCountryCodesAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("country_codes.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
