/*
 * Presents the available screens as a single-choice radio list for choosing the home screen,
 * starting from the one whose id matches the session's stored home screen. One checked position is
 * kept on the adapter. Tapping another row moves it and redraws the list, and tapping the checked
 * row clears it. The chosen Screen is tracked alongside it and read through getSelectedScreen.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.Screen;

import java.util.ArrayList;

public class HomeConfigurationRecyclerAdapter extends RecyclerView.Adapter<HomeConfigurationRecyclerAdapter.HomeConfigurationViewHolder> {

    /**
     * -1 means no row is checked; otherwise it is an index into screenArrayList.
     */
    private int mCheckedPostion;
    private Screen selectedScreen;
    private Context context;
    private ArrayList<Screen> screenArrayList;

    public HomeConfigurationRecyclerAdapter(ArrayList<Screen> items, Context context) {
        this.screenArrayList = items;
        this.context = context;
        // Must run after screenArrayList is assigned, since the lookup walks it.
        mCheckedPostion = getSelectedScreenPosition();
    }

    @Override
    public HomeConfigurationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(context).inflate(R.layout.list_item_home_configuration, parent, false);
        return new HomeConfigurationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomeConfigurationViewHolder holder, int position) {

        final int currentPosition = position;

        holder.checkBox.setText(screenArrayList.get(position).getName());

        if (currentPosition == mCheckedPostion) {
            holder.checkBox.setChecked(true);
            // selectedScreen is first set here, so getSelectedScreen returns null until the
            // checked row has been bound or a row is tapped.
            selectedScreen = screenArrayList.get(position);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setOnClickListener(v -> {
            if (currentPosition == mCheckedPostion) {
                holder.checkBox.setChecked(false);
                // Clearing the check falls back to the first screen, so the list must not be
                // empty; with -1 no bind matches, so this fallback stays until another tap.
                mCheckedPostion = -1;
                selectedScreen = screenArrayList.get(0);
            } else {
                mCheckedPostion = currentPosition;
                selectedScreen = screenArrayList.get(currentPosition);
                // Redraws so the previously checked row unchecks; the rebinds then set
                // selectedScreen to the same item again.
                notifyDataSetChanged();
            }
        });
    }

    private int getSelectedScreenPosition() {
        for (int i = 0; i < this.screenArrayList.size(); i++) {
            if (this.screenArrayList.get(i).getId().equals(Session.getHomeScreen()))
                return i;
        }
        // With no match, for example when Session.getHomeScreen() returns null, the first row is
        // preselected; every getId() must be non-null because equals is called on it.
        return 0;
    }

    public Screen getSelectedScreen() {
        return selectedScreen;
    }

    @Override
    public int getItemCount() {
        return this.screenArrayList.size();
    }

    class HomeConfigurationViewHolder extends RecyclerView.ViewHolder {

        RadioButton checkBox;

        public HomeConfigurationViewHolder(View itemView) {
            super(itemView);
            checkBox = (RadioButton) itemView.findViewById(R.id.radio_Screen);
        }

    }
}
