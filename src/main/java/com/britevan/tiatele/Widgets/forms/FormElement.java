package com.britevan.tiatele.Widgets.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevan.tiatele.models.FormModel;

/**
 * One field of a server-built form: a label (marked " *" when mandatory) above the field's input,
 * which the subclasses add. This base class has no input; it is used for types the app doesn't
 * know and gives the field's preset value.
 */
public class FormElement {

    protected Context context;
    protected FormModel formModel;
    protected LinearLayout layout;
    protected TextView label;

    /**
     * formId names the form the field belongs to; every field of a form gets the same one.
     */
    public FormElement(Context context, FormModel formModel, String formId) {
        this.context = context;
        this.formModel = formModel;
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        label = new TextView(context);
        String text = formModel.getFieldLabel() == null ? "" : formModel.getFieldLabel();
        label.setText(isMandatory() ? text + " *" : text);
        layout.addView(label);
    }

    public View getView() {
        return layout;
    }

    public FormModel getFormModel() {
        return formModel;
    }

    /**
     * The value sent for this field; "" when there is none.
     */
    public String getValues() {
        return getPresetValue();
    }

    /**
     * False when the field is mandatory (is_mandatory "1") and has no value.
     */
    public boolean validate() {
        return !isMandatory() || !TextUtils.isEmpty(getValues());
    }

    protected boolean isMandatory() {
        return "1".equals(formModel.getIsMandatory());
    }

    /**
     * The value the field starts with: its old value when it has one, else its default; "" when
     * neither is given.
     */
    protected String getPresetValue() {
        if (!TextUtils.isEmpty(formModel.getOldValue())) {
            return formModel.getOldValue();
        }
        return formModel.getDefaultValue() == null ? "" : formModel.getDefaultValue();
    }
}
