/*
 * Robolectric tests of the account screens, run against the stub server from ServerTest, that
 * check results both in Session and in the server's store. Each test first points Session at the
 * stub server through configured, either directly or via signIn or DashboardTest.signIn. It then
 * builds a screen, types into its fields, clicks, and follows navigation through the intent the
 * screen started: next waits for that intent and names its target class, and open builds the
 * target from the same intent. The store holds fixed users such as nurse.ben (user 102, one
 * organization), nurse.asha (two organizations) and nurse.chai (user 103, whose sign-in is refused
 * as expired).
 */
package com.britevan.tiatele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.AppCodeActivity;
import com.britevan.tiatele.activities.DashBoardPatientActivity;
import com.britevan.tiatele.activities.DoctorsListActivity;
import com.britevan.tiatele.activities.ForgotPasswordActivity;
import com.britevan.tiatele.activities.HomeConfigurationActivity;
import com.britevan.tiatele.activities.LoginActivity;
import com.britevan.tiatele.activities.OrganizationListActivity;
import com.britevan.tiatele.activities.PasswordChangeActivity;
import com.britevan.tiatele.activities.ResetPassword;
import com.britevan.tiatele.activities.SettingsActivity;
import com.britevan.tiatele.activities.UpdatePassword;
import com.britevan.tiatele.retrofit.DataManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** A3-A7, A9-A11: app code, sign-in, passwords, organizations, home screen and log-out. */
public class AccountTest extends ServerTest {

    /** The endpoints that SplashActivity stores for an app code before sign-in. */
    private void configured() {
        // Must run before any screen is built, so that DataManager is set up with the stub
        // server's API, node and socket URLs.
        StartTest.grantPermissions();
        Session.setAppCode("TIAIN");
        Session.setBaseUrl(server.url() + "api/");
        Session.setNodeUrl(server.url() + "node/");
        Session.setSocketUrl(server.url());
        DataManager.init();
    }

    /**
     * Only starts the sign-in; the server's answer arrives later, so callers wait on next,
     * passwordPrompt or a toast.
     */
    private LoginActivity signIn(String userName, String password) {
        configured();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_user_name, userName);
        type(login, R.id.edit_password, password);
        login.findViewById(R.id.btn_sign_in).performClick();
        return login;
    }

    /**
     * Peeks without consuming, so a following open still finds the same intent; waitFor polls
     * until the screen has started something.
     */
    private static String next(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).peekNextStartedActivity().getComponent().getClassName();
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Takes and consumes the started intent so its extras reach the new screen; callers run
        // next first, so the intent is known to exist.
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits until the most recent toast carries exactly this text.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The password prompt LoginActivity shows for a refused sign-in. */
    private static Dialog passwordPrompt() {
        // The content-view check tells this prompt apart from other dialogs that may be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtcontent) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void logoTappedEightTimesChangesTheAppCode() {
        configured();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Seven taps must not start anything; only the eighth opens the app-code screen.
        for (int i = 0; i < 7; i++) login.onImageLogoClick(null);
        assertNull(shadowOf(login).peekNextStartedActivity());
        login.onImageLogoClick(null);
        assertEquals(AppCodeActivity.class.getName(), next(login));
        AppCodeActivity appCode = open(login, AppCodeActivity.class);

        // An unknown code is refused with a toast, and the stored code stays TIAIN as set by
        // configured.
        type(appCode, R.id.edtTextData, "NOSUCH");
        appCode.findViewById(R.id.btnOk).performClick();
        waitForToast("Please enter correct App code");
        assertEquals("TIAIN", Session.getAppCode());

        // A known code is saved, sends the user back to sign-in, and sets the meeting URL from the
        // stub server's address.
        type(appCode, R.id.edtTextData, "TIATH");
        appCode.findViewById(R.id.btnOk).performClick();
        assertEquals(LoginActivity.class.getName(), next(appCode));
        assertEquals("TIATH", Session.getAppCode());
        assertEquals(server.url() + "meet", Session.getJitsiUrl());
    }

    @Test
    public void signInWithOneOrganizationSavesItAndOpensTheDashboard() {
        // nurse.ben belongs to organization 2 only, so sign-in skips the list and stores that
        // organization both in Session and on the server's user 102.
        LoginActivity login = signIn("nurse.ben", "Cart@2024");
        assertEquals(DashBoardPatientActivity.class.getName(), next(login));
        assertEquals("102", Session.getUserId());
        assertTrue(server.store.signedIn("102"));
        assertEquals("2", Session.getOrganizationId());
        assertEquals("Lakeside Clinic", Session.getOrganizationName());
        assertEquals("2", Store.str(server.store.find("users", "user_id", "102"), "organization_id"));
    }

    @Test
    public void severalOrganizationsAreListedAndTheTappedOneIsSaved() {
        LoginActivity login = signIn("nurse.asha", "Cart@2024");
        assertEquals(OrganizationListActivity.class.getName(), next(login));
        OrganizationListActivity organizations = open(login, OrganizationListActivity.class);
        RecyclerView list = organizations.findViewById(R.id.recyclerView);
        // The list loads asynchronously; of its two rows, row 1 is Lakeside Clinic, organization
        // 2.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        DashboardTest.row(list, 1).performClick();
        assertEquals(DashBoardPatientActivity.class.getName(), next(organizations));
        assertEquals("2", Session.getOrganizationId());
        assertEquals("Lakeside Clinic", Session.getOrganizationName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageOnly() {
        // Nothing may be saved: no screen is started and the session id stays empty.
        LoginActivity login = signIn("nurse.asha", "wrong");
        Dialog prompt = passwordPrompt();
        assertEquals("The password is wrong", ((TextView) prompt.findViewById(R.id.txtcontent)).getText().toString());
        // With the confirm button hidden, the prompt offers no way to the reset screen, unlike the
        // expired-password case.
        assertEquals(View.GONE, prompt.findViewById(R.id.btn_confirm).getVisibility());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals("", Session.getSessionId());
    }

    @Test
    public void expiredPasswordLeadsToResetByOtpAndTheNewPasswordSignsIn() {
        LoginActivity login = signIn("nurse.chai", "Old@pass1");
        // For an expired password, the prompt's confirm button leads to the reset screen.
        passwordPrompt().findViewById(R.id.btn_confirm).performClick();
        assertEquals(ResetPassword.class.getName(), next(login));
        ResetPassword reset = open(login, ResetPassword.class);
        type(reset, R.id.edtusername, "nurse.chai");
        // The email choice sends the OTP to the address typed next.
        reset.findViewById(R.id.rdbEmail).performClick();
        type(reset, R.id.edtEmailId, "chai@citygeneral.example");
        reset.findViewById(R.id.btnOtp).performClick();
        // The update screen is started before the toast is checked, so both must have happened by
        // then.
        assertEquals(UpdatePassword.class.getName(), next(reset));
        waitForToast("OTP sent successfully");

        UpdatePassword update = open(reset, UpdatePassword.class);
        // The correct OTP is read from the store's pending one, and the two password fields must
        // match.
        type(update, R.id.edtotp, server.store.pendingOtp("nurse.chai"));
        type(update, R.id.edtpass, "New@pass1");
        type(update, R.id.edtnewpass, "New@pass1");
        update.findViewById(R.id.btnVerify).performClick();
        assertEquals(LoginActivity.class.getName(), next(update));
        // nurse.chai is user 103 in the store; the new password replaces the old one there.
        assertEquals("New@pass1", Store.str(server.store.find("users", "user_id", "103"), "password"));
    }

    @Test
    public void wrongOtpIsRefusedAndThePasswordStays() {
        configured();
        // Builds the update screen directly, with the extras the reset screen would pass:
        // is_mobile "0" for the email route, and the address in mob_no.
        Intent intent = new Intent().putExtra("is_mobile", "0").putExtra("mob_no", "asha@citygeneral.example");
        // An OTP is issued first, so the typed code is checked against a pending one.
        server.store.issueOtp(server.store.find("users", "user_name", "nurse.asha"));
        UpdatePassword update = Robolectric.buildActivity(UpdatePassword.class, intent).setup().get();
        type(update, R.id.edtotp, "1234567");
        type(update, R.id.edtpass, "New@pass1");
        type(update, R.id.edtnewpass, "New@pass1");
        update.findViewById(R.id.btnVerify).performClick();
        waitForToast("The OTP is wrong or has expired");
        assertNull(shadowOf(update).peekNextStartedActivity());
        // A refused verification leaves user 101's stored password unchanged.
        assertEquals("Cart@2024", Store.str(server.store.find("users", "user_id", "101"), "password"));
    }

    @Test
    public void forgotPasswordSendsTheResetByEmail() {
        configured();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtForgotPassword).performClick();
        ForgotPasswordActivity forgot = open(login, ForgotPasswordActivity.class);
        type(forgot, R.id.editEmail, "ben@lakeside.example");
        // Called directly with a null view argument instead of through a tap.
        forgot.onForgotPasswordOK(null);
        waitForToast("Password reset instructions were sent to ben@lakeside.example");
        assertTrue(forgot.isFinishing());
        // The address belongs to nurse.ben, whose pending OTP shows that the reset was issued.
        assertTrue(server.store.pendingOtp("nurse.ben") != null);
    }

    @Test
    public void passwordChangeFromSettingsReachesTheServer() {
        // Signs in without the login screen, as nurse.ben in organization 2.
        DashboardTest.signIn(server, "nurse.ben", "2");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onPasswordChangeTextviewTapped(null);
        PasswordChangeActivity change = open(settings, PasswordChangeActivity.class);
        type(change, R.id.edtOldPassword, "Cart@2024");
        type(change, R.id.edtNewPassword, "Ward#2025");
        type(change, R.id.edtConfirmPassword, "Ward#2025");
        // The old password must be the stored one, and the new password and its confirmation
        // match.
        change.findViewById(R.id.btnChangePassword).performClick();
        waitForToast("Password changed successfully");
        assertTrue(change.isFinishing());
        assertEquals("Ward#2025", Store.str(server.store.find("users", "user_id", "102"), "password"));
    }

    @Test
    public void homeScreenChoiceIsStoredAndOpened() {
        DashboardTest.signIn(server, "nurse.ben", "2");
        HomeConfigurationActivity home = Robolectric.buildActivity(HomeConfigurationActivity.class).setup().get();
        // Row index 2 is the third choice and is stored as home screen "3"; saving opens its
        // screen, the doctors list.
        DashboardTest.row(home.findViewById(R.id.recycler_screen), 2).findViewById(R.id.radio_Screen).performClick();
        home.findViewById(R.id.btn_save).performClick();
        assertEquals("3", Session.getHomeScreen());
        assertEquals(DoctorsListActivity.class.getName(), next(home));
    }

    @Test
    public void logOutFromTheDrawerEndsTheSession() {
        DashboardTest.signIn(server, "nurse.ben", "2");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The drawer is the first child of the content view, and its NavigationView is the
        // drawer's second child; performIdentifierAction runs the log-out item as a menu tap
        // would.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        ((NavigationView) drawer.getChildAt(1)).getMenu().performIdentifierAction(R.id.drawer_logout, 0);
        assertEquals(LoginActivity.class.getName(), next(settings));
        // Log-out clears the session id locally and ends user 102's session on the server.
        assertEquals("", Session.getSessionId());
        assertFalse(server.store.signedIn("102"));
    }
}
