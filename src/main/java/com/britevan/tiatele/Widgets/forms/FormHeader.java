package com.britevan.tiatele.Widgets.forms;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.britevan.tiatele.models.FormModel;

/**
 * A section heading of the form: bold text, no input, no value, never invalid.
 */
public class FormHeader extends FormElement {

    public FormHeader(Context context, FormModel formModel, String formId) {
        super(context, formModel, formId);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    @Override
    public String getValues() {
        return "";
    }

    @Override
    public boolean validate() {
        return true;
    }
}
