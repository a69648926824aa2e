/*
 * Date form field that converts between the shown MM-dd-yyyy text and the yyyy-MM-dd value the
 * form submits. The constructor turns the preset into shown text and blocks typing so a date only
 * comes from the picker. getValues converts back, and showPicker reads that value to open the
 * picker on the current date.
 */
package com.britevan.tiatele.Widgets.forms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;

import com.britevan.tiatele.models.FormModel;
import com.britevan.tiatele.utilities.Utils;

import java.util.Calendar;

/**
 * A date field filled from a date picker. It shows the date as "MM-dd-yyyy" and gives it as
 * "yyyy-MM-dd", the server's form; a preset value is taken in the server's form.
 */
public class FormEditDate extends FormEditText {

    public FormEditDate(Context context, FormModel formModel, String formId) {
        super(context, formModel, formId);
        // A null result from the conversion leaves the field empty rather than showing the raw
        // preset.
        String shown = Utils.convertDate("yyyy-MM-dd", getPresetValue(), "MM-dd-yyyy");
        editText.setText(shown == null ? "" : shown);
        // Not focusable, so no keyboard opens; a click opens the picker instead.
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setOnClickListener(v -> showPicker());
    }

    private void showPicker() {
        Calendar calendar = Calendar.getInstance();
        String value = getValues();
        if (!TextUtils.isEmpty(value)) {
            // Reads the yyyy-MM-dd value by fixed offsets: characters 0 to 3 are the year, 5 and 6
            // the month, less one because Calendar months count from 0, and 8 and 9 the day.
            calendar.set(Integer.parseInt(value.substring(0, 4)), Integer.parseInt(value.substring(5, 7)) - 1,
                    Integer.parseInt(value.substring(8, 10)));
        }
        // The picker's month counts from 0, hence month + 1; the day-month-year string is then
        // reformatted to the shown MM-dd-yyyy.
        new DatePickerDialog(context, (view, year, month, dayOfMonth) ->
                editText.setText(Utils.convertDateFromTimezone("dd-MM-yyyy",
                        dayOfMonth + "-" + (month + 1) + "-" + year, "MM-dd-yyyy")),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public String getValues() {
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Text that doesn't convert gives "" instead of null, so validation treats the field as
        // empty.
        String value = Utils.convertDate("MM-dd-yyyy", text, "yyyy-MM-dd");
        return value == null ? "" : value;
    }
}
