/*
 * Shows the user's dashboard menu entries, leaving out the one whose type is "patient_list", and
 * lets the user mark one of them as a favourite. onCreate loads the list through
 * getMakeFavourites. Tapping a row passes that row's type to setMakeFavouriteDashBoard, which
 * posts the favourite flag and, on success, calls getMakeFavourites again so the list is rebuilt
 * from the server. makeFavouriteArraylist backs the tap positions, so it has to hold the same
 * entries, in the same order, as the adapter last received.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.MakeFavouritesListAdapter;
import com.britevan.tiatele.models.DashBoardHeader;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.retrofit.RetrofitCallbackSession;

import java.util.ArrayList;
import java.util.HashMap;

public class MakeFavouritesActivity extends BaseActivity {
    private ProgressBar progressBar;
    private TextView txtNoData;
    private RecyclerView recyclerView;
    private MakeFavouritesListAdapter makeFavouritesListAdapter;
    /**
     * Filtered copy of the server menu. Adapter positions index into it, so it must match what was
     * last passed to the adapter's update.
     */
    private ArrayList<DashBoardHeader> makeFavouriteArraylist = new ArrayList<>();
    private int selectedItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_favourites);
        setToolBar(getResources().getString(R.string.make_favourites));
        initViews();
        getMakeFavourites();
    }

    protected void onStart() {
        super.onStart();
        setNavigationDrawer();
    }

    private void initViews() {
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The adapter starts with an empty list, so no rows appear until getMakeFavourites
        // succeeds.
        makeFavouritesListAdapter = new MakeFavouritesListAdapter(this, new ArrayList<>(), new MakeFavouritesListAdapter.MakeFavouritesEventListener() {
            @Override
            public void onMakeFavouritesTapped(int pos) {
                // The tapped position is looked up in makeFavouriteArraylist, not in the adapter.
                // This relies on the filtering and the adapter update keeping both lists in step.
                setMakeFavouriteDashBoard(makeFavouriteArraylist.get(pos).getType());
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(makeFavouritesListAdapter);

    }
    /**
     * Sends the user id, the tapped type and favorite "true". The wait dialog shown here is closed
     * by this method's onError, or after a successful save by hideLoading in the reload's success
     * or error callback.
     */
    public void setMakeFavouriteDashBoard(String type){
        HashMap<String, String> infoHashMap = new HashMap<>();
        infoHashMap.put("user_id", Session.getUserId());
        infoHashMap.put("type", type);
        infoHashMap.put("favorite","true");
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        DataManager.getDataManager().setFavouriteTeleDashBoard(infoHashMap, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                showToast(getString(R.string.saved_successfully));
                // Success does not hide the dialog itself; the reload that follows does.
                getMakeFavourites();
            }

            @Override
            public void onError(String errorMessage) {
                hideLoading();
            }
        });
    }
    public void getMakeFavourites() {
        HashMap<String, String> infoHashMap = new HashMap<>();
        infoHashMap.put("user_id", Session.getUserId());
        DataManager.getDataManager().getApiSpinner(infoHashMap, new RetrofitCallbackSession<DashBoardHeader>() {
            @Override
            public void onSuccess(DashBoardHeader response) {
                hideLoading();
                // Clearing first keeps repeated loads, such as the one after each save, from
                // duplicating rows.
                makeFavouriteArraylist.clear();
                for (int i=0;i<response.getMenuList().size();i++){
                    // Drops only the patient_list entry. For example, a menu of three entries
                    // whose second has type patient_list becomes a two-entry list holding the
                    // first and third.
                    if(!response.getMenuList().get(i).getType().contentEquals("patient_list")){
                        makeFavouriteArraylist.add(response.getMenuList().get(i));
                    }

                }
                if(makeFavouriteArraylist!=response.getMenuList()){
                    makeFavouritesListAdapter.update(makeFavouriteArraylist);
                }

            }

            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
                hideLoading();
            }

            @Override
            public void onSessionExpired(String errorMessage) {
                // Session expiry is handled apart from ordinary errors by forcing a logout, with
                // no toast.
                showForceLogout();
            }
        });
    }

}
