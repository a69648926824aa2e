/*
 * Runs a one-to-one chat screen whose traffic goes through the static SocketConnection, with
 * history and live events arriving as local broadcasts. onCreate works out the chat partner from
 * the launch intent extras and the Session, then fetches the first page of history. The receiver
 * from registerReceivers prepends history pages, appends live messages and reacts to the end,
 * accept, close and typing events. Scrolling near the top asks for older pages in steps of 10.
 * Picked or captured files go through onActivityResult or PickiT to ChatPresenter, whose upload
 * callbacks drive a progress dialog and append the uploaded message.
 */
package com.britevan.tiatele.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.ChatAdapter;
import com.britevan.tiatele.constants.AppConstants;
import com.britevan.tiatele.models.ChatMessage;
import com.britevan.tiatele.models.ChatRequest;
import com.britevan.tiatele.presenters.ChatPresenter;
import com.britevan.tiatele.utilities.CompressImageFile;
import com.britevan.tiatele.utilities.FileDatas;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.ChatView;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements ChatView to receive upload progress and results from ChatPresenter, and
 * PickiTCallbacks to receive file paths that PickiT resolves from picked URIs.
 */
public class ChatActivity extends BaseActivity implements ChatView, PickiTCallbacks {
    private RecyclerView recyclerViewChat;
    private EditText editMessage;
    private FloatingActionButton fabSend;
    /**
     * Backing list, owned here and handed to ChatAdapter, with the oldest message first; history
     * pages are inserted at index 0 and live or uploaded messages are appended at the end.
     */
    private ArrayList<ChatMessage> messageArrayList = new ArrayList<>();
    private ChatAdapter chatAdapter;
    private TextView txtWaiting, txtTyping, txtEndChat;
    /**
     * Paging offset sent with each history fetch as a string; the scroll listener raises it by 10
     * for every older page it asks for.
     */
    private int offset = 0;
    /**
     * Set while a history fetch is outstanding so the scroll listener cannot start a second one;
     * only a CHAT_MESSAGE broadcast that carries a non-null list clears it.
     */
    private boolean loading = false;
    /**
     * True until the first scroll-flagged history page arrives, so only that page scrolls the list
     * to the newest message.
     */
    private boolean isFirstLoading = true;
    private Dialog alertDialogEndChat;
    /**
     * Total message count reported with the last history page; the scroll listener parses it with
     * Integer.valueOf, so it must stay a decimal integer string.
     */
    private String totalCount = "0";
    /**
     * Tag passed to closeChatByDoctor to pick the "ended by doctor" heading; EXPIRED_CHAT below
     * picks the "expired" heading.
     */
    private String CLOSE_CHAT = "close_chat";
    private String EXPIRED_CHAT = "expired_Chat";
    private BroadcastReceiver receiver;
    private TextView textViewMessage;
    private ProgressBar imgProgressBar,progressBarCircle;
    private ChatPresenter chatPresenter;
    /**
     * Path of the file that is about to be uploaded, overwritten by each camera, picker or PickiT
     * result.
     */
    private String filePaths = "";
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout frameLayout;
    private BottomSheetBehavior sheetBehavior;
    private ImageView imgAttach;
    /**
     * Non-cancelable upload progress dialog built once in setDialogUpload and reused for every
     * upload.
     */
    private Dialog imgProgressDialog;
    private LinearLayout layoutGallery, layoutCamera, layoutDocuments;
    private TextView uploadCountTextView;
    /**
     * End-chat confirmation dialog, kept in a field so the CHAT_END broadcast can cancel it once
     * the server confirms.
     */
    Dialog alertDialog;

    private Handler handler = new Handler();
    /**
     * Sends stopTyping; checkTypingStatus reposts it so that it fires only after one second with
     * no key presses.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            SocketConnection.stopTyping();
        }
    };
    PickiT pickiT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_chat);
        // PickiT reports resolved paths back through this activity's PickiTCallbacks methods.
        pickiT = new PickiT(this, this, this);
        // initViews must run first, because initControls attaches listeners to the views it finds
        // and setDialogUpload builds the dialog that uploads use.
        initViews();
        initControls();
        setDialogUpload();
        // An accepted chat request (ChatRequestFragment): the chat is with the user who asked.
        if (getIntent().hasExtra("chat_request")) {
            // The partner id and name come from the parcelled request and are stored in Session,
            // which the rest of the screen reads.
            ChatRequest chatRequest = getIntent().getParcelableExtra("chat_request");
            Session.setChatReceiverId(chatRequest.getDocId());
            Session.setChatDoctorName(chatRequest.getDocName());
        }
        // The title includes the partner's name when one is known, otherwise it falls back to a
        // generic doctor title.
        if (!TextUtils.isEmpty(Session.getChatDoctorName()))
            setToolBar(getResources().getString(R.string.chat_with)+" "+ Session.getChatDoctorName());
        else setToolBar(getResources().getString(R.string.chat_with_doctor));
        setNavigationDrawer();
        registerReceivers();
        // With no partner yet, input stays disabled and the waiting text shows until
        // CHAT_REQUEST_ACCEPTED enables them.
        if (TextUtils.isEmpty(Session.getChatReceiverId())) {
            txtWaiting.setVisibility(View.VISIBLE);
            editMessage.setEnabled(false);
            fabSend.setEnabled(false);
        }
        // Connects only when not already connected; the receiver's socket-connected case loads
        // history once the connection is up.
        if (!SocketConnection.isConnected())
            SocketConnection.connect();

        // Coming from chat history or the doctor list, the partner is taken as already set in
        // Session, so input is enabled straight away.
        if (getIntent().hasExtra("from_chat_history") || getIntent().hasExtra("from_doctor_list")) {
            setToolBar(getResources().getString(R.string.chat_with)+" "+Session.getChatDoctorName());
            txtWaiting.setVisibility(View.GONE);
            editMessage.setEnabled(true);
            fabSend.setEnabled(true);
        }

        // The partner is the sender of the parcelled message, so replies go back to whoever sent
        // it.
        if (getIntent().hasExtra("fromChatMessage")) {
            ChatMessage chatMessage = getIntent().getParcelableExtra("chatMessage");
            Session.setChatReceiverId(chatMessage.getSender());
            Session.setChatDoctorName(chatMessage.getSenderName());
            Log.d("italysocket","fromChatMessage: ChatDoctor id : "+ Session.getChatReceiverId());
            setToolBar(getResources().getString(R.string.chat_with)+" "+Session.getChatDoctorName());
            txtWaiting.setVisibility(View.GONE);
            editMessage.setEnabled(true);
            fabSend.setEnabled(true);
        }

        // Runs last, so that every branch above has already set the partner id it fetches for.
        setDatas();
    }

    /**
     * Inflates the progress layout once and keeps its message, bar and percentage views in fields
     * for onUploadProgress.
     */
    private void setDialogUpload(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View progressbar_layout = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog,null);
        alertDialog.setCancelable(false);
        alertDialog.setView(progressbar_layout);
        imgProgressDialog = alertDialog.create();
        // A transparent decor background leaves only the custom layout visible.
        imgProgressDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        textViewMessage = progressbar_layout.findViewById(R.id.messageTextView);
        imgProgressBar = progressbar_layout.findViewById(R.id.imgProgressBar);
        uploadCountTextView = progressbar_layout.findViewById(R.id.uploadCountTextView);
        // A maximum of 100 lets the percentage from onUploadProgress be set directly, e.g. 42
        // fills the bar to 42 of 100.
        imgProgressBar.setMax(100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the socket whenever the screen returns to the foreground.
        if (!SocketConnection.isConnected())
            SocketConnection.connect();
    }

    /**
     * Starts the first history fetch at the current offset (0 on a new screen) when a partner is
     * known. loading is set even when the socket is down, which keeps the scroll listener from
     * paging until the socket-connected broadcast calls this method again and a page arrives.
     */
    private void setDatas() {
        if (!TextUtils.isEmpty(Session.getChatReceiverId())) {
            loading = true;
            progressBarCircle.setVisibility(View.VISIBLE);
            if (SocketConnection.isConnected())
                SocketConnection.fetchChatThread(Session.getChatReceiverId(), String.valueOf(offset), false);
        }
    }

    private void initViews() {
        chatPresenter = new ChatPresenter(this);
        txtTyping = findViewById(R.id.txtTyping);
        txtTyping.setVisibility(View.GONE);
        progressBarCircle = findViewById(R.id.progressBarCircle);
        txtEndChat = findViewById(R.id.txtEndChat);
        recyclerViewChat = findViewById(R.id.recyclerViewChat);
        recyclerViewChat.setLayoutManager(new LinearLayoutManager(this));
        fabSend = findViewById(R.id.fabSend);
        editMessage = findViewById(R.id.editMessage);
        txtWaiting = findViewById(R.id.txtWaiting);
        imgAttach = findViewById(R.id.imgAttach);
        coordinatorLayout = findViewById(R.id.cordinatorLayout);
        frameLayout = coordinatorLayout.findViewById(R.id.frameLayoutContent);
        sheetBehavior = BottomSheetBehavior.from(frameLayout);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        layoutGallery = findViewById(R.id.layoutGallery);
        layoutCamera = findViewById(R.id.layoutCamera);
        layoutDocuments = findViewById(R.id.layoutDocuments);

    }

    private void initControls() {
        // The attach icon expands the bottom sheet that holds the camera, gallery and document
        // options.
        imgAttach.setOnClickListener(view -> sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));
        recyclerViewChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int visibleThreashold = 3;
                // Despite the name, this is the first visible position, i.e. how close the user is
                // to the oldest loaded message.
                int lastItem = ((LinearLayoutManager) recyclerViewChat.getLayoutManager()).findFirstVisibleItemPosition();
                // Paging triggers when scrolling up (dy < 0) within 3 items of the top while the
                // total is still at least the offset, or whenever offset is 0. With totalCount
                // "25": offset 10 goes to 20 and fetches, 20 goes to 30 and fetches, and then 25
                // >= 30 fails, so paging stops.
                boolean state = ((dy < 0 && lastItem <= visibleThreashold && !TextUtils.isEmpty(totalCount) && Integer.valueOf(totalCount) >= offset) || offset == 0);
                if (state) {
                    if (!loading) {
                        loading = true;
                        // The offset is raised before the fetch, so each request asks for the next
                        // page of 10 past what is already loaded.
                        offset += 10;
                        if (!TextUtils.isEmpty(Session.getChatReceiverId()))
                            SocketConnection.fetchChatThread(Session.getChatReceiverId(), String.valueOf(offset), true);
                    }
                }
            }
        });
        // The adapter shares messageArrayList, so the notify calls elsewhere only need the changed
        // index range. Taps on PDFs and images open the same viewer, told apart by isChatPDF.
        chatAdapter = new ChatAdapter(messageArrayList, this, new ChatAdapter.ChatEventListener() {
            @Override
            public void onPdfViewTapped(String url) {
                startActivity(new Intent(ChatActivity.this, ChatPDFImageViewActivity.class)
                        .putExtra("isChatPDF", true)
                        .putExtra("filePath", url));
            }

            @Override
            public void onImageViewTapped(String url) {
                startActivity(new Intent(ChatActivity.this, ChatPDFImageViewActivity.class)
                        .putExtra("isChatPDF", false)
                        .putExtra("filePath", url));
            }
        });
        recyclerViewChat.setAdapter(chatAdapter);

        fabSend.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(editMessage.getText().toString())) {
                // Line breaks are removed before sending; the input is cleared right away, and the
                // sent message appears only when the CHAT_MESSAGE_SEND broadcast comes back.
                SocketConnection.privateMessageWeb(editMessage.getText().toString().replace("\n", ""));
                editMessage.setText("");
            }
        });

        // The confirmation is rebuilt on every tap and stored in alertDialog. OK only sends the
        // end request, and only when checkSocketConnection() returns true; the dialog stays open
        // until the CHAT_END broadcast cancels it.
        txtEndChat.setOnClickListener(view -> {
            View v = LayoutInflater.from(ChatActivity.this).inflate(R.layout.confirmation_screen, null);
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(ChatActivity.this);
            alertDialogBuilder.setView(v);
            Button btnOk = v.findViewById(R.id.btnOk);
            Button btnCancel = v.findViewById(R.id.btnCancel);
            TextView txtHeadData = v.findViewById(R.id.txtHeadData);
            alertDialog = alertDialogBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
            txtHeadData.setText("Confirm End Chat");
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkSocketConnection()) {
                        SocketConnection.sendChatRequestEnd();
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });
        });

        layoutCamera.setOnClickListener(v -> {
            // The camera option is refused while Session reports an active call; a toast explains
            // why and the sheet stays open.
            if (!Session.getIsCalling()) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                cameraChooserIntent();
            } else {
                showToast(getResources().getString(R.string.already_in_call));
            }
        });

        layoutGallery.setOnClickListener(v -> {
            // Each option hides the sheet before launching its chooser, so returning from it shows
            // the chat again.
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            galleryChooserIntent(false);
        });

        layoutDocuments.setOnClickListener(v -> {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            galleryChooserIntent(true, 4);
        });

        editMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Every edit resends startTyping and restarts the one-second stop timer.
                checkTypingStatus();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Debounces the typing indicator. Key presses at 0 s and 0.5 s each send startTyping, and the
     * last one moves stopTyping to 1.5 s; any earlier pending stop is removed first.
     */
    private void checkTypingStatus() {
        SocketConnection.startTyping();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1 * 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // hide notification
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the chat-message notification whenever the screen becomes visible.
        nMgr.cancel(AppConstants.CHAT_MESSAGE_ID);
    }

    private void registerReceivers() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                switch (intent.getAction()) {
                    case "com.britevan.rapidresponzcph.Services.socketconnected":
                        // Loads history on connect only while the list is empty, so reconnecting
                        // does not add the same page twice.
                        if (messageArrayList == null || messageArrayList.size() == 0)
                            setDatas();
                        break;

                    // A history page arrives. The spinner is hidden whether or not the page has
                    // data, and pages are prepended because they are older than what is shown.
                    case SocketService.CHAT_MESSAGE:
                        if (progressBarCircle != null)
                            progressBarCircle.setVisibility(View.GONE);
                        if (intent.hasExtra("chat_data")) {
                            ArrayList<ChatMessage> chatMessages = intent.getParcelableArrayListExtra("chat_data");
                            if (chatMessages != null) {
                                // Inserting the whole page at index 0 keeps its internal order
                                // ahead of the already loaded messages.
                                messageArrayList.addAll(0, chatMessages);
                                loading = false;
                                totalCount = intent.getStringExtra("total_count");
                                Log.d("CHATDATA", "onReceive: " + intent.getBooleanExtra("scroll", false));
                                // Scroll-flagged pages jump to the newest message only the first
                                // time; later ones keep the user's position while older messages
                                // load above. Unflagged pages always scroll to the end.
                                if (intent.getBooleanExtra("scroll", false)) {
                                    chatAdapter.notifyItemRangeInserted(0, chatMessages.size());
                                    if (isFirstLoading)
                                        recyclerViewChat.smoothScrollToPosition(messageArrayList.size());
                                    isFirstLoading = false;
                                } else {
                                    chatAdapter.notifyItemRangeInserted(0, chatMessages.size());
                                    recyclerViewChat.smoothScrollToPosition(messageArrayList.size());
                                }
                            }
                        }
                        break;

                    // The chat is over. The Session partner is cleared so no further sends target
                    // it, then the screen either returns to history or opens a fresh dashboard
                    // task that clears the back stack.
                    case SocketService.CHAT_END:
                        Session.setChatReceiverId("");
                        Session.setChatDoctorName("");
                        if (alertDialog != null)
                            alertDialog.cancel();
                        if (getIntent().hasExtra("from_chat_history"))
                            finish();
                        else {
                            startActivity(new Intent(ChatActivity.this, DashBoardPatientActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                        }
                        break;

                    // On accept, history is fetched for the partner in Session at the current
                    // offset, and the input that was disabled while waiting is enabled.
                    case SocketService.CHAT_REQUEST_ACCEPTED:
                        if (intent.hasExtra("doctor_name"))
                            setToolBar(getResources().getString(R.string.chat_with)+" "+intent.getStringExtra("doctor_name"));
                        SocketConnection.fetchChatThread(Session.getChatReceiverId(), String.valueOf(offset), false);
                        txtWaiting.setVisibility(View.GONE);
                        editMessage.setEnabled(true);
                        fabSend.setEnabled(true);
                        break;

                    case SocketService.CHAT_MESSAGE_RECEIVE:
                        if (intent.hasExtra("chat_receive")) {
                            ChatMessage chatMessage = intent.getParcelableExtra("chat_receive");
                            // Only messages sent by the current partner or by this user are shown;
                            // messages from other conversations that reach this receiver are
                            // ignored.
                            if (chatMessage.getSender().contentEquals(Session.getChatReceiverId()) || chatMessage.getSender().contentEquals(Session.getUserId())) {
                                messageArrayList.add(intent.getParcelableExtra("chat_receive"));
                                chatAdapter.update(messageArrayList);
                                // The new message is the last index, so exactly one row is
                                // inserted and refreshed there before the list scrolls to it.
                                chatAdapter.notifyItemRangeInserted(messageArrayList.size() - 1, 1);
                                chatAdapter.notifyItemRangeChanged(messageArrayList.size() - 1, 1);
                                recyclerViewChat.smoothScrollToPosition(messageArrayList.size());
                            }
                        }
                        break;

                    case SocketService.CHAT_MESSAGE_SEND:
                        if (intent.hasExtra("chat_send")) {
                            // The server's copy of the user's own sent message is appended the
                            // same way as a received one.
                            messageArrayList.add(intent.getParcelableExtra("chat_send"));
                            chatAdapter.update(messageArrayList);
                            chatAdapter.notifyItemRangeInserted(messageArrayList.size() - 1, 1);
                            chatAdapter.notifyItemRangeChanged(messageArrayList.size() - 1, 1);
                            recyclerViewChat.smoothScrollToPosition(messageArrayList.size());
                        }
                        break;

                    case SocketService.CHAT_CLOSE_RECEIVE:
                        // The doctor closed the chat, and the blocking dialog below forces the
                        // user back to the dashboard.
                        closeChatByDoctor(CLOSE_CHAT);
                        break;

                    case SocketService.CHAT_TYPING:
                        if (intent.hasExtra("isTyping"))
                            txtTyping.setVisibility(intent.getBooleanExtra("isTyping", false) ? View.VISIBLE : View.GONE);
                        break;
                }
            }
        };

        // Every action handled in the switch above is registered here; registering as not exported
        // keeps broadcasts from other apps from reaching this receiver.
        IntentFilter intentFilter = new IntentFilter(SocketService.CHAT_END);
        intentFilter.addAction(SocketService.CHAT_MESSAGE_SEND);
        intentFilter.addAction(SocketService.CHAT_REQUEST_ACCEPTED);
        intentFilter.addAction(SocketService.CHAT_MESSAGE);
        intentFilter.addAction(SocketService.CHAT_MESSAGE_RECEIVE);
        intentFilter.addAction(SocketService.CHAT_CLOSE_RECEIVE);
        intentFilter.addAction(SocketService.CHAT_TYPING);
        intentFilter.addAction("com.britevan.rapidresponzcph.Services.socketconnected");
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Shows a non-cancelable dialog with only an OK button; type picks the heading, and a type
     * matching neither tag leaves the layout's own heading. OK opens a fresh dashboard task that
     * clears the back stack, then closes this screen.
     */
    private void closeChatByDoctor(String type) {
        TextView txtHead;
        View v = LayoutInflater.from(ChatActivity.this).inflate(R.layout.confirmation_screen, null);
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilderEndChat = new androidx.appcompat.app.AlertDialog.Builder(ChatActivity.this);
        alertDialogBuilderEndChat.setView(v);
        Button btnOk = v.findViewById(R.id.btnOk);
        Button btnCancel = v.findViewById(R.id.btnCancel);
        TextView txtHeadData = v.findViewById(R.id.txtHeadData);
        txtHead = v.findViewById(R.id.txtHead);
        btnCancel.setVisibility(View.GONE);
        txtHeadData.setVisibility(View.GONE);
        alertDialogEndChat = alertDialogBuilderEndChat.create();
        alertDialogEndChat.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogEndChat.setCancelable(false);
        alertDialogEndChat.show();
        if (type.contentEquals(CLOSE_CHAT))
            txtHead.setText(getResources().getString(R.string.chat_ended_by_doctor));
        if (type.contentEquals(EXPIRED_CHAT))
            txtHead.setText(getResources().getString(R.string.chat_expired));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ChatActivity.this, DashBoardPatientActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                alertDialogEndChat.dismiss();
                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered in onCreate, so it is unregistered here. The Session partner
        // is also cleared, so the next chat screen starts without one unless its intent provides
        // it.
        super.onDestroy();
        Session.setChatReceiverId("");
        if (receiver!=null)
         unregisterReceiver(receiver);
    }

    @Override
    public void onfetchChatData(ChatMessage chatMessage) {

    }

    @Override
    public void onChatError(String errorMessage) {

    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded attachment sheet; only a second press leaves the
        // screen.
        if (sheetBehavior!=null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CompressImageFile compressImageFile = new CompressImageFile();
        // Cancelled or failed picks are ignored; each case below is matched by request code.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            switch (requestCode) {
                case 9:
                    Log.d("tiamdmobile", "Activity request camera");
                    // The photo path is parsed from mCurrentPhotoPath. On API 30 and above the
                    // file is uploaded as is; below that, CompressImageFile writes a compressed
                    // copy and returns its path.
                    Uri imageUri = Uri.parse(mCurrentPhotoPath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        filePaths = imageUri.getPath();
                    else
                        filePaths = compressImageFile.compressImage(this, imageUri.getPath());
                    File file = new File(imageUri.getPath());
                    // Asks the media scanner to index the photo; its completion callback does
                    // nothing.
                    MediaScannerConnection.scanFile(this,
                            new String[]{imageUri.getPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });

                     // An empty path, e.g. a compression that returned nothing, is reported as a
                     // corrupted file instead of being uploaded.
                     if (TextUtils.isEmpty(filePaths))
                        showToast(getResources().getString(R.string.file_has_been_corrupted));
                     else {
                       if (imgProgressDialog!=null)
                          imgProgressDialog.show();

                        chatPresenter.uploadMediaFile(filePaths);
                      }
                    break;

                // After picking file
                case 14:
                    if (data != null) {
                        // PickiT resolves the URI asynchronously and delivers the result to
                        // PickiTonCompleteListener, which does the checks and the upload.
                        Uri uri = data.getData();
                        pickiT.getPath(uri, Build.VERSION.SDK_INT);
                    }

                    break;

                case 10:
                    Log.d("tiamdmobile", "Select result");
                    if (data != null) {
                        Uri uri = data.getData();
                        // Only PDF, JPEG and PNG pass, judged by the MIME type Utils derives from
                        // the resolved path; anything else, or a null path, shows the invalid-file
                        // toast.
                        filePaths = FileDatas.getPath(this, uri);
                        if (filePaths != null && Utils.getMimeType(filePaths) != null && (Utils.getMimeType(filePaths).contentEquals("application/pdf")
                                || Utils.getMimeType(filePaths).contentEquals("image/jpeg") || Utils.getMimeType(filePaths).contentEquals("image/png"))) {
                            // Images are re-resolved unchanged on API 30 and above and compressed
                            // below it; PDFs are uploaded as picked.
                            if (Utils.getMimeType(filePaths).contentEquals("image/jpeg") || Utils.getMimeType(filePaths).contentEquals("image/png")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                                    filePaths = FileDatas.getPath(this, uri);
                                else
                                    filePaths =compressImageFile.compressImage(this,filePaths);
                            }
                            if (TextUtils.isEmpty(filePaths))
                                showToast(getResources().getString(R.string.file_has_been_corrupted));
                            else {
                                if (imgProgressDialog!=null)
                                 imgProgressDialog.show();
                                chatPresenter.uploadMediaFile(filePaths);
                            }
                        } else {
                            showToast(getResources().getString(R.string.invalid_file));
                        }
                    }
                    break;
            }

        }

    }

    @Override
    public void onUploadProgress(int progress) {
        // Receives 0 to 100 from the presenter and shows it both on the bar and as text, e.g. 42
        // gives "42 %".
        imgProgressBar.setProgress(progress);
        uploadCountTextView.setText(String.valueOf(progress)+" %");
    }

    @Override
    public void onSuccessUploadFile(ChatMessage response) {
        // The dialog closes before the null check, so a null response ends the upload with nothing
        // added to the chat.
        if (imgProgressDialog!=null)
          imgProgressDialog.dismiss();
        if (response!=null) {
            // The uploaded message is sent over the socket as Gson JSON so the partner receives
            // it, and is appended locally because no echo broadcast is waited for.
            SocketConnection.onFileUpload(new Gson().toJson(response));
            messageArrayList.add(response);
            chatAdapter.update(messageArrayList);
            chatAdapter.notifyItemRangeInserted(messageArrayList.size() - 1, 1);
            chatAdapter.notifyItemRangeChanged(messageArrayList.size() - 1, 1);
            recyclerViewChat.smoothScrollToPosition(messageArrayList.size());
        }
    }

    @Override
    public void onUploadError(String error) {
        // The presenter's error text is shown, and the progress dialog is closed so the screen is
        // usable again.
        showToast(error);
        if (imgProgressDialog!=null)
           imgProgressDialog.dismiss();
    }


    @Override
    public void PickiTonUriReturned() {

    }

    @Override
    public void PickiTonStartListener() {

    }

    @Override
    public void PickiTonProgressUpdate(int progress) {

    }

    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
        // Applies the same PDF, JPEG and PNG check as the picker result but without compression.
        // PickiT's success flag and reason are not read, so a null path only shows up as the
        // invalid-file toast.
        filePaths = path;
        if (filePaths != null && Utils.getMimeType(filePaths) != null && (Utils.getMimeType(filePaths).contentEquals("application/pdf")
                || Utils.getMimeType(filePaths).contentEquals("image/jpeg")
                || Utils.getMimeType(filePaths).contentEquals("image/png"))) {
            if (TextUtils.isEmpty(filePaths))
                showToast(getResources().getString(R.string.file_has_been_corrupted));
            else {
                if (imgProgressDialog!=null)
                imgProgressDialog.show();
              chatPresenter.uploadMediaFile(filePaths);
            }
        } else {
            showToast(getResources().getString(R.string.invalid_file));
        }
    }

}
