/*
 * Binds patient dashboard entries into expandable cards and forwards taps on them to an
 * EventActions callback. Which parts of a card show depends on a mode string set through update
 * together with the list. "tele_appointments" shows the view-details button, start time,
 * organisation and speciality, while "op_list" and "patient_list" show the appointment section.
 * Each bind resets every view it touches, so recycled cards carry no earlier text, visibility or
 * expanded state. Taps report the holder's current adapter position, and the call icon also
 * reports whether it calls the patient (0) or the doctor (1).
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.PatientDashBoard;
import com.britevan.tiatele.utilities.OnSingleClickListener;
import com.britevan.tiatele.utilities.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;

public class DashBoardPatientAdapter extends RecyclerView.Adapter<DashBoardPatientAdapter.EmergencyHolder> {
    /**
     * Replaced by the constructor and by update; all reads go through this reference.
     */
    private ArrayList<PatientDashBoard> eventArrayList = new ArrayList<>();
    private EventActions eventActions;
    /**
     * Mode key compared with contentEquals. While it is the initial empty string no mode matches,
     * so every mode-only view is hidden and the pay button shows only when a non-"true" payment
     * status is present.
     */
    private String selectedItem = "";
    /**
     * Shared by all binds. It is set to 0 for a patient call or 1 for a doctor call only when the
     * call icon is shown; otherwise it keeps the value the last shown row set. Each bind copies it
     * into its own final local for the listener.
     */
    private int activeUser = 0;
    private Context context;

    /**
     * Null-tolerant trim, so the empty checks below need no separate null test. For example, null
     * gives "" and "  A1 " gives "A1".
     */
    public static String trim(String text) {
        if (text == null) {
            return "";
        }

        return text.trim();
    }

    public class EmergencyHolder extends RecyclerView.ViewHolder {

        TextView patientNameTextView, patientIdTextView, txtPhysician, txtEdDocName, txtcart, viewdetailsButton, txtOrgName,
                arrivedAtTextView, textDateTitle, txtDOB, txtspecialitytitle, txtspeciality, txtViewReason,patCategoryTextView,txt_patCategory_title;

        RelativeLayout layoutAppointment, layoutBottom, layoutTop;
        MaterialButton btnPay;

        CircleImageView imgPatient;
        MaterialCardView cardIntake;
        RelativeLayout layoutOrg;
        ImageView imgViewDetails, imgHideDetails, imgCallOnline, imgCallOnlineDoc;

        /**
         * Looks up every row view once per holder. view and itemView refer to the same root after
         * super(view).
         */
        public EmergencyHolder(View view) {
            super(view);
            patientIdTextView = (TextView) view.findViewById(R.id.patientIdTextView);
            patientNameTextView = (TextView) view.findViewById(R.id.patientNameTextView);
            txtPhysician = (TextView) view.findViewById(R.id.txtPhysician);
            arrivedAtTextView = (TextView) view.findViewById(R.id.arrivedAtTextView);
            textDateTitle = (TextView) view.findViewById(R.id.text_dateTitle);
            layoutAppointment = (RelativeLayout) view.findViewById(R.id.layoutAppointment);
            imgPatient = (CircleImageView) view.findViewById(R.id.image_patient);
            layoutBottom = (RelativeLayout) itemView.findViewById(R.id.layoutBottom);
            imgViewDetails = (ImageView) itemView.findViewById(R.id.img_view_details);
            imgHideDetails = (ImageView) itemView.findViewById(R.id.img_hide_details);
            imgCallOnline = (ImageView) itemView.findViewById(R.id.imgCallOnline);
            txtOrgName = (TextView) itemView.findViewById(R.id.txtOrgName);
            txtspecialitytitle = (TextView) view.findViewById(R.id.text_specialityTitle);
            txtspeciality = (TextView) view.findViewById(R.id.txt_speciality);
            layoutTop = (RelativeLayout) itemView.findViewById(R.id.layoutTop);
            txtEdDocName = itemView.findViewById(R.id.txtEdDocName);
            txtcart = itemView.findViewById(R.id.txtCart);
            layoutOrg = itemView.findViewById(R.id.layout_Org);
            txtDOB = itemView.findViewById(R.id.txtDOB);
            txtViewReason = itemView.findViewById(R.id.txtViewReason);
            viewdetailsButton = itemView.findViewById(R.id.btn_ViewDeatails);
            btnPay = itemView.findViewById(R.id.btnPayment);
            patCategoryTextView = itemView.findViewById(R.id.patCategoryTextView);
            txt_patCategory_title = itemView.findViewById(R.id.txt_patCategory_title);
            // Set once per holder rather than on each bind, and reads getAdapterPosition at tap
            // time. onViewDetails may throw ParseException, which is printed and otherwise
            // ignored.
            viewdetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION)
                            eventActions.onViewDetails(getAdapterPosition());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    public DashBoardPatientAdapter(Context context, ArrayList<PatientDashBoard> eventArrayList, EventActions events) {
        this.eventArrayList = eventArrayList;
        this.eventActions = events;
        this.context = context;
    }

    @Override
    public EmergencyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_new_emergency_item, parent, false);
        return new EmergencyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final EmergencyHolder holder, final int position) {
        PatientDashBoard event = eventArrayList.get(position);
        String patientName = event.getPatientName();


        // Blank or whitespace-only names show the placeholder text; other names are shown as
        // returned, without trimming.
        if (patientName == null || patientName.trim().isEmpty()) {
            patientName = "Patient name";
        } else {
            patientName = event.getPatientName();
        }

        holder.patientNameTextView.setText(patientName);
        // Both category views are made visible first, because a recycled card may have hidden them
        // for an earlier patient with no category.
        holder.patCategoryTextView.setVisibility(View.VISIBLE);
        holder.txt_patCategory_title.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(event.getPatient_category()))
        {
            holder.patCategoryTextView.setText(event.getPatient_category());
        }
        else if (TextUtils.isEmpty(event.getPatient_category())) {
            holder.patCategoryTextView.setVisibility(View.GONE);
            holder.txt_patCategory_title.setVisibility(View.GONE);
        }

        // The trimmed MRN only decides the placeholder: "  " shows "MRN", while " 123 " is shown
        // untrimmed.
        String mrn = trim(event.getMrn());
        if (mrn == null || mrn.isEmpty()) {
            mrn = "MRN";
        } else {
            mrn = event.getMrn();
        }
        holder.patientIdTextView.setText(mrn);
        String reason = event.getReason();

        // Setting "" for empty values clears text a recycled card kept from its previous patient;
        // the same pattern repeats for DOB, start time, physician, organisation and speciality.
        if (!TextUtils.isEmpty(reason)) {
            holder.txtViewReason.setText(reason);
        } else {
            holder.txtViewReason.setText("");
        }

        if(event.getGender() != null) {
            switch (event.getGender()) {
                case "1":
                    break;
                case "2":
                    break;
                case "3":
                    break;
            }
        }

        String age = trim(event.getAge());
        if (age == null || age.isEmpty()) {
            age = "";
        } else {
            age = event.getAge() + "Yrs";
        }

        String dob = "";
        dob = event.getPatientDob();
        if (TextUtils.isEmpty(dob)) {
            holder.txtDOB.setText("");
        } else {
            // Reformats from year-first to month-first with the patterns passed, so 1990-04-05 is
            // asked to become 04-05-1990.
            dob = Utils.convertDate("yyyy-MM-dd", dob, "MM-dd-yyyy");
            holder.txtDOB.setText(dob);
        }


        if (!TextUtils.isEmpty(event.getStartDateTime())) {

            // Converts a full "yyyy-MM-dd HH:mm:ss" timestamp to the "hh:mm a" pattern, a 12-hour
            // time such as 02:30 PM.
            holder.arrivedAtTextView.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss", event.getStartDateTime(), "hh:mm a"));
        } else {
            holder.arrivedAtTextView.setText("");
        }

        if (!TextUtils.isEmpty(event.getDoctorName())) {
            holder.txtPhysician.setText(event.getDoctorName());
        } else {
            holder.txtPhysician.setText("");
        }

        // A non-empty cart name that trims to nothing, such as " ", still hides both cart views;
        // otherwise the trimmed name is shown.
        if (!TextUtils.isEmpty(event.getCartUserName())) {
            String cartName = trim(event.getCartUserName());
            if (cartName.length() == 0) {
                holder.txtEdDocName.setVisibility(View.GONE);
                holder.txtcart.setVisibility(View.GONE);
            } else {
                holder.txtEdDocName.setVisibility(View.VISIBLE);
                holder.txtcart.setVisibility(View.VISIBLE);
                holder.txtEdDocName.setText(cartName);
            }
        } else {
            holder.txtcart.setVisibility(View.GONE);
            holder.txtEdDocName.setVisibility(View.GONE);
        }


        // getImagePath must be non-null here, since contentEquals is called on it. An empty path
        // clears any pending Glide request on the view before the placeholder is set, so an
        // earlier load for a recycled card cannot replace it. Failed loads also fall back to the
        // placeholder.
        if (!event.getImagePath().contentEquals("")) {
            Glide.with(context).load(event.getImagePath())
                    .apply(new RequestOptions().placeholder(R.drawable.ic_profile_image)
                            .error(R.drawable.ic_profile_image)).into(holder.imgPatient);
        } else {
            Glide.with(context).clear(holder.imgPatient);
            holder.imgPatient.setImageResource(R.drawable.ic_profile_image);
        }

        if (!TextUtils.isEmpty(event.getOrganizationName())) {
            holder.txtOrgName.setText(event.getOrganizationName());
        } else {
            holder.txtOrgName.setText("");
        }

        // A status of "true" hides the pay button and any other non-empty status shows it. With no
        // status, it shows only in the tele_appointments mode.
        if (!TextUtils.isEmpty(event.getPaymentStatus())) {
            holder.btnPay.setVisibility(event.getPaymentStatus().contentEquals("true") ? View.GONE : View.VISIBLE);
        } else {
            holder.btnPay.setVisibility(selectedItem.contentEquals("tele_appointments") ? View.VISIBLE : View.GONE);
        }

        // In tele_appointments mode the view-details button, start time, date title, organisation
        // and speciality show; in op_list and patient_list only the appointment section shows.
        holder.viewdetailsButton.setVisibility(selectedItem.contentEquals("tele_appointments") ? View.VISIBLE : View.GONE);
        holder.layoutAppointment.setVisibility(selectedItem.contentEquals("op_list") || selectedItem.contentEquals("patient_list") ? View.VISIBLE : View.GONE);
        holder.arrivedAtTextView.setVisibility(selectedItem.contentEquals("tele_appointments") ? View.VISIBLE : View.GONE);
        holder.textDateTitle.setVisibility(selectedItem.contentEquals("tele_appointments") ? View.VISIBLE : View.GONE);
        holder.layoutOrg.setVisibility(selectedItem.contentEquals("tele_appointments") ? View.VISIBLE : View.GONE);
        holder.txtspecialitytitle.setVisibility(selectedItem.contentEquals("tele_appointments") ? View.VISIBLE : View.GONE);
        holder.txtspeciality.setVisibility(selectedItem.contentEquals("tele_appointments") ? View.VISIBLE : View.GONE);


        if (!TextUtils.isEmpty(event.getSpeciality())) {
            holder.txtspeciality.setText(event.getSpeciality());
        } else {
            holder.txtspeciality.setText("");
        }


        // Tap handlers read getAdapterPosition() when tapped, so they follow moved rows. The value
        // is -1 (NO_POSITION) while a row is being removed, and such a tap is ignored.
        holder.layoutAppointment.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    eventActions.onAppointmentTapped(holder.getAdapterPosition());
            }
        });
        holder.layoutTop.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    eventActions.onPatientHistory(holder.getAdapterPosition());
            }
        });

        holder.btnPay.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    eventActions.onPaymentTapped(holder.getAdapterPosition());
            }
        });

        // Every bind starts collapsed. The two arrows below only swap the bottom section on this
        // card and never notify the adapter, so expansion is lost when the card is rebound.
        holder.layoutBottom.setVisibility(View.GONE);
        holder.imgHideDetails.setVisibility(View.GONE);
        holder.imgViewDetails.setVisibility(View.VISIBLE);
        holder.imgViewDetails.setOnClickListener(v -> {
            holder.layoutBottom.setVisibility(View.VISIBLE);
            holder.imgViewDetails.setVisibility(View.GONE);
            holder.imgHideDetails.setVisibility(View.VISIBLE);
        });
        holder.imgHideDetails.setOnClickListener(v -> {
            holder.layoutBottom.setVisibility(View.GONE);
            holder.imgHideDetails.setVisibility(View.GONE);
            holder.imgViewDetails.setVisibility(View.VISIBLE);
        });
        // The call icon appears only when active status is "true", payment status is "true" and
        // the call selection is exactly "Hub and patient" (user 0) or "Hub and doctor" (user 1).
        // For example, a paid, active card with "Hub and doctor" shows the doctor icon and reports
        // 1. getCallSelection must be non-null once the first two checks pass.
        if (!TextUtils.isEmpty(event.getActiveStatus())) {
            if ("true".equals(event.getPaymentStatus()) && event.getActiveStatus().contentEquals("true") && event.getCallSelection().contentEquals("Hub and patient")) {
                holder.imgCallOnline.setVisibility(View.VISIBLE);
                holder.imgCallOnline.setImageResource(R.drawable.call_to_patient);
                activeUser = 0;
            } else if ("true".equals(event.getPaymentStatus()) && event.getActiveStatus().contentEquals("true") && event.getCallSelection().contentEquals("Hub and doctor")) {
                holder.imgCallOnline.setImageResource(R.drawable.call_to_doctor);
                holder.imgCallOnline.setVisibility(View.VISIBLE);
                activeUser = 1;
            } else {
                holder.imgCallOnline.setVisibility(View.GONE);
            }
        } else {
            holder.imgCallOnline.setVisibility(View.GONE);
        }
        // Each row keeps the party its own icon calls.
        final int callUser = activeUser;
        // Unlike the other card handlers, this one is a plain click listener; it passes the
        // adapter position and the user type captured for this card.
        holder.imgCallOnline.setOnClickListener(v -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                eventActions.imageTapped(holder.getAdapterPosition(), callUser);
        });

    }

    @Override
    public int getItemCount() {
        return eventArrayList.size();
    }

    /**
     * Sets the list and the mode together before notifyDataSetChanged, so every rebound card uses
     * the new mode. A mode change alone still needs this call.
     */
    public void update(String selectedItem, ArrayList<PatientDashBoard> eventArrayList) {
        this.eventArrayList = eventArrayList;
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    /**
     * Positions passed here are current adapter positions and never NO_POSITION. onViewDetails may
     * throw ParseException, which the holder catches.
     */
    public interface EventActions {
        void onViewDetails(int position) throws ParseException;

        void onAppointmentTapped(int position);

        void onPatientHistory(int position);

        void imageTapped(int position, int userType);

        void onPaymentTapped(int position);
    }
}
