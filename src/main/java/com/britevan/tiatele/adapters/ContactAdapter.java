/*
 * Shows a list of contacts, each row with a name, a phone number and a call button, and hands
 * call-button taps back to a ContactActions callback as the row's current adapter position. The
 * list is held by reference, and the adapter reads it afresh on every count and bind.
 */
package com.britevan.tiatele.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.Contact;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.EventHolder> {


    /**
     * Starts empty but the constructor replaces it. getItemCount and onBindViewHolder read
     * whatever list this points at, so a null list passed in fails on the first count.
     */
    private ArrayList<Contact> contactArrayList = new ArrayList<>();
    private ContactActions eventActions;


    public class EventHolder extends RecyclerView.ViewHolder {

        RelativeLayout bodyLayout;


        TextView doctorName, textPhone;
        ImageButton callButton;

        /**
         * Looks up the row views once per holder so binding only sets text; an id missing from
         * list_item_user_group_contact leaves its field null.
         */
        public EventHolder(View view) {
            super(view);

            bodyLayout = (RelativeLayout) view.findViewById(R.id.eventLayout);
            doctorName = (TextView) view.findViewById(R.id.textName);
            textPhone = (TextView) view.findViewById(R.id.textPhone);
            callButton = (ImageButton) view.findViewById(R.id.callButton);


        }

    }

    /**
     * Both arguments are kept by reference; events must be non-null before any call button is
     * tapped.
     */
    public ContactAdapter(ArrayList<Contact> contactArrayList, ContactActions events) {
        this.contactArrayList = contactArrayList;
        this.eventActions = events;
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_user_group_contact, parent, false);
        return new EventHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final EventHolder holder, final int position) {
        // Both texts are set on every bind, so a recycled row never keeps the previous contact's
        // name or phone.
        Contact contact = contactArrayList.get(position);
        holder.doctorName.setText(contact.getDoctorName());
        holder.textPhone.setText(contact.getPhone());


        // The position is read when the button is tapped, not when the row is bound, so it follows
        // rows that have moved. A tap while the row is being removed (NO_POSITION) is ignored.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tappedPosition = holder.getAdapterPosition();
                if (tappedPosition != RecyclerView.NO_POSITION) {
                    eventActions.onItemTapped(tappedPosition);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return contactArrayList.size();
    }

    /**
     * Only swaps the list reference; rows on screen change after the caller runs one of
     * RecyclerView's notify methods.
     */
    public void update(ArrayList<Contact> contactArrayList) {
        this.contactArrayList = contactArrayList;
    }

    /**
     * Receives the adapter position of the row whose call button was tapped.
     */
    public interface ContactActions {
        void onItemTapped(int position);
    }
}
