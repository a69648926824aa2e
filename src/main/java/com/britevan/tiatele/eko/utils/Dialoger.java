package com.britevan.tiatele.eko.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britevan.tiatele.R;

public class Dialoger {
    private static Dialoger instance;
    private Dialog dialog;
    private AlertDialog.Builder builder;
    private Context context;
    private OnClickEventListener eventListener;

    private TextView txtMessage;
    private Button btnOk;

    public Dialoger(Context c) {
        this.context = c;

        // initialize classes
        builder = new AlertDialog.Builder(context);

        // initialize views
        View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_screen, null);
        txtMessage = view.findViewById(R.id.txtMessage);
        btnOk = view.findViewById(R.id.btnOk);

        builder.setView(view);
    }

    /**
     * Each call builds a new Dialoger and replaces the shared instance. withMessage and addButton
     * return that shared instance rather than this, so chain them from the object this call
     * returns.
     */
    public static Dialoger getInstance(Context c) {
        instance = new Dialoger(c);
        return instance;
    }

    public Dialoger withMessage(String s) {
        txtMessage.setText(s);
        return instance;
    }

    public Dialoger addButton(String text, OnClickEventListener listener) {
        eventListener = listener;
        btnOk.setText(text);
        // dialog is assigned only in show(), so this tap dismisses the dialog created by the
        // latest show() and then notifies the listener.
        btnOk.setOnClickListener(view -> {
            dialog.dismiss();
            eventListener.onSuccessTapped();
        });
        return instance;
    }

    /**
     * The first call creates the dialog from the builder; later calls show that same dialog again. Any exception from create or show is
     * caught and ignored, so a failure leaves no dialog on screen.
     */
    public void show() {
        try {
            if (dialog == null) dialog = builder.create();
            dialog.show();
        } catch (Exception e) {

        }

    }

    public interface OnClickEventListener {
        void onSuccessTapped();
    }
}
