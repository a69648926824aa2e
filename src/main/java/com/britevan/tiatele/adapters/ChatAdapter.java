/*
 * Renders a conversation as a RecyclerView list in which every row inflates one layout holding
 * both a sent and a received bubble. Binding shows one bubble and hides the other by comparing the
 * message sender with the session user id. Text messages are decrypted with an AESCrypt built once
 * in the constructor. File messages pick an image or PDF view from the MIME type of the file path,
 * load images with Glide and forward taps to the ChatEventListener. The list reference is shared
 * with the caller, and update only swaps it, so the caller must notify the adapter afterwards.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.britevan.tiatele.Encryption.AESCrypt;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.constants.AppConstants;
import com.britevan.tiatele.models.ChatMessage;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so edits the caller makes to this list appear at the next
     * bind once the adapter is notified.
     */
    private ArrayList<ChatMessage> chatMessagesArray;
    private ChatEventListener chatEventListener;
    /**
     * Stays null if the constructor's AESCrypt call throws; every decrypt in a bind then throws
     * inside its try block and the bubble text is cleared.
     */
    private AESCrypt aesCrypt;
    /**
     * Message type value that marks an attachment; any other type, null included, is shown as
     * text.
     */
    private String FILE = "file";


    public ChatAdapter(ArrayList<ChatMessage> chatMessagesArray, Context context, ChatEventListener chatEventListener) {
        this.context = context;
        this.chatMessagesArray = chatMessagesArray;
        this.chatEventListener = chatEventListener;
        try {
            // A failure here is only printed, so the adapter is still created, without a cipher.
            this.aesCrypt = new AESCrypt(AppConstants.NODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return chatMessagesArray.size();
    }

    @NonNull
    @Override
    public ChatHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still supplies layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_chat, viewGroup, false);
        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatHolder holder, int i) {
        ChatMessage message = chatMessagesArray.get(i);
        // Sent and received are told apart only by this comparison, so getSender must not be null
        // or contentEquals throws. Both cards are set on every bind because a recycled holder may
        // last have shown the other side.
        if (message.getSender().contentEquals(Session.getUserId())) {
            holder.cardViewSend.setVisibility(View.VISIBLE);
            holder.cardViewReceive.setVisibility(View.GONE);
            // The timestamp goes through Long.valueOf before formatting, so it must be a value
            // Long.valueOf accepts.
            holder.txtChatSendTime.setText(Utils.getUTCLongDate(Long.valueOf(message.getTimestamp())));

            // As on the received side, a null type is treated as a text message.
            if (message.getType() != null && message.getType().contentEquals(FILE)) {
                holder.txtChatSend.setVisibility(View.GONE);
                holder.layoutImageSend.setVisibility(View.VISIBLE);

                // The MIME type is derived from the file path and recomputed for each check. When
                // it is null, the whole sent card is hidden and that message shows nothing.
                if (Utils.getMimeType(message.getFilePath()) != null) {
                    // Only an exact image/jpeg or image/png match takes the image path, while the
                    // PDF test below uses contains rather than an exact match.
                    if (Utils.getMimeType(message.getFilePath()).contentEquals("image/jpeg") ||
                            Utils.getMimeType(message.getFilePath()).contentEquals("image/png")) {
                        holder.layoutImageSend.setVisibility(View.VISIBLE);
                        holder.imgPdfSend.setVisibility(View.GONE);
                        holder.imgImageSend.setVisibility(View.VISIBLE);
                        // The spinner is shown before the request starts and is hidden by the
                        // listener whether the load succeeds or fails.
                        holder.progressBarSend.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(message.getFilePath())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        holder.progressBarSend.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        holder.progressBarSend.setVisibility(View.GONE);
                                        return false;
                                    }
                                })
                                .into(holder.imgImageSend);
                        // The lambda captures this bind's message, so a tap reports the path of
                        // the message most recently bound to this holder.
                        holder.layoutImageSend.setOnClickListener((v) -> chatEventListener.onImageViewTapped(message.getFilePath()));
                    } else if (Utils.getMimeType(message.getFilePath()).contains("application/pdf")) {
                        holder.imgPdfSend.setVisibility(View.VISIBLE);
                        holder.layoutImageSend.setVisibility(View.GONE);
                        holder.imgPdfSend.setOnClickListener(view -> chatEventListener.onPdfViewTapped(message.getFilePath()));
                    }
                } else {
                    holder.cardViewSend.setVisibility(View.GONE);
                }

            } else {
                // Every attachment view is hidden because the holder may last have shown an image
                // or PDF message.
                holder.txtChatSend.setVisibility(View.VISIBLE);
                holder.imgImageSend.setVisibility(View.GONE);
                holder.progressBarSend.setVisibility(View.GONE);
                holder.imgPdfSend.setVisibility(View.GONE);
                holder.layoutImageSend.setVisibility(View.GONE);
                try {
                    // Message text is stored encrypted and decrypted on every bind. If decryption
                    // fails, the text is cleared so the recycled view does not keep its previous text.
                    holder.txtChatSend.setText(aesCrypt.decrypt(message.getMessage()));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.txtChatSend.setText("");
                }

            }
        } else {
            // Mirrors the sent branch using the receive-side views.
            holder.cardViewReceive.setVisibility(View.VISIBLE);
            holder.cardViewSend.setVisibility(View.GONE);
            holder.txtChatReceiveTime.setText(Utils.getUTCLongDate(Long.valueOf(message.getTimestamp())));
            if (message.getType() != null && message.getType().contentEquals(FILE)) {
                holder.txtChatReceive.setVisibility(View.GONE);
                // A null MIME type hides the whole received card, as on the sent side.
                if (Utils.getMimeType(message.getFilePath()) != null) {
                    if (Utils.getMimeType(message.getFilePath()).contentEquals("image/jpeg") ||
                            Utils.getMimeType(message.getFilePath()).contentEquals("image/png")) {
                        holder.layoutImageReceive.setVisibility(View.VISIBLE);
                        holder.imgPdfReceive.setVisibility(View.GONE);
                        holder.imgImageReceive.setVisibility(View.VISIBLE);
                        holder.progressBarReceive.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(message.getFilePath())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        holder.progressBarReceive.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        holder.progressBarReceive.setVisibility(View.GONE);
                                        return false;
                                    }
                                })
                                .into(holder.imgImageReceive);
                        holder.layoutImageReceive.setOnClickListener((v) -> chatEventListener.onImageViewTapped(message.getFilePath()));
                    } else if (Utils.getMimeType(message.getFilePath()).contains("application/pdf")) {
                        holder.layoutImageReceive.setVisibility(View.GONE);
                        holder.imgPdfReceive.setVisibility(View.VISIBLE);
                        holder.imgPdfReceive.setOnClickListener(view -> chatEventListener.onPdfViewTapped(message.getFilePath()));
                    }

                } else {
                    holder.cardViewReceive.setVisibility(View.GONE);
                }

            } else {
                // Attachment views that a recycled holder may still show are hidden before the
                // text is set.
                holder.txtChatReceive.setVisibility(View.VISIBLE);
                holder.layoutImageReceive.setVisibility(View.GONE);
                holder.imgPdfReceive.setVisibility(View.GONE);
                try {
                    // A decryption failure, including one caused by a missing cipher, leaves an
                    // empty bubble rather than the previous message's text.
                    holder.txtChatReceive.setText(aesCrypt.decrypt(message.getMessage()));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.txtChatReceive.setText("");
                }


            }
        }
    }

    public void update(ArrayList<ChatMessage> messageArrayList) {
        // Only the reference changes and no notify method is called here, so the caller must
        // notify the adapter, for example with notifyDataSetChanged, before the new list is drawn.
        this.chatMessagesArray = messageArrayList;
    }

    /**
     * Looks up the views of both bubbles once per inflated row, so a bind only toggles visibility
     * and sets content.
     */
    public class ChatHolder extends RecyclerView.ViewHolder {
        private CardView cardViewReceive, cardViewSend;
        private TextView txtChatReceive, txtChatSend, txtChatSendTime, txtChatReceiveTime;
        private ImageView imgImageReceive, imgPdfReceive, imgImageSend, imgPdfSend;
        private ProgressBar progressBarReceive, progressBarSend;
        private RelativeLayout layoutImageSend, layoutImageReceive;

        public ChatHolder(@NonNull View itemView) {
            super(itemView);
            cardViewReceive = itemView.findViewById(R.id.cardViewReceive);
            cardViewSend = itemView.findViewById(R.id.cardViewSend);
            txtChatReceive = itemView.findViewById(R.id.txtChatReceive);
            txtChatSend = itemView.findViewById(R.id.txtChatSend);
            txtChatSendTime = itemView.findViewById(R.id.txtChatSendTime);
            txtChatReceiveTime = itemView.findViewById(R.id.txtChatReceiveTime);
            imgImageReceive = itemView.findViewById(R.id.imgImageReceive);
            imgPdfReceive = itemView.findViewById(R.id.imgPdfReceive);
            imgImageSend = itemView.findViewById(R.id.imgImageSend);
            imgPdfSend = itemView.findViewById(R.id.imgPdfSend);
            progressBarReceive = itemView.findViewById(R.id.progressBarReceive);
            progressBarSend = itemView.findViewById(R.id.progressBarSend);
            layoutImageSend = itemView.findViewById(R.id.layoutImageSend);
            layoutImageReceive = itemView.findViewById(R.id.layoutImageReceive);
        }
    }

    /**
     * Implemented by the screen that owns the list; both callbacks receive the message's value
     * from getFilePath.
     */
    public interface ChatEventListener {
        void onImageViewTapped(String imageUrl);

        void onPdfViewTapped(String imageUrl);
    }

}
