/*
 * Builds a patient registration form from field definitions fetched through PatientListPresenter,
 * then submits the filled-in values as a manual booking. onCreate asks the presenter for the form,
 * and the presenter answers through onFetchPatientRegForm. That callback turns each FormModel into
 * a FormElement, stores it in widgets and adds its view to a vertical layout inside the scroll
 * view. The register button validates every widget, serialises the non-empty values to a JSON
 * array and calls createBooking. On success the returned appointment's patient id is stored in
 * Session and PatientHistoryActivity opens with that appointment.
 */
package com.britevan.tiatele.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.Widgets.forms.FormEditDate;
import com.britevan.tiatele.Widgets.forms.FormEditText;
import com.britevan.tiatele.Widgets.forms.FormElement;
import com.britevan.tiatele.Widgets.forms.FormHeader;
import com.britevan.tiatele.Widgets.forms.FormMultiLineEditText;
import com.britevan.tiatele.Widgets.forms.FormRadioGroup;
import com.britevan.tiatele.Widgets.forms.FormSpinner;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.FormModel;
import com.britevan.tiatele.presenters.PatientListPresenter;
import com.britevan.tiatele.views.PatientsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualRegistrationActivity extends BaseActivity implements PatientsView {
    private LinearLayout formLayout;
    private NestedScrollView scrollView;
    private Button register;
    /**
     * Passed to every widget constructor as its form id; it is fixed at "1".
     */
    private String formId = "1";
    private PatientListPresenter presenter;
    /**
     * The single list used to build the layout, to validate and to collect values, so submission
     * order matches on-screen order.
     */
    private List<FormElement> widgets = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_registration);
        setToolBar(getResources().getString(R.string.manual_registration));
        setNavigationDrawer();
        presenter = new PatientListPresenter(this);
        initControls();
        presenter.fetchPatientRegistrationForm();
    }

    private void initControls() {
        scrollView = (NestedScrollView) findViewById(R.id.scrollview_form);
        register = (Button) findViewById(R.id.btnRegister);
        // The form container is built in code and becomes the scroll view's one child.
        // fetchFormItems then replaces this layout's children, not the scroll view's.
        formLayout = new LinearLayout(this);
        formLayout.setOrientation(LinearLayout.VERTICAL);

        formLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(formLayout);

        register.setOnClickListener(view -> {
            if (isValidForm()) {
                JSONArray jsonArray = new JSONArray();
                try {
                    for (int i = 0; i < widgets.size(); i++) {
                        FormModel formModel = widgets.get(i).getFormModel();
                        // TextUtils.isEmpty is true for null or zero-length values, so blank
                        // fields are left out. For example, with three widgets and the second left
                        // blank, the array holds two objects, each with name, value and type.
                        if (!TextUtils.isEmpty(widgets.get(i).getValues())) {
                            JSONObject object = new JSONObject();
                            object.put("name", formModel.getFieldName());
                            object.put("value", widgets.get(i).getValues());
                            object.put("type", formModel.getType());
                            jsonArray.put(object);
                        }
                    }
                } catch (JSONException e) {
                }
                HashMap<String, String> inputs = new HashMap<>();
                inputs.put("user_id", Session.getUserId());
                inputs.put("type", "manual");
                // The whole field list travels as one string parameter, beside the fixed type
                // "manual".
                inputs.put("patient_details", jsonArray.toString());
                // The dialog is closed by onCreateBookingSuccess or showErrorMessage.
                showLoading(this, getResources().getString(R.string.registering_patient));
                presenter.createBooking(inputs);
            } else {
                showToast(getResources().getString(R.string.please_enter_mandaory_fields));
            }
        });

    }


    @Override
    public void onCreateBookingSuccess(Appointment appointment) {
        hideLoading();
        showToast(getResources().getString(R.string.registration_success_message));
        Intent intent = new Intent(this, PatientHistoryActivity.class);
        intent.putExtra("appointment", appointment);
        // The patient id goes into Session before the history screen starts.
        Session.setPatientId(appointment.getPatientId());
        startActivity(intent);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    /**
     * Opens the same screen as a booking success but does not hide the dialog or show a toast.
     */
    @Override
    public void onRegisterFormSuccess(Appointment appointment) {
        Intent intent = new Intent(this, PatientHistoryActivity.class);
        intent.putExtra("appointment", appointment);
        Session.setPatientId(appointment.getPatientId());
        startActivity(intent);
    }

    @Override
    public void onFetchPatientRegForm(ArrayList<FormModel> widgetObjects) {
        fetchFormItems(widgetObjects);
    }

    private void fetchFormItems(ArrayList<FormModel> list) {
        // Both the widget list and the layout are emptied, so a repeated fetch replaces the form
        // instead of appending to it.
        widgets.clear();
        for (FormModel models : list) {
            widgets.add(initializeFormElements(formId, models));
        }
        formLayout.removeAllViews();
        for (int i = 0; i < widgets.size(); i++) {
            formLayout.addView(widgets.get(i).getView());
        }
    }


    /**
     * Chooses a widget class from the field's type string. A "Text Box" whose class name is
     * "date_picker" becomes a date picker, and any unlisted type falls back to a plain
     * FormElement.
     */
    private FormElement initializeFormElements(String form_id, FormModel models) {
        switch (models.getType()) {
            case "Text Box":
                if (models.getClassName().equals("date_picker")) {
                    return new FormEditDate(this, models, form_id);
                } else {
                    return new FormEditText(this, models, form_id);
                }

            case "Select Box":
                return new FormSpinner(this, models, form_id);

            case "Radio Button":
                return new FormRadioGroup(this, models, form_id);

            case "Header Text":
                return new FormHeader(this, models, form_id);
            case "Text Area":
                return new FormMultiLineEditText(this, models, form_id);

            default:
                return new FormElement(this, models, form_id);
        }
    }

    /**
     * Stops at the first widget whose validate returns false, so later widgets are not checked. An
     * empty form counts as valid.
     */
    private boolean isValidForm() {
        for (int i = 0; i < widgets.size(); i++) {
            if (!widgets.get(i).validate()) {
                return false;
            }
        }
        return true;
    }
}
