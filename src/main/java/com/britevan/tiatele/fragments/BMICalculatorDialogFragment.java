/*
 * Shows a dialog that computes body-mass index from a weight and a height, each in a unit the user
 * picks from a spinner. The VitalsPresenter fetches the stored vitals and calls back
 * onFetchVitalForBMI, which fills both spinners with unit names, takes the default unit and stored
 * amount of each, and computes a first result. Spinner selections convert the remembered amount
 * into the chosen unit and show it, and text watchers keep that amount and its unit in step with
 * what the user types. calculateBMI reads only those remembered pairs, shows the result and passes
 * it to the OnBMIcalculateEvent receiver.
 */
package com.britevan.tiatele.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.BMIResponse;
import com.britevan.tiatele.models.VitalType;
import com.britevan.tiatele.presenters.VitalsPresenter;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.VitalsView;

import java.util.ArrayList;

public class BMICalculatorDialogFragment extends DialogFragment implements VitalsView {

    private EditText feet, inch, cm, weight;
    private Button calculateBMI;
    private VitalsPresenter vitalPresenter;
    private TextView bmiValueTextView;
    private OnBMIcalculateEvent onBMIcalculateEvent;
    private Spinner weightSpinner, heightSpinner;
    /**
     * wtFromUnit with editedWeightValue, and htFromUnit with editedHeightValue, each describe one
     * quantity as a unit plus the text of its amount; calculateBMI reads only these pairs and
     * never the edit fields directly.
     */
    private String wtFromUnit, htFromUnit;
    /**
     * The units last chosen in the spinners, in which the weight and height fields show their
     * values.
     */
    private String wtToUnit, htToUnit;
    private String editedWeightValue, editedHeightValue;

    /**
     * The system re-creates fragments through a public no-argument constructor, and a dialog built
     * that way has no receiver until onAttach supplies one.
     */
    public BMICalculatorDialogFragment() {
    }

    /**
     * A receiver passed here does not survive re-creation, because only the no-argument
     * constructor is used then.
     */
    public BMICalculatorDialogFragment(OnBMIcalculateEvent onBMIcalculateEvent) {
        this.onBMIcalculateEvent = onBMIcalculateEvent;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A dialog that the system re-creates is given its host as the receiver of the result.
        if (onBMIcalculateEvent == null && context instanceof OnBMIcalculateEvent) {
            onBMIcalculateEvent = (OnBMIcalculateEvent) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the dialog is stretched to the full screen width, with its height fitted
        // to the content, and centered.
        Window window = getDialog().getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bmicalculator, container, false);
        // The presenter reports back through the VitalsView callbacks such as onFetchVitalForBMI,
        // which works on the spinners and edit fields that findViews assigns.
        vitalPresenter = new VitalsPresenter(this);
        vitalPresenter.fetchVitalsForBMI();
        findViews(view);
        return view;
    }

    @Override
    public void onFetchVitalForBMI(ArrayList<BMIResponse> bmiResponses) {
        ArrayList<String> weightTypes = new ArrayList<>();
        ArrayList<String> heightTypes = new ArrayList<>();
        // Element 0 holds the weight unit types and element 1 the height unit types; with an empty
        // list nothing is set up, so the spinners stay empty and the button gets no listener.
        if (bmiResponses.size() > 0) {
            for (VitalType vitalType : bmiResponses.get(0).getVitalTypes()) {
                weightTypes.add(vitalType.getVitalTypeName());
            }
            for (VitalType vitalType : bmiResponses.get(1).getVitalTypes()) {
                heightTypes.add(vitalType.getVitalTypeName());
            }

            weightSpinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, weightTypes));
            heightSpinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, heightTypes));

            // The unit type whose default value is "1" gives the starting unit and stored amount;
            // if several match, the last one wins, and if none does, the fields keep whatever they
            // held before.
            for (int i = 0; i < bmiResponses.get(0).getVitalTypes().size(); i++)
                if (bmiResponses.get(0).getVitalTypes().get(i).getDefaultValue().equals("1")) {
                    wtFromUnit = bmiResponses.get(0).getVitalTypes().get(i).getConvertUnit();
                    editedWeightValue = bmiResponses.get(0).getVitalTypes().get(i).getVital().getVitalValue();
                }
            for (int i = 0; i < bmiResponses.get(1).getVitalTypes().size(); i++)
                if (bmiResponses.get(1).getVitalTypes().get(i).getDefaultValue().equals("1")) {
                    htFromUnit = bmiResponses.get(1).getVitalTypes().get(i).getConvertUnit();
                    editedHeightValue = bmiResponses.get(1).getVitalTypes().get(i).getVital().getVitalValue();
                }

            // A first result is computed from the stored defaults before the user changes
            // anything.
            calculateBMI();

            weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The remembered amount is converted from its own unit into the new one, so
                    // the value stays right however often the user switches units.
                    wtToUnit = bmiResponses.get(0).getVitalTypes().get(position).getConvertUnit();
                    // Once a watcher exists from an earlier selection, this setText fires it, so
                    // the remembered pair becomes the converted text in the new unit.
                    weight.setText(String.valueOf(VitalsPresenter.convertUnit(wtFromUnit, wtToUnit, editedWeightValue)));
                    weight.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Empty text or a lone dot is not a number, so the last usable amount
                            // and its unit are kept instead.
                            if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals(".")) {
                                wtFromUnit = bmiResponses.get(0).getVitalTypes().get(weightSpinner.getSelectedItemPosition()).getConvertUnit();
                                editedWeightValue = s.toString();
                            }
                        }
                    });
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            heightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    htToUnit = bmiResponses.get(1).getVitalTypes().get(position).getConvertUnit();
                    // The unit "in" is entered as two fields, feet and inches; any other height
                    // unit uses the single cm field.
                    if (htToUnit.equals("in")) {
                        feet.setVisibility(View.VISIBLE);
                        inch.setVisibility(View.VISIBLE);
                        cm.setVisibility(View.GONE);
                        // The converted height is rounded to whole inches and then split, so 70
                        // inches shows as 5 feet and 10 inches.
                        int totalInches = (int) Math.round(Double.parseDouble(String.valueOf(VitalsPresenter.convertUnit(htFromUnit, htToUnit, editedHeightValue))));
                        feet.setText(String.valueOf(totalInches / 12));
                        inch.setText(String.valueOf(totalInches % 12));
                        feet.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals(".")) {
                                    htFromUnit = bmiResponses.get(1).getVitalTypes().get(heightSpinner.getSelectedItemPosition()).getConvertUnit();
                                    // The remembered height is the total in inches: feet 5 and
                                    // inches 10 give 5 * 12 + 10 = 70.0, and an empty or lone-dot
                                    // inch field counts as no inches, giving 60.0.
                                    if (TextUtils.isEmpty(inch.getText().toString()) || inch.getText().toString().equals("."))
                                        editedHeightValue = String.valueOf((Double.parseDouble(s.toString()) * 12));
                                    else
                                        editedHeightValue = String.valueOf((Double.parseDouble(s.toString()) * 12) + Double.parseDouble(inch.getText().toString()));
                                }

                            }
                        });
                        inch.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals(".")) {
                                    htFromUnit = bmiResponses.get(1).getVitalTypes().get(heightSpinner.getSelectedItemPosition()).getConvertUnit();
                                    // An empty or lone-dot feet field counts as zero feet, so
                                    // inches 7 alone give 7.0.
                                    if (TextUtils.isEmpty(feet.getText().toString()) || feet.getText().toString().equals("."))
                                        editedHeightValue = String.valueOf(Double.parseDouble(s.toString()));
                                    else
                                        editedHeightValue = String.valueOf((Double.parseDouble(feet.getText().toString()) * 12) + Double.parseDouble(s.toString()));
                                }

                            }
                        });

                    } else {
                        feet.setVisibility(View.GONE);
                        inch.setVisibility(View.GONE);
                        cm.setVisibility(View.VISIBLE);
                        // Without a feet split, the converted amount goes straight into the cm
                        // field, and its watcher keeps the typed text as the remembered height.
                        cm.setText(String.valueOf(VitalsPresenter.convertUnit(htFromUnit, htToUnit, editedHeightValue)));
                        cm.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals(".")) {
                                    htFromUnit = bmiResponses.get(1).getVitalTypes().get(heightSpinner.getSelectedItemPosition()).getConvertUnit();
                                    editedHeightValue = s.toString();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The button recomputes from the remembered pairs, so typed changes take effect even
            // when the user never switches units.
            calculateBMI.setOnClickListener(v -> calculateBMI());
        }


    }

    private void calculateBMI() {
        // Height is brought to centimeters and scaled by 0.01 to meters, and weight to kilograms;
        // for example 175 cm and 70 kg give 70 / (1.75 * 1.75) = 22.857..., which is passed to
        // Utils.roundDouble with 2 as its second argument.
        double htinMeter = VitalsPresenter.convertUnit(htFromUnit, "cm", editedHeightValue) * 0.01;
        double wtinKg = VitalsPresenter.convertUnit(wtFromUnit, "kg", editedWeightValue);
        // A height of zero or less gives no result: neither the text nor the receiver is updated,
        // and no division by zero happens.
        if (htinMeter > 0) {
            bmiValueTextView.setText(getResources().getString(R.string.bmi_text) + String.valueOf(Utils.roundDouble(wtinKg / (htinMeter * htinMeter), 2)));
            if (onBMIcalculateEvent != null)
                onBMIcalculateEvent.onBMICalculates(String.valueOf(Utils.roundDouble(wtinKg / (htinMeter * htinMeter), 2)));
        }

    }

    private void findViews(View view) {
        feet = view.findViewById(R.id.feetEditText);
        inch = view.findViewById(R.id.inchEditText);
        cm = view.findViewById(R.id.heightCMValueEditText);
        weight = view.findViewById(R.id.weightValueEditText);
        calculateBMI = view.findViewById(R.id.calculateBMIButton);
        weightSpinner = view.findViewById(R.id.weightSpinner);
        heightSpinner = view.findViewById(R.id.heightSpinner);
        bmiValueTextView = view.findViewById(R.id.BMIValueTextView);
    }

    /**
     * Receives the rounded BMI as text each time calculateBMI produces a result.
     */
    public interface OnBMIcalculateEvent {
        void onBMICalculates(String bmiValue);
    }
}
