package com.britevan.tiatele.Widgets.forms;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.FormModel;

/**
 * A one-line text field, with the field's hint and preset value; its value is the trimmed text.
 */
public class FormEditText extends FormElement {

    protected EditText editText;

    public FormEditText(Context context, FormModel formModel, String formId) {
        super(context, formModel, formId);
        editText = new EditText(context);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setHint(formModel.getHintText());
        editText.setText(getPresetValue());
        layout.addView(editText);
    }

    @Override
    public String getValues() {
        return editText.getText().toString().trim();
    }

    /**
     * An empty mandatory field also shows an error on its input.
     */
    @Override
    public boolean validate() {
        boolean valid = super.validate();
        editText.setError(valid ? null : context.getString(R.string.field_empty_validation_error_message));
        return valid;
    }
}
