/*
 * Builds questionnaire rows at runtime inside a LinearLayout and later reads the user's input back
 * as lists of JSON objects. The constructor chosen decides which layout is inflated, and so which
 * setter and getter pairs can work. The single-context and attribute constructors serve the intake
 * and stroke-scale methods through optionsLayout. The two-context constructor serves the yes/no
 * symptom question, and the three-context constructor serves the stroke detail rows. Each setter
 * creates child views and stores a model object in each input's tag; the matching getter later
 * walks the same children by position, casts them back and reads the tags, so the setter must run
 * before its getter.
 */
package com.britevan.tiatele.Widgets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.StrokeImageShowAdapter;
import com.britevan.tiatele.models.CovidSymptoms;
import com.britevan.tiatele.models.IntakeOption;
import com.britevan.tiatele.models.IntakeQuestion;
import com.britevan.tiatele.models.StrokeDetails;
import com.britevan.tiatele.models.StrokeOption;
import com.britevan.tiatele.models.StrokeScale;
import com.britevan.tiatele.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T lets callers keep their own IntakeQuestion subtype; it is only stored in intakeQuestion and
 * read back through IntakeQuestion methods.
 */
public class QuestionView<T extends IntakeQuestion> extends LinearLayout {
    /**
     * Set by whichever init method the constructor calls and used to create every dynamic child
     * view; the listener-only constructor leaves it null.
     */
    private Context context;

    private TextView headTextView;
    private TextView questionTextView;
    private LinearLayout headLayout;
    /**
     * Holds every input built by setQuestion, setQuestionIntake, setQuestions and setQuest; the
     * getters locate inputs purely by child index and cast them, so the child order and types
     * these setters produce must be kept.
     */
    private LinearLayout optionsLayout;
    /**
     * Stored by setQuestion or setQuestionIntake and read by getAnswer and getAnswers to choose
     * how the children are decoded; it is null until one of the setters has run.
     */
    private T intakeQuestion;
    //   layout for strokewidget- txt, layoutSymp, edtTravel, strokeLayout, layoutExpand
    private TextView txtHeadSym, txtheadtStroke;
    /**
     * These views exist only after initControls or initControlsStroke; layoutSymp receives one
     * radio group, strokeLayout receives the single stroke input, and layoutExpand holds the extra
     * rows shown under an expandable checkbox.
     */
    private LinearLayout layoutSymp, strokeLayout, layoutExpand;
    /**
     * Free-text answer that strokeDetailsSetquestion hides and its radio listener reveals when
     * "Yes" is picked for a map id containing "10".
     */
    private EditText edtTravel;
    /**
     * Kept by strokeDetailsSetquestion; getCovidDetails reads the same object back from the radio
     * group's tag instead.
     */
    private CovidSymptoms covidSymptoms;
    /**
     * Set by strokeSetquestion; getStrokeDetails switches on its stroke type, so that setter must
     * run first.
     */
    private StrokeDetails strokeDetail;
    /**
     * Called on every radio change in groups wired by setListener; it stays null until
     * setMethodClicked is called.
     */
    private StrokeScaleCallBack scaleCallBack;

    /**
     * Receives the formatted start and end times once both have been picked through setTime.
     */
    public interface OnDateSelectListener {
        void onTapped(String startTime, String endTime);
    }

    /**
     * Static, so the listener passed to the most recently built listener constructor serves every
     * instance; setTime calls it without a null check once both times are set.
     */
    private static OnDateSelectListener dateSelectListener;
    /**
     * Shared across all instances; setTime fills it from the field whose StrokeDetails id is "2",
     * and endTime from the field whose id is "5".
     */
    public static String startTime = "";
    public static String endTime = "";
    private TextView txtNumber;

    /**
     * Stores the listener only and inflates no layout, so every view field of this instance stays
     * null.
     */
    public QuestionView(Context context, OnDateSelectListener onDateSelectListener) {
        super(context);
        dateSelectListener = onDateSelectListener;
    }

    /**
     * Programmatic counterpart of the XML constructors; it inflates the generic question layout.
     */
    public QuestionView(Context context) {
        super(context);
        initViews(context, null);
    }

    /**
     * The second context is not read; the two-argument form only selects the symptom question
     * layout.
     */
    public QuestionView(Context context, Context context1) {
        super(context);
        initControls(context, null);
    }

    /**
     * The extra contexts are not read; the three-context form only selects the stroke detail
     * layout.
     */
    public QuestionView(Context context, Context context1, Context context2) {
        super(context);
        initControlsStroke(context);
    }

    /**
     * The second argument is not read; inflating into this view makes the found children
     * descendants of it.
     */
    private void initControls(Context context, Object o) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_stroke_question, this);
        txtHeadSym = findViewById(R.id.txtHeadSym);
        layoutSymp = findViewById(R.id.layoutSymp);
        edtTravel = findViewById(R.id.edtTravel);
    }

    /**
     * Prepares strokeLayout for the single stroke input and layoutExpand for the expandable rows
     * used by the check_expand type.
     */
    private void initControlsStroke(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_stroke_question_data, this);
        txtheadtStroke = findViewById(R.id.txt_stroke);
        strokeLayout = findViewById(R.id.layoutStroke);
        layoutExpand = findViewById(R.id.layoutExpand);
    }


    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * Inflates the generic question layout and caches the header, question text, number and
     * options container used by the intake and stroke-scale methods.
     */
    private void initViews(Context context, AttributeSet attrs) {
        // No attribute values are read; the styled attributes are fetched and recycled straight
        // away.
        context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.QuestionView,
                0, 0).recycle();

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_question, this);

        headTextView = findViewById(R.id.head);
        questionTextView = findViewById(R.id.question_text);
        headLayout = findViewById(R.id.headLayout);
        optionsLayout = findViewById(R.id.options);
        txtNumber = findViewById(R.id.number);

    }

    /**
     * Builds inputs for the lower-case question types and pairs with getAnswer; children are
     * appended without clearing, so calling it twice on one view duplicates the inputs that
     * getAnswer then reads.
     */
    public void setQuestion(final T question) {
        this.intakeQuestion = question;

        switch (question.getQuestionType()) {


            // Plain checkbox list: one box per option, each tagged with its IntakeOption so
            // getAnswer can write the checked state back into it.
            case "check":


                for (IntakeOption option : question.getOptionArrayList()) {
                    CheckBox checkBox = new CheckBox(context);

                    checkBox.setText(option.getName());

                    checkBox.setTag(option);
                    // Only the exact string "true" pre-checks a box; any other value, such as
                    // "yes" or "TRUE", leaves it unchecked.
                    checkBox.setChecked(option.getValue().contentEquals("true"));
                    checkBox.setPadding(10, 10, 10,
                            10);
                    optionsLayout.addView(checkBox);


                }


                break;

            case "group_check":

                // Same checkbox list as above but with the header block shown and filled.
                headLayout.setVisibility(VISIBLE);
                headTextView.setText(question.getQuestionHead());
                questionTextView.setText(question.getQuestion());

                for (IntakeOption option : question.getOptionArrayList()) {

                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText(option.getName());

                    checkBox.setTag(option);
                    checkBox.setChecked(option.getValue().contentEquals("true"));

                    checkBox.setPadding(10, 10, 10,
                            10);
                    optionsLayout.addView(checkBox);


                }
                break;

            case "radio":

                headLayout.setVisibility(VISIBLE);
                headTextView.setText(question.getQuestionHead());
                questionTextView.setText(question.getQuestion());

                // A single RadioGroup holds all options and becomes child 0 of optionsLayout,
                // which is where getAnswer looks for it.
                RadioGroup layout = new RadioGroup(context);

                layout.setPadding(10, 10, 10, 10);
                // The group carries the whole question while each button carries its own
                // IntakeOption.
                layout.setTag(question);
                layout.setLayoutParams(
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                for (IntakeOption option : question.getOptionArrayList()) {
                    RadioButton button = new RadioButton(context);

                    button.setText(option.getName());
                    button.setTag(option);
                    button.setPadding(10, 10, 10,
                            10);

                    layout.addView(button);
                    // setChecked runs after addView so the group tracks the checked button and
                    // keeps only one of them checked even if several options say "true".
                    button.setChecked(option.getValue().contentEquals("true"));

                }

                optionsLayout.addView(layout);


                break;

            case "textfield":
                headLayout.setVisibility(VISIBLE);
                headTextView.setText(question.getQuestionHead());
                questionTextView.setText(question.getQuestion());

                // One EditText per option, with the option name as hint; for the "Height" question
                // getAnswer reads the first two children as feet and inches.
                for (IntakeOption option : question.getOptionArrayList()) {
                    EditText editText = new EditText(context);
                    editText.setPadding(20, 20, 20, 20);
                    editText.setText(option.getValue());
                    editText.setHint(option.getName());
                    editText.setTag(option);
                    optionsLayout.addView(editText);

                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }

                break;

            // Date fields use one non-focusable EditText per option, so the keyboard never opens
            // and a tap opens the date picker instead.
            case "datefield":

                headLayout.setVisibility(VISIBLE);
                headTextView.setText(question.getQuestionHead());
                questionTextView.setText(question.getQuestion());

                for (IntakeOption option : question.getOptionArrayList()) {
                    EditText editText = new EditText(context);
                    editText.setPadding(20, 20, 20, 20);
                    editText.setText(option.getValue());
                    editText.setHint(option.getName());
                    editText.setTag(option);
                    optionsLayout.addView(editText);

                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                    // Without focus the text can only change through setDate, which keeps the
                    // stored text in the picker's format.
                    editText.setFocusable(false);
                    editText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setDate(editText);
                        }
                    });

                }
                break;
        }

        // Header and question texts are hidden when empty; this runs after the switch so it
        // applies to every type, including types that matched no case.
        headTextView.setVisibility(TextUtils.isEmpty(question.getQuestionHead()) ? GONE : VISIBLE);
        questionTextView.setVisibility(TextUtils.isEmpty(question.getQuestion()) ? GONE : VISIBLE);
    }

    /**
     * Builds inputs for the display-named question types and pairs with getAnswers; like
     * setQuestion it only appends, so it should run once per view.
     */
    public void setQuestionIntake(final T question) {
        this.intakeQuestion = question;

        switch (question.getQuestionType()) {


            case "Check Box":


                for (IntakeOption option : question.getOptionArrayList()) {
                    CheckBox checkBox = new CheckBox(context);

                    checkBox.setText(option.getName());

                    checkBox.setTag(option);
                    checkBox.setChecked(option.getValue().contentEquals("true"));
                    checkBox.setPadding(10, 10, 10,
                            10);
                    optionsLayout.addView(checkBox);


                }


                break;

            case "Grouped CheckBox":

                headLayout.setVisibility(VISIBLE);
                headTextView.setText(question.getQuestionHead());
                questionTextView.setText(question.getQuestion());
                // getAnswers reads the grouped question back from this tag; only this branch sets
                // it, so the grouped decoding depends on it.
                questionTextView.setTag(question);

                for (IntakeOption option : question.getOptionArrayList()) {

                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText(option.getName());

                    checkBox.setTag(option);
                    checkBox.setChecked(option.getValue().contentEquals("true"));

                    checkBox.setPadding(10, 10, 10,
                            10);
                    optionsLayout.addView(checkBox);


                }
                break;

            case "Radio Button":

                headLayout.setVisibility(VISIBLE);
                headTextView.setText(question.getQuestionHead());
                questionTextView.setText(question.getQuestion());

                RadioGroup layout = new RadioGroup(context);

                layout.setPadding(10, 10, 10, 10);
                layout.setTag(question);
                layout.setLayoutParams(
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                for (IntakeOption option : question.getOptionArrayList()) {
                    RadioButton button = new RadioButton(context);

                    button.setText(option.getName());
                    button.setTag(option);
                    button.setPadding(10, 10, 10,
                            10);

                    layout.addView(button);
                    button.setChecked(option.getValue().contentEquals("true"));

                }

                optionsLayout.addView(layout);


                break;

            case "Text Box":
                headLayout.setVisibility(VISIBLE);
                headTextView.setText(question.getQuestionHead());
                questionTextView.setText(question.getQuestion());

                // Text answers use a single EditText tagged with the question itself rather than
                // an option, filled from the question's own value.
                EditText editText = new EditText(context);
                editText.setPadding(20, 20, 20, 20);
                editText.setBackground(getResources().getDrawable(R.drawable.edittext_bg));
                editText.setText(question.getValue());
                editText.setTag(question);
                optionsLayout.addView(editText);

                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);


                break;
            case "Text Area":

                headLayout.setVisibility(VISIBLE);
                headTextView.setText(question.getQuestionHead());
                questionTextView.setText(question.getQuestion());

                EditText editTextArea = new EditText(context);
                // Five visible lines with start gravity make this the multi-line variant;
                // getAnswers treats it the same as a text box.
                editTextArea.setLines(5);
                editTextArea.setPadding(20, 20, 20, 20);
                editTextArea.setGravity(Gravity.START);
                editTextArea.setBackground(getResources().getDrawable(R.drawable.edittext_bg));
                editTextArea.setText(question.getValue());
                editTextArea.setTag(question);
                optionsLayout.addView(editTextArea);

                editTextArea.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case "date_picker":

                headLayout.setVisibility(VISIBLE);
                headTextView.setText(question.getQuestionHead());
                questionTextView.setText(question.getQuestion());

                // Single read-only date field, tagged with the question, that opens setDate on
                // tap.
                EditText editTextDate = new EditText(context);
                editTextDate.setPadding(20, 20, 20, 20);
                editTextDate.setBackground(getResources().getDrawable(R.drawable.edittext_bg));
                editTextDate.setText(question.getValue());
                editTextDate.setTag(question);
                optionsLayout.addView(editTextDate);

                editTextDate.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                editTextDate.setFocusable(false);
                editTextDate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setDate(editTextDate);


                    }
                });

                break;
        }

        headTextView.setVisibility(TextUtils.isEmpty(question.getQuestionHead()) ? GONE : VISIBLE);
        questionTextView.setVisibility(TextUtils.isEmpty(question.getQuestion()) ? GONE : VISIBLE);
    }

    /**
     * Last date picked through setDate; the fields start at zero and are overwritten on each
     * picker opening and each pick.
     */
    int year, month, day;

    /**
     * Opens a date picker starting at today and writes the chosen date into the given field as
     * month-day-year without zero padding.
     */
    private void setDate(final EditText editText) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Session.getDateFormat());
        simpleDateFormat.setTimeZone(TimeZone.getDefault());

        Date date = new Date();
        String intMonth = (String) DateFormat.format("MM", date);
        String inyear = (String) DateFormat.format("yyyy", date);
        String inday = (String) DateFormat.format("dd", date);

        // Today's parts are read as formatted strings and parsed back into numbers to seed the
        // picker.
        year = Integer.valueOf(inyear);
        // the picker expects a zero-based month
        month = Integer.valueOf(intMonth) - 1;
        day = Integer.valueOf(inday);

        DatePickerDialog dpd = new DatePickerDialog(getContext(), (view, year, monthOfYear, dayOfMonth) -> {
            // The picker reports a zero-based month, so monthOfYear 2 with dayOfMonth 5 yields
            // text starting with "3-5-" followed by the four-digit year.
            editText.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);
            this.year = year;
            this.month = monthOfYear;
            this.day = dayOfMonth;
        }, year, month, day);
        // Capping the picker at the current moment prevents picking any day after today.
        dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());


        dpd.show();
    }


    /**
     * Reads answers for views built by setQuestionIntake; it returns an empty list when nothing
     * was answered and null when the type is not recognised or JSON building fails, so callers
     * must handle both.
     */
    public ArrayList<JSONObject> getAnswers() {
        ArrayList<JSONObject> jsonArray = new ArrayList<>();
        try {
            // The type name is first mapped to a number so the second switch can share code
            // between the three text-like types.
            int type = -1;
            switch (intakeQuestion.getQuestionType()) {
                case "Check Box":
                    type = 0;
                    break;
                case "Grouped CheckBox":
                    type = 1;
                    break;
                case "Radio Button":
                    type = 2;
                    break;
                case "Text Box":
                    type = 3;
                    break;

                case "Text Area":
                    type = 4;
                    break;
                case "date_picker":
                    type = 5;
                    break;


            }
            switch (type) {
                case 0:

                    // Each checkbox's state is written back into its option as "true" or "false"
                    // so the model mirrors the screen even for unchecked boxes.
                    for (int count = 0; count < optionsLayout.getChildCount(); count++) {
                        CheckBox checkBox = (CheckBox) optionsLayout.getChildAt(count);
                        IntakeOption option = (IntakeOption) checkBox.getTag();
                        option.setValue(checkBox.isChecked() ? "true" : "false");
                        checkBox.setTag(option);

                        // Only checked boxes produce an entry; with three options and two checked,
                        // the list holds two objects.
                        if (checkBox.isChecked()) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("value", option.getValue());
                            jsonObject.put("column_key", option.getColumnKey());
                            jsonObject.put("field_type", intakeQuestion.getQuestionType());
                            jsonArray.add(jsonObject);
                        }


                    }
                    return jsonArray;
                case 1:
                    // The grouped question comes from the question text's tag, which
                    // setQuestionIntake sets only for grouped checkboxes.
                    IntakeQuestion question = (IntakeQuestion) questionTextView.getTag();
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray1 = new JSONArray();

                    for (int count = 0; count < optionsLayout.getChildCount(); count++) {
                        CheckBox checkBox = (CheckBox) optionsLayout.getChildAt(count);
                        IntakeOption option = (IntakeOption) checkBox.getTag();
                        if (checkBox.isChecked()) {
                            // The value is an array of the checked option ids; if none are checked
                            // it stays empty but one object is still returned.
                            jsonArray1.put(option.getId());
                        }
                        option.setValue(checkBox.isChecked() ? "true" : "false");
                        checkBox.setTag(option);
                    }
                    jsonObject.put("item_id", question.getId());
                    jsonObject.put("type", question.getQuestionType());
                    jsonObject.put("value", jsonArray1);
                    jsonArray.add(jsonObject);

                    return jsonArray;
                case 2:

                    // With no group present the result stays an empty list.
                    if (optionsLayout.getChildCount() > 0) {
                        RadioGroup layout = (RadioGroup) optionsLayout.getChildAt(0);
                        IntakeQuestion item = (IntakeQuestion) layout.getTag();
                        JSONObject jsonObject1 = new JSONObject();
                        // Type and item id are put before the loop; the object is added to the
                        // list only when a checked button is found.
                        jsonObject1.put("type", item.getQuestionType());
                        jsonObject1.put("item_id", item.getId());
                        for (int countView = 0; countView < layout.getChildCount(); countView++) {
                            RadioButton button = (RadioButton) layout.getChildAt(countView);
                            IntakeOption option = (IntakeOption) button.getTag();
                            option.setValue(button.isChecked() ? "true" : "false");
                            button.setTag(option);

                            if (button.isChecked()) {
                                jsonObject1.put("value", option.getId());
                                jsonArray.add(jsonObject1);
                            }

                        }

                    }

                    return jsonArray;

                case 3:
                case 4:
                case 5:

                    // Text box, text area and date picker each build exactly one EditText as child
                    // 0, tagged with the question.
                    EditText editText = (EditText) optionsLayout.getChildAt(0);
                    IntakeQuestion option = (IntakeQuestion) editText.getTag();
                    editText.setTag(option);

                    // Blank or whitespace-only input yields an empty list, so unanswered questions
                    // send nothing.
                    if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("type", option.getQuestionType());
                        jsonObject1.put("value", editText.getText().toString().trim());
                        jsonObject1.put("item_id", option.getId());
                        jsonArray.add(jsonObject1);
                    }
                    return jsonArray;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached for unmatched types and after a JSONException; any partial list is dropped.
        return null;
    }

    /**
     * Reads answers for views built by setQuestion; unlike getAnswers, checkbox types report every
     * option with "true" or "false", and unmatched types return null.
     */
    public ArrayList<JSONObject> getAnswer() {
        ArrayList<JSONObject> jsonArray = new ArrayList<>();
        try {
            int type = -1;
            switch (intakeQuestion.getQuestionType()) {
                case "check":
                    type = 0;
                    break;
                case "group_check":
                    type = 1;
                    break;
                case "radio":
                    type = 2;
                    break;
                case "textfield":
                    type = 3;
                    break;
                case "datefield":
                    type = 4;
                    break;
                default:
                    break;
            }
            switch (type) {
                case 0:
                case 1:
                    // Plain and grouped checkboxes share this loop because setQuestion builds
                    // identical children for both.
                    for (int count = 0; count < optionsLayout.getChildCount(); count++) {
                        CheckBox checkBox = (CheckBox) optionsLayout.getChildAt(count);
                        IntakeOption option = (IntakeOption) checkBox.getTag();
                        option.setValue(checkBox.isChecked() ? "true" : "false");
                        checkBox.setTag(option);
                        // An object is built for every box, checked or not, so three options
                        // always give three entries.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("value", option.getValue());
                        jsonObject.put("column_key", option.getColumnKey());
                        jsonObject.put("field_type", intakeQuestion.getQuestionType());
                        jsonArray.add(jsonObject);
                    }
                    return jsonArray;
                case 2:
                    // The empty fallback group makes the loop run zero times when optionsLayout
                    // has no children, returning an empty list instead of failing.
                    RadioGroup layout = new RadioGroup(context);
                    if (optionsLayout.getChildCount() > 0)
                        layout = (RadioGroup) optionsLayout.getChildAt(0);
                    for (int countView = 0; countView < layout.getChildCount(); countView++) {
                        RadioButton button = (RadioButton) layout.getChildAt(countView);
                        IntakeOption option = (IntakeOption) button.getTag();
                        option.setValue(button.isChecked() ? "true" : "false");
                        button.setTag(option);

                        if (button.isChecked()) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", option.getId());
                            jsonObject.put("value", option.getValue());
                            jsonObject.put("column_key", option.getColumnKey());
                            jsonObject.put("field_type", intakeQuestion.getQuestionType());
                            jsonArray.add(jsonObject);
                        }
                    }
                    return jsonArray;
                case 3:
                    // Only a question whose text is exactly "Height" takes this branch; other text
                    // fields fall straight to the generic loop below.
                    if (intakeQuestion.getQuestion().contentEquals("Height")) {
                        // feet and inches are sent as centimetres; on failure the plain fields are sent instead
                        try {
                            int feet = 0, inch = 0;
                            // Child 0 is taken as feet and child 1 as inches, so the options must
                            // be listed in that order; blank fields count as zero.
                            EditText linearLayout = (EditText) optionsLayout.getChildAt(0);
                            EditText linearLayout1 = (EditText) optionsLayout.getChildAt(1);
                            if (!TextUtils.isEmpty(linearLayout.getText().toString().trim())) {
                                feet = Integer.valueOf(linearLayout.getText().toString().trim());
                            }
                            if (!TextUtils.isEmpty(linearLayout1.getText().toString().trim())) {
                                inch = Integer.valueOf(linearLayout1.getText().toString().trim());
                            }
                            // Feet are turned into total inches here, for example 5 feet and 7
                            // inches give 67.
                            int valueIncentimeter = (feet * 12) + inch;
                            // Multiplying by 2.54 gives centimetres, so 67 inches become 170.18,
                            // sent under the fixed key "height".
                            double centiValue = valueIncentimeter * 2.54;
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("value", centiValue);
                            jsonObject.put("column_key", "height");
                            jsonObject.put("field_type", intakeQuestion.getQuestionType());
                            jsonArray.add(jsonObject);
                            return jsonArray;
                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each trimmed text is stored back into its option and sent, even when empty.
                    for (int count = 0; count < optionsLayout.getChildCount(); count++) {
                        EditText linearLayout = (EditText) optionsLayout.getChildAt(count);
                        IntakeOption option = (IntakeOption) linearLayout.getTag();
                        option.setValue(linearLayout.getText().toString().trim());
                        linearLayout.setTag(option);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("value", option.getValue());
                        jsonObject.put("column_key", option.getColumnKey());
                        jsonObject.put("field_type", intakeQuestion.getQuestionType());
                        jsonArray.add(jsonObject);
                    }
                    return jsonArray;
                case 4:
                    for (int count = 0; count < optionsLayout.getChildCount(); count++) {
                        // Date fields are read through TextView, which EditText extends, and sent
                        // in the same shape as text fields.
                        TextView linearLayout = (TextView) optionsLayout.getChildAt(count);
                        IntakeOption option = (IntakeOption) linearLayout.getTag();
                        option.setValue(linearLayout.getText().toString().trim());
                        linearLayout.setTag(option);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("value", option.getValue());
                        jsonObject.put("column_key", option.getColumnKey());
                        jsonObject.put("field_type", intakeQuestion.getQuestionType());
                        jsonArray.add(jsonObject);
                    }
                    return jsonArray;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds a horizontal Yes/No radio group for one symptom question; it requires the two-context
     * constructor, which inflates the views used here.
     */
    public void strokeDetailsSetquestion(final CovidSymptoms question) {
        this.covidSymptoms = question;
        txtHeadSym.setText(question.getName());
        // The travel field starts hidden and is shown only by the listener below.
        edtTravel.setVisibility(GONE);
        RadioGroup layout = new RadioGroup(context);
        layout.setPadding(10, 10, 10, 10);
        layout.setOrientation(RadioGroup.HORIZONTAL);
        layout.setTag(question);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The two buttons carry no tags; getCovidDetails tells them apart by their text.
        String[] options = {"Yes", "No"};
        {
            for (String option : options) {
                RadioButton button = new RadioButton(context);
                button.setPadding(10, 10, 10, 10);

                button.setText(option);
                layout.addView(button);

            }
            // The listener is attached for any map id that contains "10", while getCovidDetails
            // substitutes the travel text only when the id equals "10" exactly.
            if (question.getMapId().contains("10")) {

                layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        Log.d("italysocket", "onCheckedChanged: ");
                        // RadioGroup gives generated ids to children that have none, so the
                        // checked id can be resolved with findViewById.
                        RadioButton checkedRadioButton = findViewById(checkedId);
                        if (checkedRadioButton.getText().toString().contains("Yes")) {
                            edtTravel.setVisibility(View.VISIBLE);
                            edtTravel.requestFocus();
                        } else {
                            edtTravel.setVisibility(GONE);
                        }
                    }

                });
            }
            layoutSymp.addView(layout);
        }

    }

    /**
     * Returns the chosen Yes/No answer with the symptom ids, or an empty object when neither
     * button is checked.
     */
    public JSONObject getCovidDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The symptom model is read from the group's tag; the group is always child 0 of
            // layoutSymp.
            RadioGroup radioGroup = (RadioGroup) layoutSymp.getChildAt(0);
            CovidSymptoms details = (CovidSymptoms) radioGroup.getTag();

            if (layoutSymp.getChildCount() > 0)
                radioGroup = (RadioGroup) layoutSymp.getChildAt(0);


            // Exactly two buttons exist, Yes and No, in that order.
            for (int count = 0; count < 2; count++) {
                RadioButton button = (RadioButton) radioGroup.getChildAt(count);
                if (button.isChecked()) {
                    jsonObject.put("viral_map_id", details.getMapId());
                    jsonObject.put("viral_master_id", details.getMasterId());
                    // For map id "10" a Yes answer is replaced by the typed travel text; otherwise
                    // the button text is lower-cased, giving "yes" or "no".
                    if (details.getMapId().contentEquals("10") && button.getText().toString().contentEquals("Yes"))
                        jsonObject.put("answer", edtTravel.getText().toString());
                    else jsonObject.put("answer", button.getText().toString().toLowerCase());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Builds the single input for one stroke detail according to its stroke type; types other than
     * the five handled add nothing, and getStrokeDetails reads strokeLayout child 0 for all of
     * them.
     */
    public void strokeSetquestion(StrokeDetails question) {
        this.strokeDetail = question;
        txtheadtStroke.setText(question.getName() + ":");

        // Mapping to numbers first lets each branch build exactly one child of strokeLayout.
        int type = -1;
        switch (question.getStrokeType()) {

            case "date":
                type = 0;
                break;
            case "time":
                type = 1;
                break;
            case "radio":
                type = 2;
                break;
            case "textfield":
                type = 3;
                break;
            case "check_expand":
                type = 4;
                break;
        }

        switch (type) {
            // Date input: a read-only field that opens setDate on tap, tagged with its
            // StrokeDetails.
            case 0:
                EditText ed = new EditText(context);
                ed.setPadding(20, 20, 20, 20);
                ed.setTag(question);
                ed.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                ed.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                strokeLayout.addView(ed);
                ed.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_bg_white));
                ed.setFocusable(false);

                ed.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setDate(ed);
                    }
                });
                break;

            // Time input: a read-only field that opens setTime; its tag id decides whether the
            // pick becomes the shared start or end time.
            case 1:
                EditText editText = new EditText(context);
                editText.setPadding(20, 20, 20, 20);
                editText.setTag(question);
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                strokeLayout.addView(editText);
                editText.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_bg_white));
                editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                editText.setFocusable(false);

                editText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTime(editText);
                    }
                });
                break;

            // Radio options are plain strings with no tags; getStrokeDetails sends the checked
            // button's text.
            case 2:
                RadioGroup layout = new RadioGroup(context);

                layout.setPadding(10, 10, 10, 10);
                layout.setTag(question);
                layout.setLayoutParams(
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                for (String option : question.getOptionsArrayList()) {
                    RadioButton button = new RadioButton(context);
                    button.setPadding(10, 10, 10, 10);
                    button.setText(option);

                    layout.addView(button);

                }

                strokeLayout.addView(layout);
                break;

            case 3:
                EditText ed2 = new EditText(context);
                ed2.setPadding(20, 20, 20, 20);
                ed2.setTag(question);
                ed2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                ed2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                ed2.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_bg_white));
                strokeLayout.addView(ed2);
                break;

            // The checkbox has no text of its own; the row label shown above it names the detail.
            case 4:

                CheckBox checkBox = new CheckBox(context);
                checkBox.setPadding(10, 10, 10, 10);
                checkBox.setTag(question);
                // Extra rows start hidden and appear only while the checkbox is checked.
                layoutExpand.setVisibility(GONE);

                checkBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                // One row per sub-field: a label and an input, with the input always at row index
                // 1, which getStrokeDetails relies on.
                for (StrokeDetails strokeDetails : question.getTpaFieldsArray()) {
                    LinearLayout rowLayout = new LinearLayout(context);
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 10, 0, 0);
                    rowLayout.setLayoutParams(layoutParams);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                    TextView txtData = new TextView(context);
                    txtData.setText(strokeDetails.getName() + ":");
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    // The label gets weight 1 and the input weight 3, so the label takes about a
                    // quarter of the row width.
                    params.weight = 1.0f;
                    txtData.setLayoutParams(params);
                    rowLayout.addView(txtData);

                    // Only "time" and "textfield" sub-fields get an input; any other type leaves
                    // the row with the label alone.
                    switch (strokeDetails.getStrokeType()) {
                        case "time":
                            final EditText ed1 = new EditText(context);
                            ed1.setPadding(20, 20, 20, 20);
                            ed1.setTag(strokeDetails);
                            ed1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            ed1.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_bg_white));

                            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            params1.weight = 3.0f;
                            ed1.setLayoutParams(params1);

                            ed1.setFocusable(false);

                            ed1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setTime(ed1);
                                }
                            });

                            rowLayout.addView(ed1);

                            break;

                        case "textfield":
                            final EditText dateText = new EditText(context);
                            dateText.setPadding(20, 20, 20, 20);
                            dateText.setTag(strokeDetails);
                            dateText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            dateText.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_bg_white));
                            LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            params2.weight = 3.0f;
                            dateText.setLayoutParams(params2);
                            rowLayout.addView(dateText);
                            break;


                    }
                    layoutExpand.addView(rowLayout);
                }


                // Toggling the box shows or hides the prepared rows; the typed values are kept
                // while hidden.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                        @Override
                                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                            layoutExpand.setVisibility(isChecked ? VISIBLE : GONE);
                                                        }

                                                    }

                );
                // Added last, yet the checkbox is still strokeLayout child 0 because the rows go
                // into layoutExpand.
                strokeLayout.addView(checkBox);
                break;


        }
    }


    /**
     * Collects the stroke detail answers as objects of detail id and value; empty text inputs and
     * unanswered radios give an empty list.
     */
    public ArrayList<JSONObject> getStrokeDetails() {
        // A single object is shared by the text and radio branches; each adds it at most once.
        JSONObject jsonObjectdetail = new JSONObject();
        ArrayList<JSONObject> jsonObjectsArray = new ArrayList<>();
        try {
            int valueType = -1;
            switch (strokeDetail.getStrokeType()) {
                case "date":
                    valueType = 0;
                    break;
                case "time":
                    valueType = 1;
                    break;
                case "textfield":
                    valueType = 2;
                    break;
                case "radio":
                    valueType = 3;
                    break;
                case "check_expand":
                    valueType = 4;
                    break;

            }
            switch (valueType) {
                case 0:
                case 1:
                case 2:
                    // Date, time and text field types all read the one EditText at child 0 and
                    // send its trimmed text when not blank.
                    EditText editText = (EditText) strokeLayout.getChildAt(0);
                    StrokeDetails option = (StrokeDetails) editText.getTag();
                    if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                        jsonObjectdetail.put("detail_id", option.getId());
                        jsonObjectdetail.put("value", editText.getText().toString().trim());

                        jsonObjectsArray.add(jsonObjectdetail);
                    }
                    break;
                case 3:
                    // The radio group carries the StrokeDetails in its tag; the button text
                    // becomes the value.
                    RadioGroup layout = (RadioGroup) strokeLayout.getChildAt(0);
                    StrokeDetails item = (StrokeDetails) layout.getTag();
                    if (strokeLayout.getChildCount() > 0)
                        layout = (RadioGroup) strokeLayout.getChildAt(0);
                    for (int countView = 0; countView < layout.getChildCount(); countView++) {
                        RadioButton button = (RadioButton) layout.getChildAt(countView);
                        if (button.isChecked()) {
                            jsonObjectdetail.put("detail_id", item.getId());
                            jsonObjectdetail.put("value", button.getText());
                            jsonObjectsArray.add(jsonObjectdetail);
                        }
                    }
                    break;

                case 4:
                    // The expandable checkbox always sends its own entry, with "yes" when checked
                    // and "No" otherwise.
                    CheckBox checkBox = (CheckBox) strokeLayout.getChildAt(0);
                    StrokeDetails details = (StrokeDetails) checkBox.getTag();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("detail_id", details.getId());
                    jsonObject.put("value", checkBox.isChecked() ? "yes" : "No");
                    jsonObjectsArray.add(jsonObject);

                    // Sub-field values are sent only while the box is checked and only for rows
                    // whose text is not blank.
                    if (checkBox.isChecked()) {
                        for (int count = 0; count < layoutExpand.getChildCount(); count++) {

                            LinearLayout rowLayout = (LinearLayout) layoutExpand.getChildAt(count);

                            // The input sits at row index 1 behind the label, as built in
                            // strokeSetquestion.
                            EditText editText1 = (EditText) rowLayout.getChildAt(1);
                            StrokeDetails strokeDetails = (StrokeDetails) editText1.getTag();

                            JSONObject jsonObjectSub = new JSONObject();
                            if (!TextUtils.isEmpty(editText1.getText().toString().trim())) {
                                jsonObjectSub.put("detail_id", strokeDetails.getId());
                                jsonObjectSub.put("value", editText1.getText().toString().trim());

                                jsonObjectsArray.add(jsonObjectSub);

                            }


                        }


                    }
                    break;


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectsArray;
    }


    /**
     * Must be called before the user picks any option in groups wired by setListener, since that
     * listener calls the callback directly.
     */
    public void setMethodClicked(StrokeScaleCallBack scaleCallBack) {
        this.scaleCallBack = scaleCallBack;
    }

    /**
     * Opens a time picker starting at the current time and writes the result to the field, then
     * updates the shared start and end times by the field's tag id.
     */
    private void setTime(EditText editText) {

        // current time as the picker's initial value
        final Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        // time picker dialog
        TimePickerDialog mTimePicker;
        // The last argument requests a 12-hour picker; the listener still receives hours from 0 to
        // 23.
        mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int sHour, int sMinute) {
                String timeSet;
                // Hours become 12-hour form: 0 becomes 12 AM, 12 stays 12 PM, and 14 becomes 2 PM,
                // so 14:05 is formatted as "02:05PM".
                if (sHour > 12) {
                    sHour -= 12;
                    timeSet = "PM";
                } else if (sHour == 0) {
                    sHour += 12;
                    timeSet = "AM";
                } else if (sHour == 12) {
                    timeSet = "PM";
                } else {
                    timeSet = "AM";
                }
                // The 12-hour string is handed to Utils.convertDate with the pattern "hh:mma" and
                // the target "HH:mm", and the result is shown.
                editText.setText(Utils.convertDate("hh:mma", String.format("%02d:%02d", sHour, sMinute) + timeSet, "HH:mm"));

                StrokeDetails option = (StrokeDetails) editText.getTag();

                // Id "2" marks the start-time field; the listener fires only when both shared
                // times are non-empty.
                if (option.getId().contentEquals("2")) {
                    startTime = editText.getText().toString();
                    if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime))
                        dateSelectListener.onTapped(startTime, endTime);
                }
                // Id "5" marks the end-time field, checked the same way so either pick order
                // triggers the listener once both are set.
                if (option.getId().contentEquals("5")) {
                    endTime = editText.getText().toString();

                    if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime))
                        dateSelectListener.onTapped(startTime, endTime);

                }

            }
        }, hour, minute, false);
        mTimePicker.show();

    }

    /**
     * Returns the rounded score of the first RadioGroup in optionsLayout that has a checked
     * button, or 0 when none has; the result is a whole number stored in a float.
     */
    public float getAns() {

        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            View view = optionsLayout.getChildAt(i);
            if (view instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) view;
                if (group.getCheckedRadioButtonId() != -1) {
                    // Button ids come from RadioGroup, which generates ids for children that lack
                    // them.
                    RadioButton button = findViewById(group.getCheckedRadioButtonId());
                    StrokeOption option = (StrokeOption) button.getTag();
                    return getDigit(option.getScore());
                }
            }
        }

        return 0;
    }

    /**
     * Rounds a numeric score string, so "2.5" gives 3 and "1.4" gives 1; a non-numeric string such
     * as "abc" gives 0.
     */
    public int getDigit(String value) {
        try {
            // The first parse only checks the string; a NumberFormatException here sends control
            // to the 0 branch.
            Float.valueOf(value);
            return Math.round(Float.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // one entry per answered instruction with the selected option and its score
    public ArrayList<JSONObject> getRequestData() {
        ArrayList<JSONObject> jsonArray = new ArrayList<>();
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            View view = optionsLayout.getChildAt(i);
            if (view instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) view;
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Each group's tag must be a StrokeScale, as set by setQuestions and setQuest;
                    // groups without a checked button produce nothing.
                    jsonObject.put("instruction_id", ((StrokeScale) group.getTag()).getId());
                    if (group.getCheckedRadioButtonId() != -1) {
                        RadioButton button = findViewById(group.getCheckedRadioButtonId());
                        StrokeOption option = (StrokeOption) button.getTag();
                        jsonObject.put("option_id", option.getId());
                        jsonObject.put("score", option.getScore());
                        jsonArray.add(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;

    }

    /**
     * Shows one stroke-scale instruction with optional tappable images and a radio list of scored
     * options; the radio group is what getAns, getAnswerValues and getRequestData read.
     */
    public void setQuestions(final StrokeScale question) {
        headLayout.setVisibility(VISIBLE);
        txtNumber.setText(question.getInstructionNumber() + ":");
        headTextView.setText(question.getInstructionTitle());


        // adapter for images
        if (question.getImageOptionsArray().size() > 0) {
            // Images scroll horizontally in their own list placed before the radio group, so the
            // getters skip it by type.
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            // A tap on an image opens it full size through showStrokeImage.
            StrokeImageShowAdapter adapter = new StrokeImageShowAdapter(context, question.getImageOptionsArray(), new StrokeImageShowAdapter.StrokeEventListener() {
                @Override
                public void onImageClicked(StrokeOption option) {
                    showStrokeImage(option);
                }
            });
            recyclerView.setAdapter(adapter);
            optionsLayout.addView(recyclerView);

        }


        // The group is built only when text options exist, so an image-only instruction has
        // nothing to score and its getters return 0 or an empty list.
        if (question.getTextOptionsArray().size() > 0) {

            RadioGroup layout = new RadioGroup(context);
            layout.setPadding(10, 10, 10, 10);
            layout.setTag(question);
            layout.setLayoutParams(
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


            for (StrokeOption option : question.getTextOptionsArray()) {
                // Only "text" and "info" options become buttons; other content types are left out.
                if (option.getContentType().contentEquals("text") || option.getContentType().contentEquals("info")) {
                    RadioButton button = new RadioButton(context);

                    // Each label shows the rounded score in bold before the name, so score "3"
                    // with a name becomes bold 3 followed by " : " and the name.
                    String answer = "<b>" + getDigit(option.getScore()) + "</b> : " + option.getName();
                    button.setPadding(10, 10, 10, 10);

                    button.setText(Html.fromHtml(answer));
                    button.setTag(option);
                    layout.addView(button);
                }

            }
            // The listener reports every selection change through scaleCallBack.
            setListener(layout);
            optionsLayout.addView(layout);
        }


    }

    /**
     * Every checked change, including a switch from one button to another, calls the callback set
     * by setMethodClicked.
     */
    private void setListener(RadioGroup layout) {
        layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                scaleCallBack.onCallBack();

            }
        });
    }

    /**
     * Shows the option's image in a dialog that only the close icon dismisses.
     */
    private void showStrokeImage(final StrokeOption option) {

        Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_strokeimage, null);
        ImageView imgClose = view.findViewById(R.id.imgClose);
        ImageView imgView = view.findViewById(R.id.imgView);

        // The option's name is used as the image source loaded by Glide.
        Glide.with(context).load(option.getName()).into(imgView);

        // Back presses and outside taps are ignored, so the close button is the only way out.
        dialog.setCancelable(false);
        dialog.setContentView(view);


        dialog.show();

        imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same lookup as getAns: the rounded score of the first checked group, or 0 when nothing is
     * checked.
     */
    public float getAnswerValues() {

        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            View view = optionsLayout.getChildAt(i);
            if (view instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) view;
                if (group.getCheckedRadioButtonId() != -1) {
                    RadioButton button = findViewById(group.getCheckedRadioButtonId());
                    StrokeOption option = (StrokeOption) button.getTag();
                    return getDigit(option.getScore());
                }
            }
        }

        return 0f;

    }

    /**
     * Shows an instruction with its scored text options as plain text rows rather than buttons.
     */
    public void setQuest(final StrokeScale question) {
        headLayout.setVisibility(VISIBLE);
        txtNumber.setText(question.getInstructionNumber() + ":");
        headTextView.setText(question.getInstructionTitle());

        RadioGroup layout = new RadioGroup(context);
        layout.setPadding(10, 10, 10, 10);
        layout.setTag(question);
        layout.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        for (StrokeOption option : question.getTextOptionsArray()) {
            if (option.getContentType().contentEquals("text")) {
                // TextViews cannot be checked, so the group never has a checked id and the score
                // getters return 0 or an empty list for this view.
                TextView button = new TextView(context);
                String answer = "<b>" + getDigit(option.getScore()) + "</b> : " + option.getName();
                button.setPadding(10, 10, 10, 10);
                button.setText(Html.fromHtml(answer));
                button.setTag(option);
                layout.addView(button);
            }
        }
        // The listener is attached even though these rows cannot change the checked state.
        setListener(layout);
        optionsLayout.addView(layout);

    }

    /**
     * Notifies the owner that a stroke-scale selection changed, typically so totals can be
     * recomputed from getAns or getAnswerValues.
     */
    public interface StrokeScaleCallBack {
        void onCallBack();
    }
}
