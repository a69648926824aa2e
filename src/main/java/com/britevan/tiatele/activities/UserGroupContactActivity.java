/*
 * Shows the app's cached contacts filtered by a chosen category and places a phone call when a
 * contact is tapped. The list starts with the "scheduled" filter, and a dropdown of contact
 * categories from TiaPerpheralApp switches the filter by group id. A contact fetch is requested
 * over SocketConnection when the activity is created. While the activity is resumed, a broadcast
 * receiver rebuilds the scheduled list and resets the dropdown when that fetch completes. Each
 * filter replaces contactArrayList, and updateCartlist pushes the new list into ContactAdapter.
 */
package com.britevan.tiatele.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Widgets.InstantAutoCompleteTextView;
import com.britevan.tiatele.adapters.ContactAdapter;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.models.Contact;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class UserGroupContactActivity extends BaseActivity {

    private ContactAdapter contactsAdapter;
    /**
     * Each filter replaces this list rather than changing it. The adapter's tap handler reads this
     * field, so a tapped position maps into the list currently on screen.
     */
    private ArrayList<Contact> contactArrayList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView noContactsAvailable;
    private BroadcastReceiver mReceiver;
    private AutoCompleteTextView autoCompleteContactCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group_contact);

        // Results of this fetch arrive through the CARE_CONTACTS_FETCHED broadcast handled in
        // registerReceiver().
        SocketConnection.fetchContacts();

        recyclerView = findViewById(R.id.recycler_view);
        noContactsAvailable = findViewById(R.id.noContactsAvailable);
        autoCompleteContactCategory = (InstantAutoCompleteTextView) findViewById(R.id.selectCategory);
        setToolBar();
        setNavigationDrawer();
        setupAdapter();
        setContactList();
    }

    private void setContactList() {
        ArrayList<Contact> contacts = TiaPerpheralApp.getInstance().getContactCategoryList();
        autoCompleteContactCategory.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, contacts));
        // Shows the scheduled label to match the list built with the "scheduled" filter.
        autoCompleteContactCategory.setText(getString(R.string.scheduled));
        autoCompleteContactCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                Contact contact = (Contact) parent.getAdapter().getItem(position);
                // Filters by the tapped category's group id. Unless that id is "" or "scheduled",
                // the generic group-id branch of filterContactsByCategory is used.
                contactArrayList = filterContactsByCategory(contact.getGroupId());
                updateCartlist();
            }
        });
        autoCompleteContactCategory.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the full category list on any touch. Returning false lets the view still
                // handle the touch normally.
                autoCompleteContactCategory.showDropDown();
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, which creates and registers a new receiver on each resume. Because
        // it is unregistered here, broadcasts that arrive while the activity is paused are not
        // handled.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    // Contacts updated
                    case SocketService.CARE_CONTACTS_FETCHED: {
                        // Shows the refreshed cache with the scheduled filter and rebuilds the
                        // category dropdown, which also resets its text to the scheduled label.
                        contactArrayList = filterContactsByCategory("scheduled");
                        updateCartlist();
                        setContactList();
                    }
                    break;
                }
            }
        };
        IntentFilter filter;
        filter = new IntentFilter(SocketService.CARE_CONTACTS_FETCHED);
        registerReceiver(mReceiver, filter);
    }

    private void setupAdapter() {
        contactArrayList = filterContactsByCategory("scheduled");
        // The empty-state text is visible exactly when the filtered list is empty.
        noContactsAvailable.setVisibility(contactArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        contactsAdapter = new ContactAdapter(contactArrayList, new ContactAdapter.ContactActions() {
            @Override
            public void onItemTapped(int position) {
                // position indexes contactArrayList, and the number dialed is "tel:" followed by
                // the contact's phone. ACTION_CALL starts the call without a dialer confirmation
                // and needs the CALL_PHONE permission.
                Contact contact = contactArrayList.get(position);
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + contact.getPhone()));
                startActivity(callIntent);
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(contactsAdapter);
    }

    private void updateCartlist() {
        noContactsAvailable.setVisibility(contactArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        // The adapter receives the new list first and then redraws every row.
        contactsAdapter.update(contactArrayList);
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Has three modes. "" returns every cached contact once, keeping the first entry for each id.
     * "scheduled" does the same but skips contacts whose scheduled flag is "0". Any other value
     * keeps the contacts whose group id equals it, without removing repeated ids. For example,
     * entries A (id 1, scheduled "1"), B (id 1, scheduled "1") and C (id 2, scheduled "0") give
     * [A] for "scheduled" and [A, C] for "".
     */
    private ArrayList<Contact> filterContactsByCategory(String groupId) {
        ArrayList<Contact> contactArray;
        if(groupId.contentEquals("")){
            ArrayList<Contact> newContactArray = new ArrayList<>();

            for (Contact listContact : TiaPerpheralApp.getInstance().getContactList()) {
                boolean isExists = false;
                // Scans the results collected so far for each contact, so removing duplicates
                // grows quadratically with the number of contacts.
                for (Contact contact : newContactArray) {
                    if (contact.getId().contentEquals(listContact.getId())) {
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    newContactArray.add(listContact);
                }
            }
            contactArray = newContactArray;
        }
        else if(groupId.contentEquals("scheduled")){
            ArrayList<Contact> newContactArray = new ArrayList<>();
            for (Contact listContact : TiaPerpheralApp.getInstance().getContactList()) {
                if(listContact.getScheduled().contentEquals("0")){
                    continue;
                }
                boolean isExists = false;
                for (Contact contact : newContactArray) {
                    if (contact.getId().contentEquals(listContact.getId())) {
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    newContactArray.add(listContact);
                }
            }
            contactArray = newContactArray;
        }
        else{
            contactArray = (ArrayList<Contact>) Utils.filter(TiaPerpheralApp.getInstance().getContactList(), new Utils.Predicate<Contact>() {
                @Override
                public boolean apply(Contact contact) {
                    return contact.getGroupId().contentEquals(groupId);
                }
            });
        }

        return contactArray;
    }

}
