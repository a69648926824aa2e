/*
 * Binds appointment records into list rows. BaseRecyclerAdapter gets the row layout from
 * getLayoutId and a holder from createViewHolder, and each AppointmentViewHolder fills its views
 * in setItem. The holder formats the appointment date, time and birth date, looks up a city from
 * the coordinates, and sets the verify button from the technician status. It also wires a local
 * show/hide toggle for the details section. The edit and verify taps store the patient id in
 * Session, and each of the three launch taps starts another activity with the appointment attached
 * as an extra.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.IntakeFormActivity;
import com.britevan.tiatele.activities.MapsActivity;
import com.britevan.tiatele.activities.ThaiCardReaderActivity;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class AppointmentRecyclerAdapter extends BaseRecyclerAdapter<Appointment> {

    public AppointmentRecyclerAdapter(ArrayList<Appointment> args, Context context) {
        super(args, context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_appointment;
    }

    @Override
    public AppointmentViewHolder createViewHolder(View view) {
        return new AppointmentViewHolder(view);
    }

    public class AppointmentViewHolder extends RecyclerViewHolder<Appointment> {

        /**
         * Views are looked up once in the constructor and reused each time this holder is rebound
         * to another item.
         */
        TextView patientName, mrn, gender, date, contact, dob, location, appointmentTime;
        RelativeLayout layoutBottom;
        MaterialButton btnVerify, btnEdit;
        ImageView imgViewDetails, imgHideDetails, imagMap;

        public AppointmentViewHolder(View itemView) {
            super(itemView);
            patientName = itemView.findViewById(R.id.text_patient_name);
            mrn = itemView.findViewById(R.id.text_uid);
            gender = itemView.findViewById(R.id.text_sex);
            date = itemView.findViewById(R.id.text_date);
            contact = itemView.findViewById(R.id.text_contact);
            dob = itemView.findViewById(R.id.text_dob);
            location = itemView.findViewById(R.id.text_Location);
            appointmentTime = itemView.findViewById(R.id.text_appointmentTime);
            layoutBottom = itemView.findViewById(R.id.layoutBottom);
            imgViewDetails = itemView.findViewById(R.id.img_view_details);
            imgHideDetails = itemView.findViewById(R.id.img_hide_details);
            btnVerify = itemView.findViewById(R.id.btnVerify);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            imagMap = itemView.findViewById(R.id.image_map);
        }

        @Override
        public void setItem(Appointment item, int position) {
            patientName.setText(item.getPatientName());
            mrn.setText(item.getUid());
            gender.setText(item.getSex());
            // Both date and time come from the same yyyy-MM-dd HH:mm:ss string; only the output
            // pattern differs, giving day/month/year here and 12-hour time with AM/PM on the next
            // line.
            date.setText(Utils.convertDateZone("yyyy-MM-dd HH:mm:ss", item.getDate(), "dd/MM/yyyy"));
            appointmentTime.setText(Utils.convertDateZone("yyyy-MM-dd HH:mm:ss", item.getDate(), "hh:mm a"));
            // Location is cleared when either coordinate is empty, so a recycled row does not keep
            // the previous item's city; non-empty values must parse as doubles or parseDouble
            // throws NumberFormatException.
            if (!TextUtils.isEmpty(item.getLatitude()) && !TextUtils.isEmpty(item.getLongitude()))
                location.setText(Utils.getCityFromLocation(mContext, Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude())));
            else location.setText("");
            dob.setText(Utils.convertDate("yyyy-MM-dd", item.getDob(), "dd-MM-yyyy"));
            contact.setText(item.getContact());

            // Status strings other than "1", "2" or "3" match no case, so the button keeps the
            // text and enabled state it had for the holder's previous item; a null status throws
            // NullPointerException in a string switch.
            switch (item.getTechnicianStatus()) {
                case "1":
                    btnVerify.setText(mContext.getResources().getString(R.string.verify_details));
                    btnVerify.setEnabled(true);
                    break;
                case "2":
                    btnVerify.setText(mContext.getResources().getString(R.string.verified));
                    btnVerify.setEnabled(false);
                    break;
                case "3":
                    btnVerify.setText(mContext.getResources().getString(R.string.finished));
                    btnVerify.setEnabled(false);
                    break;
            }

            // The bottom layout and the two icons switch together, so exactly one icon is visible
            // at a time; setItem never resets these visibilities, so a rebound holder keeps its
            // last expanded state.
            imgViewDetails.setOnClickListener(view -> {
                layoutBottom.setVisibility(View.VISIBLE);
                imgViewDetails.setVisibility(View.GONE);
                imgHideDetails.setVisibility(View.VISIBLE);
            });
            imgHideDetails.setOnClickListener(view -> {
                layoutBottom.setVisibility(View.GONE);
                imgHideDetails.setVisibility(View.GONE);
                imgViewDetails.setVisibility(View.VISIBLE);
            });

            // The patient id goes into Session before the activity starts, and the appointment
            // goes as an extra, which putExtra only accepts for Parcelable or Serializable
            // objects.
            btnEdit.setOnClickListener(view -> {
                Session.setPatientId(item.getPatientId());
                Intent i = new Intent(mContext, IntakeFormActivity.class);
                if (item != null) i.putExtra("appointment", item);
                mContext.startActivity(i);
            });

            // Verification reuses the card reader screen, told by the "verification" action extra,
            // with the same appointment attached.
            btnVerify.setOnClickListener(view -> {
                Session.setPatientId(item.getPatientId());
                Intent i1 = new Intent(mContext, ThaiCardReaderActivity.class);
                i1.putExtra("appointment", item);
                i1.putExtra("action", "verification");
                mContext.startActivity(i1);
            });

            // The map tap sends the appointment under "patient_data" and, unlike the two buttons,
            // leaves Session unchanged.
            imagMap.setOnClickListener(view -> {
                Intent maps = new Intent(mContext, MapsActivity.class);
                maps.putExtra("patient_data", item);
                mContext.startActivity(maps);
            });
        }
    }
}
