/*
 * Collects an OTP, a new passcode and its confirmation, checks them on the device, and sends them
 * to the server to reset the account password. The intent extras read in onCreate (the mobile
 * flag, the number and the country code) are kept in fields, and updatepass later copies them into
 * the request map. Nothing is sent until every check in the verify button's listener passes. On
 * success the login screen opens; on failure the server message is shown and the loading dialog is
 * dismissed.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdatePassword extends BaseActivity {

    EditText edtotp, edtnewpass, edtconfpass;
    Button btnVerify;
    ImageView imgnavback;
    TextView passvalid;
    /**
     * These defaults apply when the launching intent omits an extra. While ismobile stays "0",
     * country_code is left out of the request.
     */
    String ismobile="0",newpass="",mobile="",countrycode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        if (getIntent().hasExtra("is_mobile")) {
            ismobile = getIntent().getStringExtra("is_mobile");

        }
        if (getIntent().hasExtra("mob_no")) {
            mobile = getIntent().getStringExtra("mob_no");
        }
        if (getIntent().hasExtra("country_code")) {
            countrycode = getIntent().getStringExtra("country_code");

        }
        init();
    }

    private void init() {
        edtotp = findViewById(R.id.edtotp);
        edtnewpass = findViewById(R.id.edtpass);
        edtconfpass = findViewById(R.id.edtnewpass);
        btnVerify = findViewById(R.id.btnVerify);
        imgnavback = findViewById(R.id.imgNavBack);
        passvalid = findViewById(R.id.txtpass_warn);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so each tap shows only
                // one toast. For example, matching passcodes "abc" get past the empty and mismatch
                // checks and fail at the strength check.
                if (TextUtils.isEmpty(edtotp.getText().toString())) {
                    showToast(getResources().getString(R.string.enter_otp));
                } else if (TextUtils.isEmpty(edtnewpass.getText().toString())) {
                    showToast(getResources().getString(R.string.enter_new_passcode));
                } else if (TextUtils.isEmpty(edtconfpass.getText().toString())) {
                    showToast(getResources().getString(R.string.enter_confirm_passcode));
                } else if (!edtnewpass.getText().toString().contentEquals(edtconfpass.getText().toString())) {
                    showToast(getResources().getString(R.string.pass_not_match));
                } else if (!isValidPassword(edtnewpass.getText().toString())) {
                    showToast(getResources().getString(R.string.pass_warn));
                } else {
                    updatepass();
                }
            }
        });

        imgnavback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFreshActivity(ResetPassword.class);
            }
        });


        edtnewpass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                // The warning is visible only while the confirm field has focus and the new
                // passcode fails isValidPassword. In every other focus state it is hidden.
                if (edtconfpass.isFocused()) {
                    if (!isValidPassword(edtnewpass.getText().toString())) {
                        passvalid.setVisibility(View.VISIBLE);
                    } else {
                        passvalid.setVisibility(View.GONE);
                    }
                } else {
                    passvalid.setVisibility(View.GONE);
                }
            }
        });


    }

    private void updatepass() {
        showLoading(UpdatePassword.this, "Please wait.....");
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("is_mobile",ismobile);
        hashMap.put("otp_number",edtotp.getText().toString());
        // This value comes from the confirm field, which the click handler has already required to
        // equal the new-passcode field.
        hashMap.put("new_password",edtconfpass.getText().toString());
        hashMap.put("mobile_no",mobile);
        // country_code is sent only for the mobile flow, that is, when the is_mobile extra was
        // exactly "1".
        if(ismobile.contentEquals("1")){
            hashMap.put("country_code",countrycode);
        }
        Log.e("TAG", "getotp");
        DataManager.getDataManager().saveNewPassword(hashMap, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                showToast("Password updated successfully");
                gotoFreshActivity(LoginActivity.class);
            }

            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
                hideLoading();
            }
        });
    }




    /**
     * Accepts a passcode of at least eight non-whitespace characters that contains at least one
     * digit, one uppercase letter and one symbol from @#$%^&+=!,. and checks each rule with a
     * lookahead that consumes no input. For example, "Secure9!" matches; "secure9!" fails because
     * it has no uppercase letter, and "Secure 9!" fails because of the space.
     */
    public static boolean isValidPassword(final String password) {

        Pattern pattern;
        Matcher matcher;

        final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#$%^&+=!,.])(?=\\S+$).{8,}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();

    }

}
