/*
 * Renders a chat conversation in a RecyclerView, picking a row layout for each kind of message and
 * filling in text, time, delivery ticks, balloon side and attachment previews. getItemViewType
 * classifies each message, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills only date rows and incoming or outgoing messages. Tapping an attachment first goes through
 * the storage permission listener. It then either opens the downloaded file or downloads it with
 * progress shown in the row, and the updated message replaces the old one in the list. The list
 * passed in is used directly, and setList and refreshMessage change it in place.
 */
package com.quavodor.modules.doc.controller.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.applozic.mobicomkit.api.attachment.AttachmentManager;
import com.applozic.mobicomkit.api.attachment.FileMeta;
import com.applozic.mobicomkit.api.conversation.ApplozicConversation;
import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicomkit.exception.ApplozicException;
import com.applozic.mobicomkit.listners.MediaDownloadProgressHandler;
import com.applozic.mobicommons.commons.core.utils.DateUtils;
import com.applozic.mobicommons.commons.core.utils.Utils;
import com.applozic.mobicommons.file.FileUtils;
import com.applozic.mobicommons.json.GsonUtils;
import com.applozic.mobicommons.people.contact.Contact;
import com.bumptech.glide.Glide;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.doc.controller.activities.FullScreenImageActivity;
import com.quavodor.modules.doc.model.CHAT_VIEW_TYPE;
import com.quavodor.modules.doc.model.MNStoragePermission;
import com.quavodor.modules.doc.model.MNStoragePermissionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChattingAdapter extends RecyclerView.Adapter {
    /**
     * Holds the caller's list itself once the constructor runs, so the adapter and its caller
     * share one list; positions here are RecyclerView positions.
     */
    private List<Message> messageList = new ArrayList<>();
    private Context context;
    private AppContactService appContactService;
    private MNStoragePermissionListener mnStoragePermissionListener;

    public ChattingAdapter(Context context, List<Message> messageList, MNStoragePermissionListener mnStoragePermissionListener) {
        this.context = context;
        this.messageList = messageList;
        // Looks up sender contacts so the first message in a run of incoming messages can show the
        // sender's display name.
        this.appContactService = new AppContactService(context);
        this.mnStoragePermissionListener = mnStoragePermissionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater service is unavailable, no holder is created and null is returned to the
        // RecyclerView.
        if (inflater == null) {
            return null;
        }
        View v = null;
        // Incoming and outgoing messages share one layout, and setChatItemAlignment later places
        // each on its side. Custom, channel custom and call rows get a bare holder with no bound
        // views.
        switch (viewType) {
            case CHAT_VIEW_TYPE.INCOMING: {
                v = inflater.inflate(R.layout.doubt_chat_message_view, parent, false);
                return new ChatMessageViewHolder(v);
            }
            case CHAT_VIEW_TYPE.OUTGOING: {
                v = inflater.inflate(R.layout.doubt_chat_message_view, parent, false);
                return new ChatMessageViewHolder(v);
            }
            case CHAT_VIEW_TYPE.DATE: {
                v = inflater.inflate(R.layout.doubt_date_layout, parent, false);
                return new DateViewHolder(v);
            }
            case CHAT_VIEW_TYPE.CUSTOM_MESSAGE: {
                v = inflater.inflate(R.layout.doubt_custom_message_layout, parent, false);
                return new MyViewHolder(v);
            }
            case CHAT_VIEW_TYPE.CHANNEL_CUSTOM_MESSAGE: {
                v = inflater.inflate(R.layout.doubt_channel_custom_message_layout, parent, false);
                return new MyViewHolder(v);
            }
            case CHAT_VIEW_TYPE.CALL: {
                v = inflater.inflate(R.layout.doubt_call_layout, parent, false);
                return new MyViewHolder(v);
            }
            // Any view type not listed falls back to the normal chat message layout.
            default: {
                v = inflater.inflate(R.layout.doubt_chat_message_view, parent, false);
                return new ChatMessageViewHolder(v);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only date rows and incoming or outgoing messages are bound. Custom, channel custom and
        // call rows keep whatever their layout shows, because no case handles them.
        switch (getItemViewType(position)) {
            case CHAT_VIEW_TYPE.INCOMING:
            case CHAT_VIEW_TYPE.OUTGOING: {
                renderChatMessageInView(holder, position);
                break;
            }
            case CHAT_VIEW_TYPE.DATE: {
                renderDateView(holder, position);
                break;
            }
        }
    }

    private void renderDateView(RecyclerView.ViewHolder holder, int position) {
        Message smListItem = getItem(position);
        DateViewHolder dateViewHolder = (DateViewHolder) holder;
        // The pattern gives the full weekday name, abbreviated month, two-digit day and four-digit
        // year, in the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy");
        Date date = new Date(smListItem.getCreatedAtTime());
        // A date on the current day is shown as "Today" instead of the formatted date.
        if (DateUtils.isSameDay(smListItem.getCreatedAtTime())) {
            dateViewHolder.tvDate.setText("Today");
        } else {
            dateViewHolder.tvDate.setText(simpleDateFormat.format(date));
        }

    }

    private void renderChatMessageInView(RecyclerView.ViewHolder holder, int position) {
        final Message smListItem = getItem(position);
        final ChatMessageViewHolder messageViewHolder = (ChatMessageViewHolder) holder;
        // The message text is hidden first so a recycled holder does not keep text from another
        // message when this one has none.
        messageViewHolder.tvMessage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(smListItem.getMessage())) {
            messageViewHolder.tvMessage.setVisibility(View.VISIBLE);
            messageViewHolder.tvMessage.setText(smListItem.getMessage());
        }
        // Time and ticks, then side and balloon, then attachment views; each step sets its own
        // views fully, so recycled holders are overwritten in every case.
        showDeliveryStatus(smListItem, messageViewHolder);
        setChatItemAlignment(smListItem, messageViewHolder, position);
        processAttachment(smListItem, messageViewHolder);
    }

    public static class ChatMessageViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivUserImage, ivTickMark, ivMediaThumb;
        public TextView tvName, tvTime, tvDate, tvMessage, tvMedia_size, tvAttachedFile;
        public LinearLayout llChatItem, llChatItemContainer, chatContainer;
        public RelativeLayout media_thumb_container;
        public ProgressBar media_progress;
        public FrameLayout flDateWrapper;

        public ChatMessageViewHolder(View itemView) {
            super(itemView);

            llChatItem = (LinearLayout) itemView.findViewById(R.id.llChatItem);
            llChatItemContainer = (LinearLayout) itemView.findViewById(R.id.llChatItemContainer);
            chatContainer = (LinearLayout) itemView.findViewById(R.id.chat_Container);
            ivUserImage = (ImageView) itemView.findViewById(R.id.ivUserImage);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            flDateWrapper = (FrameLayout) itemView.findViewById(R.id.flDateWrapper);
            tvName = (TextView) itemView.findViewById(R.id.textViewName);
            tvMessage = (TextView) itemView.findViewById(R.id.textViewMessage);
            tvTime = (TextView) itemView.findViewById(R.id.textViewTime);
            ivTickMark = (ImageView) itemView.findViewById(R.id.ivDeliveryStatus);

            ivMediaThumb = (ImageView) itemView.findViewById(R.id.ivMediaThumb);
            tvMedia_size = (TextView) itemView.findViewById(R.id.tvMedia_size);
            media_progress = (ProgressBar) itemView.findViewById(R.id.media_progress);
            media_thumb_container = (RelativeLayout) itemView.findViewById(R.id.media_thumb_container);
            tvAttachedFile = (TextView) itemView.findViewById(R.id.tvAttachedFile);
        }

    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;

        public DateViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
        }
    }

    /**
     * Decides what the attachment area shows. A downloaded file shows a local image or a file
     * name. An upload or download still in progress hides the size. Otherwise, with server file
     * metadata, it shows the size and a remote thumbnail or a file name.
     */
    private void processAttachment(final Message smListItem, final ChatMessageViewHolder messageViewHolder) {
        if (smListItem.hasAttachment()) {
            FileMeta fileMeta = smListItem.getFileMetas();
            // All child views are reset to hidden before the branches below, because a recycled
            // holder may still show another message's attachment.
            messageViewHolder.media_thumb_container.setVisibility(View.VISIBLE);
            messageViewHolder.ivMediaThumb.setVisibility(View.GONE);
            messageViewHolder.media_progress.setVisibility(View.GONE);
            messageViewHolder.tvMedia_size.setVisibility(View.GONE);
            messageViewHolder.tvAttachedFile.setVisibility(View.GONE);

            // Only own messages that were not canceled show the spinner, and only while their
            // upload is running.
            if (smListItem.isTypeOutbox() && !smListItem.isCanceled()) {
                messageViewHolder.media_progress.setVisibility(smListItem.isAttachmentUploadInProgress() ? View.VISIBLE : View.GONE);
            }

            if (smListItem.isAttachmentDownloaded()) {
                // Each image path is loaded into the same thumbnail view, and each non-image path
                // shows its name in the file text view.
                for (String filePath : smListItem.getFilePaths()) {
                    String fileMimeType = FileUtils.getMimeType(filePath);
                    if (fileMimeType != null && fileMimeType.startsWith("image")) {
                        messageViewHolder.ivMediaThumb.setVisibility(View.VISIBLE);
                        messageViewHolder.ivMediaThumb.setImageDrawable(null);
                        Uri attachedFileUri = Uri.fromFile(new File(filePath));
                        Glide.with(context).load(attachedFileUri).into(messageViewHolder.ivMediaThumb);
                    } else {
                        showAttachmentIconAndText(messageViewHolder.tvAttachedFile, smListItem, fileMimeType);
                    }
                }
            } else if (smListItem.isAttachmentUploadInProgress()) {
                // An upload in progress hides the size; progress is shown by the spinner set
                // above.
                messageViewHolder.tvMedia_size.setVisibility(View.GONE);
            } else if (AttachmentManager.isAttachmentInProgress(smListItem.getKeyString())) {
                // A download already running for this message key also hides the size, so the size
                // is not offered for tapping again.
                messageViewHolder.tvMedia_size.setVisibility(View.GONE);
            } else if (fileMeta != null) {
                // Not downloaded and nothing running: the readable size is shown, and tapping it
                // starts a download through initImageClicks.
                messageViewHolder.tvMedia_size.setVisibility(View.VISIBLE);
                messageViewHolder.tvMedia_size.setText(fileMeta.getSizeInReadableFormat());
                String fileMimeType = FileUtils.getMimeType(fileMeta.getName());
                // Image and video attachments show the server thumbnail when one exists; other
                // content types show the file name instead.
                if (fileMeta.getContentType().contains("image") || fileMeta.getContentType().contains("video")) {
                    if(fileMeta.getThumbnailUrl() != null) {
                        messageViewHolder.ivMediaThumb.setVisibility(View.VISIBLE);
                        Glide.with(context).load(fileMeta.getThumbnailUrl()).into(messageViewHolder.ivMediaThumb);
                    }
                } else {
                    showAttachmentIconAndText(messageViewHolder.tvAttachedFile, smListItem, fileMimeType);
                }
            }

            // Click handlers are attached for every message with an attachment, whichever branch
            // ran above.
            initImageClicks(smListItem, messageViewHolder);
        } else {
            // Messages without attachments hide the whole attachment area.
            messageViewHolder.media_thumb_container.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the attachment's file name and, when tapped, opens the downloaded file in another app.
     * Taps before the download has finished do nothing.
     */
    private void showAttachmentIconAndText(TextView tvAttachedFile, final Message smListItem, final String fileMimeType) {
        String fileName = "";
        // With no server metadata, the name is the part of the first local path after its last
        // slash; for "/storage/docs/report.pdf" lastIndexOf gives the slash before "report.pdf",
        // so that is shown. A path with no slash gives -1 + 1 = 0 and the whole path is shown.
        if (smListItem.getFileMetas() == null && smListItem.getFilePaths() != null) {
            fileName = smListItem.getFilePaths().get(0).substring(smListItem.getFilePaths().get(0).lastIndexOf("/") + 1);
        } else if (smListItem.getFileMetas() != null) {
            fileName = smListItem.getFileMetas().getName();
        }

        tvAttachedFile.setText(fileName);
        tvAttachedFile.setVisibility(View.VISIBLE);
        tvAttachedFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (smListItem.isAttachmentDownloaded()) {
                        Intent openAttachedFileIntent = new Intent();
                        openAttachedFileIntent.setAction(android.content.Intent.ACTION_VIEW);
                        Uri attachedFileUri;
                        // On Nougat and later the file is shared through a FileProvider content
                        // URI, whose authority is the manifest value for "com.package.name"
                        // followed by ".provider"; older versions use a plain file URI.
                        if (Utils.hasNougat()) {
                            attachedFileUri = FileProvider.getUriForFile(context, Utils.getMetaDataValue(context, "com.package.name") + ".provider", new File(smListItem.getFilePaths().get(0)));
                        } else {
                            attachedFileUri = Uri.fromFile(new File(smListItem.getFilePaths().get(0)));
                        }
                        // Lets the receiving app read the content URI for the duration of the
                        // intent.
                        openAttachedFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        openAttachedFileIntent.setDataAndType(attachedFileUri, fileMimeType);

                        // Starting the intent only after it resolves avoids an exception when no
                        // installed app handles the MIME type; a toast is shown instead.
                        if (openAttachedFileIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(openAttachedFileIntent);
                        } else {
                            Toast.makeText(context, "No application found to open this file", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * One listener is shared by the thumbnail and the size text, so tapping either opens or
     * downloads the attachment.
     */
    private void initImageClicks(final Message smListItem, final ChatMessageViewHolder messageViewHolder) {
        View.OnClickListener imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TEXT_URL messages are ignored on tap.
                if (smListItem.getContentType() == Message.ContentType.TEXT_URL.getValue()) {
                    return;
                } else if (mnStoragePermissionListener.isStoragePermissionGranted()) {
                    handleAttachmentClicks(smListItem, messageViewHolder);
                } else {
                    mnStoragePermissionListener.checkStoragePermission(new MNStoragePermission() {
                        @Override
                        public void onAction(boolean result) {
                            if (result)
                                handleAttachmentClicks(smListItem, messageViewHolder);
                        }
                    });
                }
            }
        };

        messageViewHolder.ivMediaThumb.setOnClickListener(imageClickListener);
        messageViewHolder.tvMedia_size.setOnClickListener(imageClickListener);
    }

    /**
     * A downloaded attachment opens full screen; otherwise it is downloaded, with the row's
     * spinner and size text showing the state. The holder is captured by the callbacks, so a view
     * recycled during the download is updated for whichever message it then shows.
     */
    private void handleAttachmentClicks(Message smListItem, final ChatMessageViewHolder messageViewHolder) {
        if (smListItem.isAttachmentDownloaded()) {
            showFullScreenImage(smListItem);
        } else {
            ApplozicConversation.downloadMessage(context, smListItem, new MediaDownloadProgressHandler() {
                @Override
                public void onDownloadStarted() {
                    // The spinner is indeterminate until the first progress report arrives.
                    messageViewHolder.media_progress.setVisibility(View.VISIBLE);
                    messageViewHolder.media_progress.setIndeterminate(true);
                    messageViewHolder.tvMedia_size.setVisibility(View.GONE);
                }

                @Override
                public void onProgressUpdate(int percentage, ApplozicException e) {
                    // Progress reports that carry an exception are ignored and leave the bar as it
                    // was.
                    if (e == null) {
                        messageViewHolder.media_progress.setIndeterminate(false);
                        messageViewHolder.media_progress.setMax(100);
                        messageViewHolder.media_progress.setProgress(percentage);
                    }
                }

                @Override
                public void onCompleted(Message message, ApplozicException e) {
                    // Both views are hidden first; the size comes back only on failure so the user
                    // can tap it to try again.
                    messageViewHolder.media_progress.setVisibility(View.GONE);
                    messageViewHolder.tvMedia_size.setVisibility(View.GONE);
                    // A successful download replaces the message in the list so the row rebinds
                    // with the local file. On failure the error message is shown as a long toast,
                    // which assumes the context is a BaseActivity.
                    if (e == null && message != null) {
                        refreshMessage(message);
                    } else {
                        messageViewHolder.tvMedia_size.setVisibility(View.VISIBLE);
                        if (e != null) {
                            ((BaseActivity) context).showLongToast(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Finds the message with Message.equals. A match is replaced in place and only that row is
     * refreshed; for example, a match at index 4 is removed, the new message is inserted at 4, and
     * item 4 is notified. With no match the message is appended and the whole list is refreshed.
     */
    private void refreshMessage(Message message) {
        int index = messageList.indexOf(message);
        if (index != -1) {
            messageList.remove(index);
            messageList.add(index, message);
            notifyItemChanged(index);
        } else {
            messageList.add(message);
            notifyDataSetChanged();
        }
    }

    /**
     * Opens only when the first local file has an image MIME type; other types do nothing here.
     * Errors, such as having no file paths, are caught and printed.
     */
    private void showFullScreenImage(Message smListItem) {
        try {
            String fileMimeType = FileUtils.getMimeType(smListItem.getFilePaths().get(0));
            if (fileMimeType != null && fileMimeType.startsWith("image")) {
                Intent intent = new Intent(context, FullScreenImageActivity.class);
                // The message goes to the viewer as JSON under the "message_json" extra; the
                // context must be a BaseActivity for openActivity.
                intent.putExtra("message_json", GsonUtils.getJsonFromObject(smListItem, Message.class));
                ((BaseActivity) context).openActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts own messages on the right and others on the left, with balloon shapes that depend on
     * whether the message before it came from the same side. The sender image and name views end
     * up hidden in every case.
     */
    private void setChatItemAlignment(Message smListItem, ChatMessageViewHolder messageViewHolder, int position) {
        if (smListItem.isTypeOutbox()) {
            messageViewHolder.ivUserImage.setVisibility(View.GONE);
            messageViewHolder.tvName.setVisibility(View.GONE);

            // For own messages, the first item or one following another own message gets the
            // extended balloon, and one following an incoming message gets the normal balloon. For
            // example, in [incoming, outgoing, outgoing], position 1 gets normal and position 2
            // gets extended.
            if (position == 0 || messageList.get(position - 1).isTypeOutbox() == smListItem.isTypeOutbox()) {
                messageViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_outgoing_normal_ext);
            } else {
                messageViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_outgoing_normal);
            }

            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) messageViewHolder.llChatItem.getLayoutParams();
            // setMargins takes pixels: 96 on the left and 8 on the right keep own balloons away
            // from the left edge.
            lParams.setMargins(96, 0, 8, 0);
            messageViewHolder.llChatItemContainer.setGravity(Gravity.RIGHT);

        } else {
            messageViewHolder.ivUserImage.setVisibility(View.GONE);

            // For incoming messages the test is reversed: the first item or one following an own
            // message gets the normal balloon, and the sender's name is put into the name view. A
            // message following another incoming message gets the extended balloon.
            if (position == 0 || messageList.get(position - 1).isTypeOutbox() != smListItem.isTypeOutbox()) {
                messageViewHolder.tvName.setVisibility(View.GONE);
                String name = "";

                // Contacts are looked up by the message's contact ids; the display name is read
                // from the result without a null check.
                Contact contact = appContactService.getContactById(smListItem.getContactIds());
                messageViewHolder.tvName.setText(name + contact.getDisplayName());
                messageViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_incoming_normal);
            } else {
                messageViewHolder.tvName.setVisibility(View.GONE);
                messageViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_incoming_normal_ext);
            }
            // Mirror of the outgoing margins: 8 pixels on the left and 96 on the right.
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) messageViewHolder.llChatItem.getLayoutParams();
            lParams.setMargins(8, 0, 96, 0);
            messageViewHolder.llChatItemContainer.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Sets the time text on every message. Only own messages show a tick icon, which reflects how
     * far delivery has got.
     */
    public void showDeliveryStatus(Message smListItem, ChatMessageViewHolder messageViewHolder) {
        messageViewHolder.tvTime.setText(DateUtils.getFormattedDate(smListItem.getCreatedAtTime()));
        messageViewHolder.tvTime.setTextSize(12f);
        if (smListItem.isTypeOutbox()) {
            messageViewHolder.ivTickMark.setVisibility(View.VISIBLE);
            // Checks run from the furthest state down: read, then delivered, then only sent; a
            // message not yet on the server shows pending.
            if (smListItem.isSentToServer()) {
                if (smListItem.isDeliveredAndRead()) {
                    messageViewHolder.ivTickMark.setImageResource(R.drawable.ic_message_read_24dp);
                } else if (smListItem.getDelivered()) {
                    messageViewHolder.ivTickMark.setImageResource(R.drawable.ic_message_delivered_24dp);
                } else {
                    messageViewHolder.ivTickMark.setImageResource(R.drawable.ic_message_sent_24dp);
                }
            } else {
                messageViewHolder.ivTickMark.setImageResource(R.drawable.ic_message_pending_24dp);
            }
        } else {
            messageViewHolder.ivTickMark.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to the shared list without notifying the RecyclerView; the caller must notify for
     * the new rows to appear.
     */
    public void setList(List<Message> mList) {
        this.messageList.addAll(mList);
    }

    /**
     * Throws for a position outside the list, so positions must come from the RecyclerView's
     * current item count.
     */
    private Message getItem(int position) {
        return this.messageList.get(position);
    }

    @Override
    public int getItemCount() {
        return this.messageList.size();
    }

    /**
     * The order of checks decides the type when a message matches several, so a custom or call
     * message that is also outgoing is not laid out as a chat bubble.
     */
    @Override
    public int getItemViewType(int position) {
        Message smListItem = getItem(position);

        // A null entry is treated as an incoming message.
        if (smListItem != null) {
            if (smListItem.isTempDateType()) {
                return CHAT_VIEW_TYPE.DATE;
            } else if (smListItem.isCustom()) {
                return CHAT_VIEW_TYPE.CUSTOM_MESSAGE;
            } else if (smListItem.isChannelCustomMessage()) {
                return CHAT_VIEW_TYPE.CHANNEL_CUSTOM_MESSAGE;
            } else if (smListItem.isVideoCallMessage()) {
                return CHAT_VIEW_TYPE.CALL;
            } else if (smListItem.isTypeOutbox()) {
                return CHAT_VIEW_TYPE.OUTGOING;
            } else {
                return CHAT_VIEW_TYPE.INCOMING;
            }
        } else
            return CHAT_VIEW_TYPE.INCOMING;
    }

    /**
     * Bare holder for custom, channel custom and call rows; it binds no views, so those rows show
     * their layout unchanged.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);

        }

    }
}
