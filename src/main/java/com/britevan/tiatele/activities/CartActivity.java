/*
 * Lists carts and lets the user call or chat with one, talking to the socket connection instead of
 * a presenter. onStart sends a request for online carts. Replies come back as broadcasts to a
 * receiver that is registered in onResume and removed in onPause. USER_DATA replaces cartList,
 * ONLINE_USERS stores presence JSON and recomputes each cart's status through updateOnline, a
 * socket-connected broadcast repeats the fetch, and CARE_CART_OFFLINE closes the screen. A connect
 * tap sets call flags in Session and starts MeetingService, and a chat tap stores the receiver in
 * Session and opens ChatActivity.
 */
package com.britevan.tiatele.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.MeetingService;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.CartAdapter;
import com.britevan.tiatele.models.OnlineUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends BaseActivity {


    private RecyclerView recyclerView;
    private CartAdapter cartAdapter;

    private ProgressBar progressBar;
    private CoordinatorLayout cordinatorLayout;
    private TextView txtNoData;
    /**
     * Replaced wholesale when USER_DATA arrives; adapter tap positions index into whichever list
     * is current at that moment.
     */
    private ArrayList<OnlineUser> cartList = new ArrayList<>();
    private LinearLayout layoutBack;
    private BroadcastReceiver mReceiver;
    /**
     * Holds the latest presence payload, kept so updateOnline can re-read it for each cart id.
     */
    private String onlineUsersData="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart);

        setToolBar(getResources().getString(R.string.cart_list));

        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progressBar);


        cordinatorLayout = findViewById(R.id.cordinatorLayout);
        txtNoData = findViewById(R.id.txtNoData);


        // Stays visible until the first USER_DATA broadcast hides it.
        progressBar.setVisibility(View.VISIBLE);

        initControl();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart asks again each time the screen returns from the background, not
        // only on first creation.
        setNavigationDrawer();
        fetchOnlineUsers();
    }

    private void initControl() {


        // Both callbacks get an adapter position and read the user id and name from cartList at
        // that position.
        cartAdapter = new CartAdapter(CartActivity.this, cartList, new CartAdapter.EventActions() {
            @Override
            public void onConnectCartTapped(int pos) {

                // The cart-call flags are set before the service starts; the call-to-doctor flag
                // makes its hang-up reach the server.
                Session.setIsCartCall(true);
                Session.setCallToDoctor(true);

                Intent intent = new Intent(CartActivity.this, MeetingService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("isInitiater", true);
                intent.putExtra("callType", "connectEd");
                intent.putExtra("receiverId", cartList.get(pos).getUserId());
                // The patient id is sent empty, and the call type is fixed for every cart call.
                intent.putExtra("patientId", "");
                startService(intent);

                // The call is carried on by MeetingService, so this list closes as soon as the
                // service is started.
                finish();
            }

            @Override
            public void onChatTapped(int pos) {
                Session.setChatReceiverName(cartList.get(pos).getUserName());
                Session.setChatReceiverId(cartList.get(pos).getUserId());
                Session.setChatBroadCastId("");
                startActivity(new Intent(CartActivity.this, ChatActivity.class).putExtra("from_cart_list",true));
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(cartAdapter);


    }

    /**
     * Builds the request from the session user, the fixed type "CART" and the session
     * organization; a JSONException is only logged, and the request is sent with whatever fields
     * were added.
     */
    private void fetchOnlineUsers() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Session.getUserId());
            jsonObject.put("users_type", "CART");
            jsonObject.put("organization_id", Session.getOrganizationId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SocketConnection.fetchOnlineUsers(jsonObject);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("italysocket", "onDestroy.../,nhjkjl: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume; each resume creates a new receiver object, and
        // this removes the one from the last resume.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
        // When the socket is down, SocketService is started; the socket-connected broadcast
        // handled below then repeats the fetch.
        if(!SocketConnection.isConnected()){
            startService(new Intent(CartActivity.this, SocketService.class));
        }
    }

    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d("TiaMD ", "Broadcast Received " + action);
                switch (action) {
                    case SocketService.ONLINE_USERS:
                        // Presence updates change the existing items in place and do not rebuild
                        // the list.
                        onlineUsersData = intent.getStringExtra("online_users");

                        for (int i=0;i<cartList.size(); i++) {
                            cartList.get(i).setOnlineStatus(updateOnline(cartList.get(i).getUserId()));
                        }

                        cartAdapter.update(cartList);

                        break;
                    case "com.britevan.rapidresponzcph.Services.socketconnected":
                        fetchOnlineUsers();

                        break;
                    case SocketService.CARE_CART_OFFLINE:
                        Toast.makeText(CartActivity.this, intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
                        CartActivity.this.finish();
                        break;
                    case SocketService.USER_DATA:
                        progressBar.setVisibility(View.GONE);

                        if (intent.hasExtra("online_user_data")) {
                            // A null list leaves the no-data text hidden; an empty list shows it,
                            // and one or more carts hide it.
                            cartList = intent.getParcelableArrayListExtra("online_user_data");

                            if (cartList != null && cartList.size() == 0)
                                txtNoData.setVisibility(View.VISIBLE);
                            else
                                txtNoData.setVisibility(View.GONE);


                            if (cartAdapter != null)
                                cartAdapter.update(cartList);
                        }

                        break;
                }
            }
        };

        // The filter lists every action the switch handles, so the switch only sees these
        // broadcasts.
        IntentFilter intentFilter = new IntentFilter("com.britevan.rapidresponzcph.Services.cartfetched");
        intentFilter.addAction(SocketService.ONLINE_USERS);
        intentFilter.addAction(SocketService.CARE_CART_OFFLINE);
        intentFilter.addAction("com.britevan.rapidresponzcph.Services.socketconnected");
        intentFilter.addAction(SocketService.USER_DATA);

        // Registered as not exported, so other apps cannot deliver broadcasts to this receiver.
        ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Derives a cart's presence from the stored payload: with users {"7":"x"}, id "7" is online;
     * with {"7":""} it is idle; a missing id is offline. An offline_orgs array for the id that
     * contains the session's organization id forces offline, and any JSON error also returns
     * offline.
     */
    public String updateOnline(String id) {
        String presence = "offline";
        try {
            JSONObject data = new JSONObject(onlineUsersData);
            String Users = data.getJSONObject("users").toString();
            JSONObject json = new JSONObject(Users);

            if (json.has(id)) {
                if (!TextUtils.isEmpty(json.getString(id)))
                    presence = "online";
                else
                    presence = "idle";
            } else {
                presence = "offline";
            }

            if (data.has("offline_orgs")) {
                JSONObject json2 = new JSONObject(data.getJSONObject("offline_orgs").toString());
                if (json2.has(id)) {
                    JSONArray array = json2.getJSONArray(id);
                    for (int j = 0; j < array.length(); j++) {
                        // Each array entry is compared as a string, so numeric and text ids match
                        // if their text is the same.
                        if (array.get(j).toString().contentEquals(Session.getOrganizationId())) {
                            presence = "offline";
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            presence = "offline";
        }

        return presence;
    }
}
