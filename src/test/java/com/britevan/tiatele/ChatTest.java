/*
 * Exercises chat with a second user that the server stub plays, the recent-chat and request lists,
 * and a chat push. The conversation tests sign in, connect the socket and open the chat from the
 * doctor list, then count the adapter's rows while the stub sends text and the screen sends text
 * and files, comparing the rows with the stub's stored messages. The list test reads two fragments
 * of the chat main screen. The push test builds the messaging service with a stored message,
 * follows its notification to the splash screen and checks the two screens it opens.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.row;
import static com.britevan.tiatele.DashboardTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Encryption.AESCrypt;
import com.britevan.tiatele.Services.FirebaseMessagingService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.ChatActivity;
import com.britevan.tiatele.activities.ChatMainActivity;
import com.britevan.tiatele.activities.ChatPDFImageViewActivity;
import com.britevan.tiatele.activities.DashBoardPatientActivity;
import com.britevan.tiatele.activities.DoctorsListActivity;
import com.britevan.tiatele.activities.SplashActivity;
import com.britevan.tiatele.constants.AppConstants;
import com.britevan.tiatele.models.ChatMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.Picker;
import stubs.server.Store;

/** C7, C8, A14: chat with a second user that the server plays, the chat lists and a chat push. */
public class ChatTest extends ServerTest {

    /**
     * Sign-in has to come before the socket connects.
     */
    private void connect() {
        signIn(server, "nurse.asha", "1");
        connectSocket();
    }

    /**
     * Counts the chat list's adapter items, including rows not laid out on screen.
     */
    private static int rows(Activity chat) {
        return ((RecyclerView) chat.findViewById(R.id.recyclerViewChat)).getAdapter().getItemCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ChatActivity openFromDoctorList() {
        DoctorsListActivity doctors = Robolectric.buildActivity(DoctorsListActivity.class).setup().get();
        RecyclerView list = doctors.findViewById(R.id.recyclerView);
        // The list shows three doctors; the first row is doctor 201, the receiver checked in the
        // tests below.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        row(list, 0).findViewById(R.id.imgChat).performClick();
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(doctors).getNextStartedActivity()).setup().get();
    }

    @Test
    public void chatPagesHistoryShowsTypingAndSendsTextBothWays() throws Exception {
        // The stub stores 25 messages from 201 before sign-in, so they come as history rather than
        // over the socket.
        for (int i = 0; i < 25; i++) server.chat.say("201", "101", "note " + i);
        connect();
        ChatActivity chat = openFromDoctorList();
        RecyclerView list = chat.findViewById(R.id.recyclerViewChat);
        // The newest page, then the one before it, oldest first.
        waitFor(() -> rows(chat) == 20);
        // The first page holds the 20 newest, notes 5 to 24, so the top row is note 5.
        assertEquals("note 5", text(row(list, 0), R.id.txtChatReceive));
        // The list is measured and laid out at 1080 by 600, because scrolling does nothing in a
        // list with no size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        // Scrolling to the bottom and then back to the top reaches the oldest row, which loads the
        // page before it.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100000);
        waitFor(() -> rows(chat) == 25);
        // The older page goes above, so the top row is now note 0.
        assertEquals("note 0", text(row(list, 0), R.id.txtChatReceive));

        // An empty message from the stub is shown as typing, not as a row.
        server.chat.say("201", "101", "");
        waitFor(() -> chat.findViewById(R.id.txtTyping).getVisibility() == View.VISIBLE);
        server.chat.say("201", "101", "How is the patient?");
        // A real message adds row 26 and hides the typing label.
        waitFor(() -> rows(chat) == 26 && chat.findViewById(R.id.txtTyping).getVisibility() == View.GONE);

        TextView message = chat.findViewById(R.id.editMessage);
        // An empty send is ignored: no row and no stored message, as the count of 27 below shows.
        message.setText("");
        chat.findViewById(R.id.fabSend).performClick();
        message.setText("Stable now");
        chat.findViewById(R.id.fabSend).performClick();
        // The sent text shows as row 27.
        waitFor(() -> rows(chat) == 27);
        assertEquals("Stable now", text(row(list, 26), R.id.txtChatSend));
        // Index 26 is the last of the 27 stored: 25 history, 1 received and this one.
        JsonObject sent = server.store.list("chat_messages").get(26).getAsJsonObject();
        assertEquals("201", Store.str(sent, "receiver"));
        // The server stores the text encrypted with the app's key, so it is decrypted to compare.
        assertEquals("Stable now", new AESCrypt(AppConstants.NODE).decrypt(Store.str(sent, "message")));
        // Own text comes back once, as sent (10225), never as received too; the empty one was not sent.
        Thread.sleep(300);
        // An always-true wait runs whatever the sleep let arrive, so a late echo would show in the
        // counts below.
        waitFor(() -> true);
        assertEquals(27, rows(chat));
        assertEquals(27, server.store.list("chat_messages").size());

        chat.findViewById(R.id.txtEndChat).performClick();
        // Ending the chat asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> chat.isFinishing());
        // Ending the chat goes back to the dashboard.
        assertEquals(DashBoardPatientActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoPictureAndPdfAreSentOnceAndOpenInTheViewer() {
        connect();
        ChatActivity chat = openFromDoctorList();
        // The history load has to finish first, or a sent row could be mixed with loading rows.
        waitFor(() -> !chat.findViewById(R.id.progressBarCircle).isShown());
        chat.findViewById(R.id.layoutCamera).performClick();
        // Each picker answer adds one row; the stub device answers with a file path.
        Picker.answer(chat, "");
        waitFor(() -> rows(chat) == 1);
        chat.findViewById(R.id.layoutGallery).performClick();
        Picker.answer(chat, "stubs/server/data/files/ecg_strip.png");
        waitFor(() -> rows(chat) == 2);
        chat.findViewById(R.id.layoutDocuments).performClick();
        Picker.answer(chat, "stubs/server/data/files/intake_form.pdf");
        waitFor(() -> rows(chat) == 3);
        // All three sends are stored as file messages to 201, one per pick.
        for (JsonElement e : server.store.list("chat_messages")) {
            assertEquals("file", Store.str(e.getAsJsonObject(), "type"));
            assertEquals("201", Store.str(e.getAsJsonObject(), "receiver"));
        }

        RecyclerView list = chat.findViewById(R.id.recyclerViewChat);
        // The third row is the PDF, and tapping it opens the viewer.
        row(list, 2).findViewById(R.id.imgPdfSend).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatPDFImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getBooleanExtra("isChatPDF", false));
        assertTrue(viewer.getStringExtra("filePath").endsWith("intake_form.pdf"));
        // Opening the viewer adds no row.
        assertEquals(3, rows(chat));
    }

    @Test
    public void recentChatsAndRequestsOpenTheChatAndRejectingDropsTheRequest() {
        // A message from 204 before sign-in puts 204 in the recent chats.
        server.chat.say("204", "101", "Lab results are in");
        connect();
        ChatMainActivity main = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
        // The first fragment is recent chats, the second requests.
        Fragment recent = main.getSupportFragmentManager().getFragments().get(0);
        Fragment requests = main.getSupportFragmentManager().getFragments().get(1);
        RecyclerView recentList = recent.getView().findViewById(R.id.recyclerView);
        waitFor(() -> recentList.getAdapter().getItemCount() == 1);
        assertEquals("Dr. Kavya Shah", text(row(recentList, 0), R.id.txtViewName));
        assertEquals("Lab results are in", text(row(recentList, 0), R.id.txtViewMessage));
        row(recentList, 0).findViewById(R.id.layoutChat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("204", Session.getChatReceiverId());

        RecyclerView requestList = requests.getView().findViewById(R.id.recyclerView);
        // Two requests load; the second is rejected after confirming, which leaves one.
        waitFor(() -> requestList.getAdapter().getItemCount() == 2);
        row(requestList, 1).findViewById(R.id.btnReject).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnOk).performClick();
        waitFor(() -> requestList.getAdapter().getItemCount() == 1);
        // Accepting the remaining request opens chat with 201.
        row(requestList, 0).findViewById(R.id.btnAccept).performClick();
        Intent accepted = shadowOf(main).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, accepted).setup().get();
        assertEquals("201", Session.getChatReceiverId());
        // An accepted chat takes input.
        assertTrue(chat.findViewById(R.id.editMessage).isEnabled());
    }

    @Test
    public void chatPushShowsANotificationThatOpensTheChatOverTheDashboard() {
        connect();
        // say returns the stored message, whose JSON becomes the push payload.
        JsonObject message = server.chat.say("201", "101", "Please call back");
        Context app = RuntimeEnvironment.getApplication();
        // The push handler is started as a service with the extras a chat push carries.
        Robolectric.buildService(FirebaseMessagingService.class, new Intent()
                .putExtra("notification_type", FirebaseMessagingService.CHAT_MESSAGE)
                .putExtra("message", message.toString())).create().startCommand(0, 1);
        // The notification is posted under the chat message id, where it is read back.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(AppConstants.CHAT_MESSAGE_ID);
        assertEquals("Please call back", shadowOf(shown).getContentText().toString());
        // Tapping the notification opens the splash screen, not the chat.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());

        Session.setAppCode("TIAIN");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The dashboard goes underneath, the chat on top.
        Intent chat = shadowOf(splash).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(DashBoardPatientActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The chat gets the pushed message as a parcel, with 201 as sender.
        ChatMessage received = chat.getParcelableExtra("chatMessage");
        assertEquals("201", received.getSender());
    }
}
