/*
 * Renders a read-only list of chat messages as bubbles in a RecyclerView, one row per message.
 * Binding goes through renderChatMessageInView, which fills the text or image thumbnail, writes
 * the timestamp with the tick hidden, and then picks the bubble background and side from this
 * message's direction and the previous message's direction. The list given to the constructor is
 * kept by reference, and setList appends to that same list. Tapping an image thumbnail opens a
 * full-screen viewer through the hosting BaseActivity, so the context must be a BaseActivity.
 */
package com.quavodor.modules.doc.controller.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicommons.commons.core.utils.DateUtils;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageViewerActivity;
import com.quavodor.application.utilities.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClosedChatAdapter extends RecyclerView.Adapter {

    /**
     * Used both to get the inflater and, in showFullScreenImage, cast to BaseActivity; any other
     * Context type fails with a ClassCastException on image tap.
     */
    private Context context;
    private List<Message> messageList;

    /**
     * Ends up holding the caller's own list, so changes the caller makes to it and appends through
     * setList act on the same list.
     */
    public ClosedChatAdapter(Context context, List<Message> messageList) {
        this.messageList = new ArrayList<>();
        this.context = context;
        this.messageList = messageList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return null;
        }
        // There is one view type, so every row is inflated from the same layout into a
        // ChatMessageViewHolder.
        View chatItem = inflater.inflate(R.layout.closed_chat_message_view, parent, false);
        return new ChatMessageViewHolder(chatItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is cast to ChatMessageViewHolder, which matches the only holder type that
        // onCreateViewHolder builds.
        renderChatMessageInView(holder, position);
    }

    class DateViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate;

        public DateViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
        }
    }

    /**
     * Sets a date header to "Today" when the message was created on the current day, and otherwise
     * to the formatted creation date.
     */
    private void renderDateView(RecyclerView.ViewHolder holder, int position) {
        Message item = getItem(position);
        DateViewHolder dateHolder = (DateViewHolder) holder;
        // Pattern gives the full weekday name, short month name, two-digit day and four-digit
        // year; getCreatedAtTime is read as epoch milliseconds for the Date.
        SimpleDateFormat sdf_today = new SimpleDateFormat("EEEE, MMM dd, yyyy");
        Date date = new Date(item.getCreatedAtTime().longValue());
        String todayDate;
        if (DateUtils.isSameDay(item.getCreatedAtTime())) {
            todayDate = "Today";
            dateHolder.tvDate.setText(todayDate);
        } else {
            dateHolder.tvDate.setText(sdf_today.format(date));
        }
    }

    /**
     * Each step overwrites what a recycled holder showed for an earlier message, so all three must
     * run on every bind; alignment needs the position because it compares with the previous
     * message.
     */
    private void renderChatMessageInView(RecyclerView.ViewHolder holder, int position) {
        Message item = getItem(position);
        ChatMessageViewHolder messageViewHolder = (ChatMessageViewHolder) holder;
        setMessage(item, messageViewHolder);
        showDeliveryStatus(item, messageViewHolder);
        setChatItemAlignment(item, messageViewHolder, position);
    }

    private void setMessage(final Message message, final ChatMessageViewHolder messageViewHolder) {

        // Every optional part is hidden first, so a recycled row cannot keep an image or text from
        // the message it showed before.
        messageViewHolder.tvMessage.setVisibility(View.GONE);

        messageViewHolder.media_thumb_container.setVisibility(View.GONE);
        messageViewHolder.ivMediaThumb.setVisibility(View.GONE);
        messageViewHolder.media_progress.setVisibility(View.GONE);
        messageViewHolder.tvMedia_size.setVisibility(View.GONE);
        messageViewHolder.tvAttachedFile.setVisibility(View.GONE);

        // A null or empty message leaves the row with no text and no thumbnail.
        if (!TextUtils.isEmpty(message.getMessage())) {
            String message_txt = message.getMessage();
            messageViewHolder.tvMessage.setVisibility(View.VISIBLE);

            // HTML with an image shows only the text before the first "<img" with its tags
            // stripped, plus a thumbnail of the first image URL found.
            if (message_txt.contains("<img")) {

                String[] message_parts = message_txt.split("<img");
                String text = "";
                // For "Look here<img ..." the first part is "Look here" and is shown; when that
                // part already contains src=" the text is left empty.
                if (!message_parts[0].contains("src=\"")) {
                    text = CommonUtils.removeHTMLTags(message_parts[0]);
                }
                messageViewHolder.tvMessage.setText(text);
                // The whole message is parsed for image tags, but only the first URL is used.
                ArrayList<String> urls = CommonUtils.parseImageTag(message_txt);

                if (urls.size() > 0) {
                    final String imageUrl = urls.get(0);
                    if (imageUrl != null) {
                        messageViewHolder.media_thumb_container.setVisibility(View.VISIBLE);
                        messageViewHolder.ivMediaThumb.setVisibility(View.VISIBLE);

                        // replace swaps every occurrence of "http:" in the URL for "https:", not
                        // only the scheme.
                        final String fUrl = imageUrl.replace("http:", "https:");
                        messageViewHolder.ivMediaThumb.setImageUrl(fUrl, QuavodorApplication.getInstance().getImageLoader());
                        // The listener sits on the container and captures the rewritten URL, so
                        // the viewer opens the same address the thumbnail loaded.
                        messageViewHolder.media_thumb_container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showFullScreenImage(fUrl);
                            }
                        });
                    }
                }
            } else {
                messageViewHolder.tvMessage.setText(message.getMessage());
            }
        }

    }

    /**
     * Passes a one-item list under "imageUrls" with "position" 0, so the viewer starts on that
     * single image.
     */
    private void showFullScreenImage(String mUrl) {
        Bundle mBundle = new Bundle();
        ArrayList<String> images = new ArrayList<>();
        images.add(mUrl);
        mBundle.putStringArrayList("imageUrls", images);
        mBundle.putInt("position", 0);
        ((BaseActivity) context).openActivity(ImageViewerActivity.class, mBundle);
    }

    /**
     * Outgoing rows go right with a 96 px left margin, incoming rows go left with a 96 px right
     * margin; avatar and name are hidden either way. The bubble drawable depends on whether the
     * previous message has the same direction.
     */
    private void setChatItemAlignment(Message message, ChatMessageViewHolder messageViewHolder, int position) {

        if (message.isTypeOutbox()) {
            messageViewHolder.ivUserImage.setVisibility(View.GONE);
            messageViewHolder.tvName.setVisibility(View.GONE);
            // Outgoing: the plain balloon is used only when the previous message was incoming; a
            // run of outgoing messages and the first row get the "_ext" variant.
            if (position != 0) {
                if (messageList.get(position - 1).isTypeOutbox() != message.isTypeOutbox()) {
                    messageViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_outgoing_normal);
                } else {
                    messageViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_outgoing_normal_ext);
                }
            } else {
                messageViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_outgoing_normal_ext);
            }

            LinearLayout.LayoutParams llParameter = (LinearLayout.LayoutParams) messageViewHolder.llChatItem.getLayoutParams();
            // setMargins takes pixels, so these margins do not scale with screen density.
            llParameter.setMargins(96, 0, 8, 0);

            messageViewHolder.llChatItemContainer.setGravity(Gravity.RIGHT);

        } else {
            messageViewHolder.ivUserImage.setVisibility(View.GONE);
            // Incoming: the "_ext" balloon is used after another incoming message; the first row
            // and a row after an outgoing message get the plain balloon, unlike the outgoing case
            // at position 0.
            if (position != 0) {
                if (messageList.get(position - 1).isTypeOutbox() == message.isTypeOutbox()) {
                    messageViewHolder.tvName.setVisibility(View.GONE);
                    messageViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_incoming_normal_ext);
                } else {
                    messageViewHolder.tvName.setVisibility(View.GONE);
                    messageViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_incoming_normal);
                }
            } else {
                messageViewHolder.tvName.setVisibility(View.GONE);
                messageViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_incoming_normal);
            }

            LinearLayout.LayoutParams llParameter = (LinearLayout.LayoutParams) messageViewHolder.llChatItem.getLayoutParams();
            llParameter.setMargins(8, 0, 96, 0);
            messageViewHolder.llChatItemContainer.setGravity(Gravity.LEFT);

        }
    }

    /**
     * Only the timestamp is shown; the delivery tick is hidden for every message.
     */
    public void showDeliveryStatus(Message message, ChatMessageViewHolder messageViewHolder) {

        messageViewHolder.tvTime.setText(DateUtils.getFormattedDate(message.getCreatedAtTime()));
        // setTextSize with a bare float uses scaled pixels, so this is 12 sp.
        messageViewHolder.tvTime.setTextSize(12f);

        messageViewHolder.ivTickMark.setVisibility(View.GONE);
    }


    /**
     * Looks up each child view once per inflated row so binding only sets properties on the stored
     * references.
     */
    public static class ChatMessageViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout llChatItem;
        public LinearLayout llChatItemContainer;
        public LinearLayout chatContainer;
        public ImageView ivUserImage;
        public TextView tvDate;
        public FrameLayout flDateWrapper;
        public TextView tvName;
        public TextView tvMessage;
        public TextView tvTime;
        public ImageView ivTickMark;
        public NetworkImageView ivMediaThumb;
        public TextView tvMedia_size;
        public ProgressBar media_progress;
        public RelativeLayout media_thumb_container;
        public TextView tvAttachedFile;

        public ChatMessageViewHolder(View view) {
            super(view);

            llChatItem = view.findViewById(R.id.llChatItem);
            llChatItemContainer = view.findViewById(R.id.llChatItemContainer);
            chatContainer = view.findViewById(R.id.chat_Container);
            ivUserImage = view.findViewById(R.id.ivUserImage);
            tvDate = view.findViewById(R.id.tvDate);
            flDateWrapper = view.findViewById(R.id.flDateWrapper);
            tvName = view.findViewById(R.id.textViewName);
            tvMessage = view.findViewById(R.id.textViewMessage);
            tvTime = view.findViewById(R.id.textViewTime);
            ivTickMark = view.findViewById(R.id.ivDeliveryStatus);
            ivMediaThumb = view.findViewById(R.id.ivMediaThumb);
            tvMedia_size = view.findViewById(R.id.tvMedia_size);
            media_progress = view.findViewById(R.id.media_progress);
            media_thumb_container = view.findViewById(R.id.media_thumb_container);
            tvAttachedFile = view.findViewById(R.id.tvAttachedFile);
        }
    }

    /**
     * Appends to the list shared with the caller and does not notify the adapter.
     */
    public void setList(List<Message> mList) {
        messageList.addAll(mList);
    }

    /**
     * Positions outside the list throw IndexOutOfBoundsException from the list.
     */
    private Message getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

}
