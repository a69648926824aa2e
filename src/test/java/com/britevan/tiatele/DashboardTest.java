/*
 * Checks the dashboard's patient lists and the favourite-list screen against the stub server,
 * after signIn fills Session as a real sign-in does. Its static helpers (signIn, row, rows,
 * patientList, waitForList) are package-visible; ClinicalTest uses row. The tests switch list
 * types through the spinner, turn on the combined view, search, page by scrolling, and swap server
 * handlers with server.on to count or fail requests. Session is global state, so signIn must run
 * before any screen is built.
 */
package com.britevan.tiatele;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.CallConfirmationActivity;
import com.britevan.tiatele.activities.DashBoardPatientActivity;
import com.britevan.tiatele.activities.LoginActivity;
import com.britevan.tiatele.activities.MakeFavouritesActivity;
import com.britevan.tiatele.models.DashBoardHeader;
import com.britevan.tiatele.retrofit.DataManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.Handler;
import stubs.server.Reply;
import stubs.server.StubServer;

/** P1, P8: the dashboard lists and the favourite list. */
public class DashboardTest extends ServerTest {

    /** What a sign-in leaves in Session (A4), for a user of the data files in the given organization. */
    static void signIn(StubServer server, String userName, String organizationId) {
        // Permissions are granted first, so screens built later do not stop to ask for them.
        StartTest.grantPermissions();
        JsonObject user = server.store.find("users", "user_name", userName);
        // The REST API, node service and socket share the stub server's address under different
        // paths.
        Session.setBaseUrl(server.url() + "api/");
        Session.setNodeUrl(server.url() + "node/");
        Session.setSocketUrl(server.url());
        Session.setUserId(user.get("user_id").getAsString());
        Session.setDoctorId(user.get("doctor_id").getAsString());
        // A real server-side session is opened for the user, so requests carry an id the server
        // accepts; closing it, as expiredSessionForcesLogOut does, makes those requests fail.
        Session.setSessionId(server.store.openSession(user));
        Session.setOrganizationId(organizationId);
        // Runs last, after Session holds the server URLs and ids.
        DataManager.init();
    }

    /** Lays the list out and returns the row at a position. */
    static View row(RecyclerView list, int position) {
        // Measuring at exactly 1080 × 20000 px gives the list room to bind every row of these
        // short lists; without a layout pass findViewHolderForAdapterPosition finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // A position that does not fit in the laid-out height has no holder, and the call then
        // fails.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(DashBoardPatientActivity dashboard) {
        // Counts the adapter's items rather than visible rows, so the count does not depend on
        // layout.
        return ((RecyclerView) dashboard.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** nurse.asha's dashboard showing the patient list of organization 1. */
    static DashBoardPatientActivity patientList(StubServer server) {
        signIn(server, "nurse.asha", "1");
        DashBoardPatientActivity dashboard = Robolectric.buildActivity(DashBoardPatientActivity.class).setup().get();
        Spinner types = dashboard.findViewById(R.id.spinnerTypes);
        waitFor(() -> types.getAdapter() != null);
        // Spinner position 1 is the patient list of organization 1, which holds three rows.
        select(types, 1);
        waitFor(() -> rows(dashboard) == 3);
        return dashboard;
    }

    static void waitForList(DashBoardPatientActivity dashboard) {
        // Hiding the progress bar signals that the last request has been answered, even when the
        // row count does not change.
        waitFor(() -> dashboard.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void listsEachTypeFromTheServerWithCombinedViewAndSearch() {
        signIn(server, "nurse.asha", "1");
        DashBoardPatientActivity dashboard = Robolectric.buildActivity(DashBoardPatientActivity.class).setup().get();
        Spinner types = dashboard.findViewById(R.id.spinnerTypes);
        // Before any selection the default type shows two rows, with the request strip visible.
        waitFor(() -> types.getAdapter() != null && rows(dashboard) == 2);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.recyclerViewRequests).getVisibility());

        ((SwitchCompat) dashboard.findViewById(R.id.switchCompact)).setChecked(true);
        // The combined view adds the third row to the same list.
        waitFor(() -> rows(dashboard) == 3);

        select(types, 2);
        // Type 2 also sets the security flag in Session; the wait covers both, since the flag
        // arrives with the list.
        waitFor(() -> rows(dashboard) == 2 && !Session.getSecFlag().isEmpty());
        assertEquals("true", Session.getSecFlag());
        ((EditText) dashboard.findViewById(R.id.edit_search)).setText("meena");
        // The search text filters the shown rows down to the one match.
        waitFor(() -> rows(dashboard) == 1);
    }

    @Test
    public void appointmentRowsCallTheirOwnPartyAndOpenThePayLink() {
        signIn(server, "nurse.asha", "1");
        DashBoardPatientActivity dashboard = Robolectric.buildActivity(DashBoardPatientActivity.class).setup().get();
        waitFor(() -> rows(dashboard) == 2);
        ((SwitchCompat) dashboard.findViewById(R.id.switchCompact)).setChecked(true);
        waitFor(() -> rows(dashboard) == 3);
        RecyclerView list = dashboard.findViewById(R.id.recyclerView);
        // rows by time: 7001 (call the doctor), 7002 (unpaid), 7003 (call the patient)
        row(list, 2);
        row(list, 0).findViewById(R.id.imgCallOnline).performClick();
        Intent call = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CallConfirmationActivity.class.getName(), call.getComponent().getClassName());
        // The first row's call goes to user 201, the party that appointment names, rather than to
        // the signed-in user.
        assertEquals("201", call.getStringExtra("userId"));
        row(list, 1).findViewById(R.id.btnPayment).performClick();
        Intent pay = shadowOf(dashboard).getNextStartedActivity();
        // The pay link opens as an ACTION_VIEW intent on the booking URL.
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("https://pay.example/booking/7002", pay.getDataString());
    }

    @Test
    public void rowsTappedWhenTheScreenComesBackOpenTheirOwnItem() {
        signIn(server, "nurse.asha", "1");
        ActivityController<DashBoardPatientActivity> controller = Robolectric.buildActivity(DashBoardPatientActivity.class).setup();
        DashBoardPatientActivity dashboard = controller.get();
        waitFor(() -> rows(dashboard) == 2);
        ((SwitchCompat) dashboard.findViewById(R.id.switchCompact)).setChecked(true);
        waitFor(() -> rows(dashboard) == 3);
        // Back from another screen, before the list's refresh is answered.
        server.on("api", "getTeleDashboard", r -> Reply.fail("Server busy"));
        // Pausing and resuming stands in for a return from another screen and starts a refresh,
        // which the failing handler answers with an error.
        controller.pause().resume();
        row(dashboard.findViewById(R.id.recyclerView), 1).findViewById(R.id.btnPayment).performClick();
        // The tapped row must still open booking 7002's link, so rows and items stay matched while
        // the refresh fails.
        assertEquals("https://pay.example/booking/7002", shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    /** Scrolls the dashboard down to the end of its list, as a finger does, once the rows are laid out. */
    private static void scrollToEnd(DashBoardPatientActivity dashboard) {
        // Lets layout tasks queued within 100 ms run, so the scroll content has its full height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        NestedScrollView scroll = dashboard.findViewById(R.id.layoutMestedScrollView);
        // Scrolling by the whole content height goes past the end, and the scroll view clamps it
        // to the bottom.
        scroll.scrollBy(0, scroll.getChildAt(0).getHeight());
    }

    @Test
    public void pagesByTen() {
        signIn(server, "nurse.asha", "1");
        // Adds twelve copies of patient 1003. The ids are "200" + i, so they run 2000–2009, then
        // 20010 and 20011.
        for (int i = 0; i < 12; i++) {
            JsonObject patient = server.store.find("patients", "patient_id", "1003").deepCopy();
            patient.addProperty("patient_id", "200" + i);
            server.store.list("patients").add(patient);
        }
        // The original handler is kept, so the wrapper below can count requests and still serve
        // real pages.
        Handler list = server.handler("api", "getTeleDashboard");
        AtomicInteger pages = new AtomicInteger();
        server.on("api", "getTeleDashboard", r -> {
            // Only requests with a non-zero start are counted, that is, pages after the first.
            if (!r.param("start").equals("0")) pages.incrementAndGet();
            return list.handle(r);
        });
        DashBoardPatientActivity dashboard = Robolectric.buildActivity(DashBoardPatientActivity.class).setup().get();
        Spinner types = dashboard.findViewById(R.id.spinnerTypes);
        waitFor(() -> types.getAdapter() != null);
        select(types, 2);
        // The type-2 list now has 2 + 12 = 14 patients; the first page brings ten of them.
        waitFor(() -> rows(dashboard) == 10);
        scrollToEnd(dashboard);
        // The second page brings the remaining four.
        waitFor(() -> rows(dashboard) == 14);
        // The last page is in: a scroll to its end asks for nothing more.
        scrollToEnd(dashboard);
        waitForList(dashboard);
        // Exactly one later page was requested: the second scroll found nothing more to load.
        assertEquals(1, pages.get());
    }

    @Test
    public void expiredSessionForcesLogOut() {
        signIn(server, "nurse.asha", "1");
        // Closing user 101's server sessions invalidates the id signIn stored, so the dashboard's
        // first request is refused.
        server.store.closeSessions("101");
        DashBoardPatientActivity dashboard = Robolectric.buildActivity(DashBoardPatientActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void favouriteListIsPreselectedOnTheNextDashboard() {
        signIn(server, "nurse.asha", "1");
        MakeFavouritesActivity favourites = Robolectric.buildActivity(MakeFavouritesActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.recyclerView);
        // Three list types are offered, and the no-data text stays hidden.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, favourites.findViewById(R.id.txtNoData).getVisibility());
        // Tapping the third card saves that type as the user's favourite on the server.
        row(list, 2).findViewById(R.id.cardView).performClick();
        // Waiting for the stored user record keeps the next dashboard from loading before the
        // favourite is saved.
        waitFor(() -> server.store.find("users", "user_id", "101").has("favorite_list"));

        DashBoardPatientActivity dashboard = Robolectric.buildActivity(DashBoardPatientActivity.class).setup().get();
        Spinner types = dashboard.findViewById(R.id.spinnerTypes);
        waitFor(() -> types.getAdapter() != null);
        // The new dashboard opens with the favourite type, op_list, already selected.
        assertEquals("op_list", ((DashBoardHeader) types.getSelectedItem()).getType());
    }
}
