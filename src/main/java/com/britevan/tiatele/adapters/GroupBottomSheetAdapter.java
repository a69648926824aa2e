/*
 * Renders group contacts in a bottom sheet with a tick mark and lets the user toggle them in one
 * of two modes chosen by the function string: "ADDPARTICIPANTS" toggles participants and "CARTS"
 * toggles carts. Selections live in two adapter-level sets, not in holders, so they survive view
 * recycling and list updates. Each bind rebuilds the holder's flags from those sets. Every toggle
 * reports the row position and the new state to GroupAddParticipantsListener. With any other
 * function value, rows are shown but taps do nothing.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.GroupContact;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GroupBottomSheetAdapter extends RecyclerView.Adapter<GroupBottomSheetAdapter.GroupUserHolder> {

    private Context context;
    private String function;
    private ArrayList<GroupContact> groupContactsArray;
    private GroupAddParticipantsListener participantsListener;
    /**
     * Membership uses GroupContact equals and hashCode because these are HashSets; update does not
     * clear them, so a contact equal to a selected one stays ticked after the list is replaced.
     */
    private final Set<GroupContact> selectedUsers = new HashSet<>();
    private final Set<GroupContact> selectedCarts = new HashSet<>();

    public GroupBottomSheetAdapter(Context context, String function, ArrayList<GroupContact> groupContacts, GroupAddParticipantsListener participantsListener) {
        this.context = context;
        this.groupContactsArray = groupContacts;
        this.participantsListener = participantsListener;
        this.function = function;
    }

    public void update(ArrayList<GroupContact> allParticipantList) {
        this.groupContactsArray = allParticipantList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groupContactsArray.size();
    }

    @Override
    public GroupUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_groupcall_bottomsheet, parent, false);
        return new GroupUserHolder(view);
    }

    @Override
    public void onBindViewHolder(final GroupUserHolder holder, final int position) {
        final GroupContact groupContacts = groupContactsArray.get(position);
        holder.text_name.setText(groupContacts.getName());
        holder.flagSelected = selectedUsers.contains(groupContacts);
        holder.cartSelected = selectedCarts.contains(groupContacts);
        // The tick shows if the contact is in either set, whatever the mode.
        holder.layoutTick.setVisibility(holder.flagSelected || holder.cartSelected ? View.VISIBLE : View.GONE);

        // In cart mode the session's current cart is ticked and marked selected on every bind,
        // even if it was never added to selectedCarts; getId() must be non-null here.
        if(function.contentEquals("CARTS") && groupContacts.getId().contentEquals(Session.getCartId())) {
            holder.cartSelected = true;
            holder.layoutTick.setVisibility(View.VISIBLE);
        }

        holder.layoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (function.contentEquals("ADDPARTICIPANTS")) {
                    // Flips the holder flag and passes the new value, so adding is true when the
                    // contact was just selected and false when it was just deselected.
                    if (holder.flagSelected) {
                        holder.flagSelected = false;
                        participantsListener.onUserTapped(position, holder.flagSelected);
                    } else {
                        holder.flagSelected = true;
                        participantsListener.onUserTapped(position, holder.flagSelected);
                    }
                    holder.layoutTick.setVisibility(holder.flagSelected ? View.VISIBLE : View.GONE);
                    // Mirrors the flag into the set so the choice is restored when this row is
                    // recycled and rebound.
                    if (holder.flagSelected) selectedUsers.add(groupContacts); else selectedUsers.remove(groupContacts);
                }else if (function.contentEquals("CARTS")){
                    if(holder.cartSelected){
                        holder.cartSelected = false;
                        participantsListener.onCartTapped(position, holder.cartSelected);
                    }else {
                        holder.cartSelected = true;
                        participantsListener.onCartTapped(position, holder.cartSelected);
                    }
                    holder.layoutTick.setVisibility(holder.cartSelected ? View.VISIBLE : View.GONE);
                    // Deselecting the session cart removes nothing from the set, and its next bind
                    // ticks it again through the cart-mode rule above.
                    if (holder.cartSelected) selectedCarts.add(groupContacts); else selectedCarts.remove(groupContacts);
                }
            }
        });

    }

    public class GroupUserHolder extends RecyclerView.ViewHolder {

        private CircleImageView image_profile;
        private TextView text_name;
        private RelativeLayout layoutUser, layoutTick;
        /**
         * Selection flags are restored on each bind from the adapter's selected contacts.
         */
        private boolean flagSelected = false, cartSelected = false;

        public GroupUserHolder(View itemView) {
            super(itemView);
            image_profile = (CircleImageView) itemView.findViewById(R.id.image_profile);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            layoutUser = (RelativeLayout) itemView.findViewById(R.id.layoutUser);
            layoutTick = (RelativeLayout) itemView.findViewById(R.id.layoutTick);
        }
    }


    public interface GroupAddParticipantsListener {
        void onUserTapped(int position, boolean adding);
        void onCartTapped(int position, boolean adding);
    }
}
