/*
 * Lists recent conversations, one row per ChatRecent, showing a name, an avatar, a last-message
 * preview and its time. The preview is either a label for an attachment, chosen from the MIME type
 * of the file name, or text decrypted with an AESCrypt created once in the constructor. Row taps
 * report the bound position to a ChatEventListener, and update swaps the list and redraws every
 * row.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevan.tiatele.Encryption.AESCrypt;
import com.britevan.tiatele.R;
import com.britevan.tiatele.constants.AppConstants;
import com.britevan.tiatele.models.ChatRecent;
import com.britevan.tiatele.utilities.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChatRecentAdapter extends RecyclerView.Adapter<ChatRecentAdapter.ChatRecentHolder> {


    private Context context;
    private ArrayList<ChatRecent> chatRecentsArray;
    private ChatEventListener chatEventListener;
    /**
     * Stays null if construction fails; each decrypt then throws inside the bind's try block and
     * the preview is cleared.
     */
    private AESCrypt aesCrypt;

    public ChatRecentAdapter(Context context, ArrayList<ChatRecent> chatRecentsArray, ChatEventListener chatEventListener) {
        this.context = context;
        this.chatRecentsArray = chatRecentsArray;
        this.chatEventListener = chatEventListener;
        try {
            this.aesCrypt = new AESCrypt(AppConstants.NODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return chatRecentsArray.size();
    }

    @NonNull
    @Override
    public ChatRecentHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the adapter's own context; attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_chat_recent, viewGroup, false);
        return new ChatRecentHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ChatRecentHolder holder, int i) {
        ChatRecent chatRecent = chatRecentsArray.get(i);
        holder.txtViewName.setText(chatRecent.getDocName());
        // TextUtils.isEmpty covers both null and empty. In the else branch, the Glide request for
        // this recycled view is cleared first so that a late load cannot replace the placeholder.
        if (!TextUtils.isEmpty(chatRecent.getProfileImage())) {
            Glide.with(context).load(chatRecent.getProfileImage()).into(holder.imgUsers);
        } else {
            Glide.with(context).clear(holder.imgUsers);
            holder.imgUsers.setImageResource(R.drawable.ic_profile_image);
        }

        // Any type other than "file", null included, is treated as encrypted text.
        if ("file".equals(chatRecent.getType())) {
            // The icon is shown for every file row; only its background and the label depend on
            // the MIME type.
            holder.imgData.setVisibility(View.VISIBLE);
            // Any non-null type that is not JPEG or PNG gets the PDF icon and label. A null type
            // leaves the icon visible with no background and clears the preview text.
            if (Utils.getMimeType(chatRecent.getFileName()) != null) {
                if (Utils.getMimeType(chatRecent.getFileName()).contentEquals("image/jpeg") ||
                        Utils.getMimeType(chatRecent.getFileName()).contentEquals("image/png")) {
                    holder.imgData.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_image_data));
                    // The preview shows a localized label instead of the file name.
                    holder.txtViewMessage.setText(context.getResources().getString(R.string.image));

                } else {
                    holder.imgData.setBackground(ContextCompat.getDrawable(context, R.drawable.pdf_image));
                    holder.txtViewMessage.setText(context.getResources().getString(R.string.pdf));
                }
            } else {
                holder.imgData.setBackground(null);
                holder.txtViewMessage.setText("");
            }

        } else {
            holder.imgData.setVisibility(View.GONE);
            try {
                // The preview is decrypted on each bind. If that fails, the text is cleared.
                holder.txtViewMessage.setText(aesCrypt.decrypt(chatRecent.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                holder.txtViewMessage.setText("");
            }
        }

        // Parses createdAt with the yyyy-MM-dd HH:mm:ss pattern and shows it as hh:mm a, a 12-hour
        // clock with an AM/PM marker, so the date part is not displayed.
        holder.txtViewTime.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss", chatRecent.getCreatedAt(), "hh:mm a"));
        // The listener reports the position from bind time, so the receiver should look it up in
        // the same list the adapter currently holds.
        holder.layoutChat.setOnClickListener(view -> {
            chatEventListener.onChatTapped(i);
        });
    }

    public void update(ArrayList<ChatRecent> chatRecentArrayList) {
        this.chatRecentsArray = chatRecentArrayList;
        // notifyDataSetChanged rebinds every visible row, which also refreshes the positions
        // captured by the click listeners.
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views once per inflation so that binds only set content.
     */
    public class ChatRecentHolder extends RecyclerView.ViewHolder {
        private TextView txtViewName, txtViewMessage, txtViewTime, txtViewCount;
        private LinearLayout layoutChat;
        private ImageView imgData;
        private CircleImageView imgUsers;

        public ChatRecentHolder(@NonNull View itemView) {
            super(itemView);
            txtViewName = itemView.findViewById(R.id.txtViewName);
            txtViewMessage = itemView.findViewById(R.id.txtViewMessage);
            txtViewTime = itemView.findViewById(R.id.txtViewTime);
            txtViewCount = itemView.findViewById(R.id.txtViewCount);
            layoutChat = itemView.findViewById(R.id.layoutChat);
            imgData = itemView.findViewById(R.id.imgData);
            imgUsers = itemView.findViewById(R.id.imgUsers);

        }
    }

    /**
     * Receives the adapter position of the tapped conversation.
     */
    public interface ChatEventListener {
        void onChatTapped(int i);
    }
}
