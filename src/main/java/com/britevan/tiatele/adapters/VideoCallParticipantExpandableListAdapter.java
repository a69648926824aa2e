/*
 * Feeds an ExpandableListView whose groups are header strings and whose children are GroupUser
 * entries, found in the map by header text. Group rows show the title, an up or down arrow for the
 * expanded state, and backgrounds that alternate by position. Child rows show the user's name,
 * with background, add icon and type icon chosen from the user's selected flag and from whether
 * the header is "CART". Tapping the add icon flips the flag on the GroupUser itself and reports
 * the new value to the listener.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.GroupUser;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoCallParticipantExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * The list order sets group positions, and each header must be a key in listChildUsers or the
     * child lookups throw a NullPointerException.
     */
    private ArrayList<String> listDataHeader;
    /**
     * Maps each header string to the users shown under it; it is shared with the caller, who sees
     * the selected flags this adapter changes.
     */
    private HashMap<String, ArrayList<GroupUser>> listChildUsers;
    private Context context;
    private VideoCallParticipantEventListener eventListener;
    private boolean selectedFlag = false;


    public VideoCallParticipantExpandableListAdapter(
            ArrayList<String> listDataHeader, HashMap<String, ArrayList<GroupUser>> listChildUsers,
            Context context, VideoCallParticipantEventListener listener) {
        this.listDataHeader = listDataHeader;
        this.listChildUsers = listChildUsers;
        this.context = context;
        this.eventListener = listener;
    }


    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is looked up through the header text, so two groups with the same header
        // share one child list.
        return this.listChildUsers.get(this.listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.listChildUsers.get(this.listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are just positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(groupPosition);
        // A recycled group view is reused, and its arrow, background and title are all reset
        // below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.add_member_group_item, null);
        }
        TextView listTitleTextView = (TextView) convertView
                .findViewById(R.id.text_group_name);

        RelativeLayout layoutGroup = (RelativeLayout) convertView.findViewById(R.id.layout_group);
        ImageView indicator = (ImageView) convertView.findViewById(R.id.img_expand);
        RelativeLayout layout = (RelativeLayout) convertView
                .findViewById(R.id.layout_search);

        indicator.setImageResource(isExpanded ? R.drawable.ic_up___menu_collapse : R.drawable.ic_down___menu_expand);
        // Even group positions use colorDrawer and odd ones skyblue, so group 0 gets colorDrawer,
        // group 1 skyblue and group 2 colorDrawer again.
        layoutGroup.setBackgroundColor(ContextCompat.getColor(context, groupPosition % 2 == 0 ? R.color.colorDrawer : R.color.skyblue));

        listTitleTextView.setText(listTitle);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new child view is inflated on every call and convertView is never reused, so no state
        // carries over between children.
        View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_item_add_new_member, null);

        TextView txtName = (TextView) view.findViewById(R.id.text_name);
        TextView txtLocation = (TextView) view.findViewById(R.id.text_location);
        ImageView imgUserType = (ImageView) view.findViewById(R.id.img_memberType);
        ImageView imageAddNew = (ImageView) view.findViewById(R.id.img_add);
        RelativeLayout headerLayout = (RelativeLayout) view
                .findViewById(R.id.layout_header);

        final GroupUser groupUser = (GroupUser) getChild(groupPosition, childPosition);

        txtName.setText(groupUser.getUserName());

        // Selected users get a skyblue background and the active add icon; all others get
        // white_activity_bg and the inactive icon.
        headerLayout.setBackgroundColor(ContextCompat.getColor(context, groupUser.isSelected() ? R.color.skyblue : R.color.white_activity_bg));
        imageAddNew.setImageResource(groupUser.isSelected() ?R.drawable.ic_add_to_call___active:R.drawable.ic_add_to_call___inactive);

        // Users under the header "CART" get cart icons and users under any other header get
        // physician icons, each in an active or inactive form set by the selected flag.
        if(getGroup(groupPosition).equals("CART")){
            if(groupUser.isSelected()){
                imgUserType.setImageResource(R.drawable.ic_cart_active___small);
            }else{
                imgUserType.setImageResource(R.drawable.ic_cart_inactive___small);
            }
        }else{
            if(groupUser.isSelected()){
                imgUserType.setImageResource(R.drawable.ic_physician_active___small);
            }else{
                imgUserType.setImageResource(R.drawable.ic_physician_inactive___small);
            }
        }

        // The flag is flipped on the shared model before the listener is told the new value, but
        // this row's colors and icons change only when the view is built again.
        imageAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupUser.setSelected(!groupUser.isSelected());
                eventListener.onMemberTapped(groupUser,groupUser.isSelected());
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so the list's own child click handling stays enabled
        // alongside the add icon listener.
        return true;
    }

    public interface VideoCallParticipantEventListener {
        void onMemberTapped(GroupUser groupUser, boolean selectedFlag);
    }

}
