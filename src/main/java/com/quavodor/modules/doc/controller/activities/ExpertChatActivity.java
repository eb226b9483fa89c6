/*
 * Runs a chat screen between a student and an expert for one question, built on the Applozic
 * messaging SDK. onCreate works out the expert's user id and the question's channel from intent
 * extras, a notification payload or server replies handled in onAPIResponse. Only once those are
 * known does doUserIdRelatedInitialization set up the message list, load history and subscribe to
 * typing. Outgoing text and attachments go both to the SDK and, through DocManager, to the app's
 * backend. SDK callbacks drop messages tagged with another question's questionId and keep mList
 * and its adapter in step. The toolbar countdown, the back-press dialog and end-of-chat broadcasts
 * all lead to endChat or openRateScreen, which close the session and open the rating screen.
 */
package com.quavodor.modules.doc.controller.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.account.user.UserLogoutTask;
import com.applozic.mobicomkit.api.attachment.FileClientService;
import com.applozic.mobicomkit.api.conversation.ApplozicConversation;
import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.api.conversation.MessageBuilder;
import com.applozic.mobicomkit.broadcast.BroadcastService;
import com.applozic.mobicomkit.broadcast.ConnectivityReceiver;
import com.applozic.mobicomkit.channel.service.ChannelService;
import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicomkit.exception.ApplozicException;
import com.applozic.mobicomkit.listners.AlLoginHandler;
import com.applozic.mobicomkit.listners.AlPushNotificationHandler;
import com.applozic.mobicomkit.listners.ApplozicUIListener;
import com.applozic.mobicomkit.listners.MediaUploadProgressHandler;
import com.applozic.mobicomkit.listners.MessageListHandler;
import com.applozic.mobicommons.commons.core.utils.Utils;
import com.applozic.mobicommons.file.FileUtils;
import com.applozic.mobicommons.json.GsonUtils;
import com.applozic.mobicommons.people.channel.Channel;
import com.applozic.mobicommons.people.contact.Contact;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageViewerActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.BitmapUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.ImageCompresssion;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.ana.controller.fragments.QuestionBottomSheetFragment;
import com.quavodor.modules.ana.model.data.AnAConfigData;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.modules.doc.controller.EndChatListener;
import com.quavodor.modules.doc.controller.FinishOldChatActivityListener;
import com.quavodor.modules.doc.controller.RetryCountDownTimer;
import com.quavodor.modules.doc.controller.adapters.AttachmentAdapter;
import com.quavodor.modules.doc.controller.adapters.ChattingAdapter;
import com.quavodor.modules.doc.model.AttachmentAsyncTask;
import com.quavodor.modules.doc.model.MNStoragePermission;
import com.quavodor.modules.doc.model.MNStoragePermissionListener;
import com.quavodor.modules.doc.model.data.AttachmentOption;
import com.quavodor.modules.doc.model.data.RateExpertTableData;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.manager.GetChannelTask;
import com.quavodor.modules.doc.model.parser.DocParser;
import com.quavodor.modules.doc.utils.DocUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertChatActivity extends BaseActivity implements DialogInterface.OnClickListener, OnAPIResponseListener, ApplozicUIListener, AttachmentAdapter.AttachmentListener, BaseActivity.PermissionListener, MNStoragePermissionListener, EndChatListener, RetryCountDownTimer.OnFinishCallBack, FinishOldChatActivityListener, GetChannelTask.GetChannelTaskListener {

    /**
     * Request code for the file chooser. It is matched in onActivityResult next to
     * Crop.REQUEST_PICK, so it must not collide with that code.
     */
    public static final int REQUEST_CODE_ATTACH_A_FILE = 2;
    /**
     * Request code shared by the camera intent and the camera permission request. Both
     * onActivityResult and permissionGranted switch on it.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 1;
    /**
     * Filled from the last key of the "Answer" object in the expert-id response. It is passed on
     * to the rating screen and the locally stored rate row.
     */
    String answerId;
    Menu menu;
    private Toolbar toolbar;
    private EditText messageEditText;
    private LinearLayout messageEditTextHolder;
    private RecyclerView chatRecyclerView, attachmentOptionRecyclerView;
    private RelativeLayout tvAttachedFileNameHolder;
    private TextView tvAttachedFileName,tvRetry;
    private ImageView cancel_attachment;
    private TextView tv_question;
    private NetworkImageView iv_question;
    private RelativeLayout que_image_container;
    private ImageView btnSendChat;
    private Button btnRetry;
    private ImageButton ivbAttach;
    private RecyclerView.LayoutManager mLayoutManager;
    private ChattingAdapter chattingAdapter;
    private AppContactService appContactService;
    private ChannelService channelService;
    private InputMethodManager inputMethodManager;
    /**
     * Backing list for chattingAdapter. Every add, replace or status change here must be followed
     * by a notify call on the adapter, so that the RecyclerView stays consistent.
     */
    private List<Message> mList = new ArrayList<>();
    private Contact contact;
    private Channel channel;
    /**
     * Replaced on every text change, so at most one pending stop-typing task exists at a time.
     */
    private Timer stopTypingTimer = new Timer();
    /**
     * Quiet period in milliseconds after the last edit before a "not typing" signal is sent.
     */
    private final long STOP_TYPING_DELAY = 2000;
    private final int ATTACHMENT_OPTIONS_COLUMNS = 3;
    private ConnectivityReceiver internetReceiver;
    private NConnectivityReceiver saveChatInternetReceiver;
    private String profileImageUrl;
    /**
     * Key of the resolved channel. Group sends and group history and read calls use it, so it must
     * be set before those run.
     */
    private Integer channelKey;
    /**
     * Creation time of the first message in the last loaded page. It is passed back to the SDK as
     * the paging anchor on the next history load.
     */
    private Long lastMessageCreatedAtTime;
    private List<AttachmentOption> attachmentOptions = new ArrayList<>();
    /**
     * Limit in megabytes. handleChosenFiles turns it into bytes: 30 * 1024 * 1024 = 31457280.
     */
    private int maxAttachmentSizeAllowed = 30;
    private boolean enableImageCompression = true;
    /**
     * Remaining session time in milliseconds once it reaches startSessionTimeTimer. Server values
     * arrive in seconds and are multiplied by 1000 first.
     */
    private long timeLeft = 0;
    /**
     * True when the screen was opened with a questionId or from a notification that carries a
     * group id. It decides between channel-based and contact-based SDK calls.
     */
    boolean isGroupChat = false;
    /**
     * Set once openRateScreen runs. After that, back press goes straight to rating instead of
     * showing the exit dialog.
     */
    private boolean endChat;
    LinearLayout llFooter;
    /**
     * Camera output file for the current capture. It falls back to the static capturedMediaFile
     * when this instance was recreated.
     */
    File mediaFile;
    /**
     * Path of the pending attachment. A non-empty value makes the next send an attachment message.
     * It is cleared after each send or cancel.
     */
    String filePath;
    private String questionId;
    private String userId;
    private CountDownTimer countDownTimer;
    private RelativeLayout rlRetry;
    private RetryCountDownTimer retryCountDownTimer;
    AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;
    /**
     * Timestamp sent with the finish-old-screens broadcast. onFinishThisActivity compares against
     * it so that this instance can tell its own broadcast apart from others.
     */
    private long createdTimeStamp;
    /**
     * Posts to the main thread, so the delayed currentUserId assignment runs on the UI thread.
     * onStop removes any pending post.
     */
    private final Handler currentUserIdHandler = new Handler(Looper.getMainLooper());


    /**
     * Setup order matters. The views come first because the timer start below reads the toolbar
     * menu, and doUserIdRelatedInitialization needs a non-null userId. With no userId and no
     * questionId in the extras, the intent is read as a notification payload; handleNotification
     * may fill userId from a contact or channel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);
        appContactService = new AppContactService(this);
        channelService = ChannelService.getInstance(this);
        Applozic.getInstance(this).registerUIListener(this);
        registerReceiverForNotification();
        initView();
        setUpToolbar();
        userId = getIntent().getStringExtra("userId");
        // A questionId extra alone marks the chat as a group (channel) chat; a bare userId means
        // one-to-one.
        isGroupChat = getIntent().getStringExtra("questionId") != null;
        questionId = getIntent().getStringExtra("questionId");

        if(TextUtils.isEmpty(userId) && TextUtils.isEmpty(questionId)){
            getIntent().putExtra("isDeepLinkBundle",true);
            handleNotification(getIntent());
        }
        // chatEndTime is in minutes. With 15, the end time is current + 15 * 60 * 1000 = current +
        // 900000 ms, so timeLeft becomes 900000. A value of 0 or less starts no timer here.
        int maxChatTime = getIntent().getIntExtra("chatEndTime",0);

        long currentTimeInMs = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        long chatEndTimeTimeInMs = currentTimeInMs + (long) maxChatTime * 60 * 1000 ;
        if(chatEndTimeTimeInMs>currentTimeInMs) {
            timeLeft =  chatEndTimeTimeInMs - currentTimeInMs;
            startSessionTimeTimer();
        }
        // Without an expert id, the expert is looked up by question first, and initialization
        // continues in onAPIResponse. Otherwise, when no chat time was given, the remaining time
        // is fetched from the server, and initialization runs at once.
        if(TextUtils.isEmpty(userId) && !TextUtils.isEmpty(questionId)){
            getExpertUserId();
        }else{
            if(maxChatTime==0){
                getLeftTime();
            }
            doUserIdRelatedInitialization();
        }
        // A second connectivity receiver of a local inner type, separate from the SDK's
        // ConnectivityReceiver registered later. onDestroy unregisters both.
        saveChatInternetReceiver = new NConnectivityReceiver();
        registerReceiver(saveChatInternetReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Loads the question text and images shown at the top of the screen. The reply is handled
        // under ASKANSWER_QUESTION_THREAD_TAG.
        if (questionId != null) {
            getQuestionAnswerApiResponse(questionId);
        }
    }

    /**
     * Sends an explicit broadcast to AppNotificationBridgeBroadcastReceiver, guarded by a
     * permission, with this instance's creation timestamp. Receivers holding a different timestamp
     * finish through onFinishThisActivity.
     */
    private void finishOldChatScreens() {
        Intent intent = new Intent("study.aakash.digital.ACTION_FINISH_OLD_CHAT_SCREENS");
        intent.setClass(this, AppNotificationBridgeBroadcastReceiver.class);
        createdTimeStamp = System.currentTimeMillis();
        intent.putExtra("createdTimeStamp", createdTimeStamp);
        sendBroadcast(intent, "study.aakash.digital.permission.NOTIFICATION_CALL_BACK");
    }

    @Override
    /**
     * starting any activity that sets a flag to finish old activities should
     * finish current activity auto
     */
    public void onFinishThisActivity(long childActivityCreatedTime) {
        // The sender's own timestamp matches, so only other chat screens close; an instance that
        // never stamped keeps 0 and finishes on any non-zero stamp.
        if (createdTimeStamp != childActivityCreatedTime) {
            finish();
        }
    }

    /**
     * Reacts to an end-chat broadcast only when both the question and the expert match this
     * screen. The stored userId carries the chat-domain suffix, so a contains check is used
     * against the bare id in the broadcast. Expert-ended chats open rating with endChatByUser
     * false.
     */
    @Override
    public void onChatEnded(String questionId,String userId,String chatUsersId,String message){
        if(this.questionId!=null && this.userId!=null && questionId!=null && userId!=null) {
            if(this.questionId.equals(questionId) && this.userId.contains(userId)){
                openRateScreen(false);
            }
        }

    }

    /**
     * One receiver instance handles both the chat-ended and the finish-old-screens actions. This
     * activity registers as listener for each before the receiver is registered.
     */
    private void registerReceiverForNotification() {
        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver().addEndChatListener(this);
        appNotificationBridgeBroadcastReceiver.addFinishOldChatActivityListener(this);

        IntentFilter intentFilter = new IntentFilter("study.aakash.digital.ACTION_CHAT_ENDED");
        intentFilter.addAction("study.aakash.digital.ACTION_FINISH_OLD_CHAT_SCREENS");
        registerReceiver(appNotificationBridgeBroadcastReceiver,intentFilter);
    }

    /**
     * Removes the listeners and unregisters the receiver. The null check covers a destroy that
     * happens before registration.
     */
    private void unRegisterReceiverForNotification() {
        if(appNotificationBridgeBroadcastReceiver!=null){
            appNotificationBridgeBroadcastReceiver.removeEndChatListener(this);
            appNotificationBridgeBroadcastReceiver.removeFinishOldChatActivityListener(this);
            unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }
    }

    /**
     * Precondition: userId is non-null, since contains is called on it. Appends the chat-domain
     * suffix once, so repeated calls never double it. If no channel exists locally for questionId,
     * it fetches one from the server and returns. onChannelResult then calls back in, and the rest
     * of the setup runs only on that second pass.
     */
    private void doUserIdRelatedInitialization() {
        if(!userId.contains("@tutorchat.example")){
            userId = userId + "@tutorchat.example";
        }
        contact = appContactService.getContactById(userId);
        if (channel == null) {
            channel =  channelService.getChannelByClientGroupId(questionId);
            if(channel==null){
                getChannelFromAppLozicServer();
                return;
            }
        }
        // From here the channel is known. The steps run in order: adapter first, because history
        // loading fills the adapter's list; then title, presence, the connectivity receiver and
        // resume tasks.
        channelKey = channel.getKey();
        setUpRecyclerView();
        loadPreviousConversation();
        toolbar.setTitle("Expert");
        processLastSeenStatus(contact);
        internetReceiver = new ConnectivityReceiver();
        registerReceiver(internetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        onResumeTasks();
    }

    /**
     * Runs GetChannelTask in the background; its result comes to onChannelResult.
     */
    private void getChannelFromAppLozicServer(){
       GetChannelTask getChannelTask = new GetChannelTask(channelService,questionId,this);
       getChannelTask.execute();
    }

    @Override
    public void onChannelResult(Channel channel) {
        if(channel!=null){
            this.channel = channel;
            channelKey  = channel.getKey();
            doUserIdRelatedInitialization();
        }else{
            showRetryOption(true);
        }

    }

    /**
     * Shows either the retry panel (and starts its countdown) or the message input, never both.
     */
    private void showRetryOption(boolean needToShow) {
        if(needToShow){
            rlRetry.setVisibility(View.VISIBLE);
            messageEditTextHolder.setVisibility(View.GONE);
            startRetryTimer();
        }else{
            rlRetry.setVisibility(View.GONE);
            messageEditTextHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 12000 ms total with 1000 ms ticks. When it finishes, onFinishRetryWaitTime relaunches the
     * screen.
     */
    private void startRetryTimer() {
        retryCountDownTimer = new RetryCountDownTimer(12000,1000,this);
        retryCountDownTimer.start();
    }

    private void stopRetryTimer() {
        if(retryCountDownTimer!=null){
            retryCountDownTimer.cancel();
        }
    }

    @Override
    public void onFinishRetryWaitTime() {
        // Retry countdown done: the whole screen is relaunched with the same intent.
        retry();
    }

    @Override
    public void onTick(int secondsLeft) {
        String secondString;
        if(secondsLeft>1){
            secondString = secondsLeft + " seconds...";
        }else{
            secondString = secondsLeft + " second...";
        }
        tvRetry.setText("Our Expert will join the chat soon\nRetrying in "+secondString);
    }

    /**
     * Asks the server for the remaining session time when no chat time came with the intent. The
     * reply arrives under REQ_TAG_GET_LEFT_TIME, where a value of 0 ends the chat.
     */
    private void getLeftTime() {
        if(questionId!=null){
            showProgressDialog();
            DocManager docManager = new DocManager(new DocParser(),this);
            docManager.getLeftTime("REQ_TAG_GET_LEFT_TIME", questionId);
        }
    }

    /**
     * Looks up the expert, answer and remaining time for the question. The reply under
     * req_tag_get_expertid drives the rest of initialization. When offline, it only shows a toast,
     * and the screen stays uninitialized.
     */
    public void getExpertUserId() {

        if (questionId != null) {
            if (NetworkUtils.isConnected(this)) {
                showProgressDialog();
                DocManager docManager = new DocManager(new DocParser(), this);
                docManager.getAnswerInfo("req_tag_get_expertid",questionId,"0");
            } else {
                showShortToast("No Internet Access! Please check your network settings and try again.");
            }
        }

    }

    /**
     * A new notification for a running screen is parsed with handleNotification. The chat is not
     * re-initialized here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotification(intent);
    }

    /**
     * Reads a Message JSON from the "message_json" extra. A payload whose questionId differs from
     * this screen's questionId is rejected, returning false, and leaves state untouched. Otherwise
     * it fills questionId, decides group versus one-to-one from the group id, and resolves the
     * channel or contact. userId is then taken from the contact, or for a channel from its
     * group-of-two receiver. The result is true when a contact or channel is known.
     */
    private boolean handleNotification(Intent intent) {
        if(intent!=null){
            String message = intent.getStringExtra("message_json");
            if(!TextUtils.isEmpty(message)){
                Message messageObj = (Message)GsonUtils.getObjectFromJson(message,Message.class);
                Map metadataMap = messageObj.getMetadata();
                if(metadataMap!=null && metadataMap.containsKey("questionId")){
                    if(TextUtils.isEmpty(questionId)
                            || questionId.equals(metadataMap.get("questionId"))){
                        questionId = (String)metadataMap.get("questionId");
                    }else{
                        return false;
                    }
                }
                if (messageObj.getGroupId() != null) {
                    isGroupChat = true;
                    channel = ChannelService.getInstance(this).getChannelByChannelKey(messageObj.getGroupId());
                } else {
                    isGroupChat = false;
                    this.contact = new AppContactService(this).getContactById(messageObj.getContactIds());
                }
            }
        }
        if (channel != null) {
            Log.i("Channel", "Channel/group  object :" + channel);

        } else if (contact != null) {
            Log.i("contact", "Contact/user  object :" + contact);
        }

        // A contact takes priority over a channel when both are set.
        if(contact!=null){
            userId = contact.getUserId();
        }else if(channel!=null){
            userId =  ChannelService.getInstance(this).getGroupOfTwoReceiverUserId(channel.getKey());
        }

        if(contact==null && channel==null){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Cancels the pending countdown first, so that it cannot fire a second relaunch. NEW_TASK |
     * CLEAR_TASK clears the current task and starts this screen fresh from its original intent.
     */
    private void retry() {
        stopRetryTimer();
        startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * Publishes typing state to whichever of channel or contact is set. The SDK receives both, and
     * one may be null.
     */
    private void sendTypingSignal(boolean typing) {
        Applozic.publishTypingStatus(this, channel, contact, typing);
    }

    /**
     * Finds the list entry whose key string equals oldMessageKey and redraws only that row. An
     * unknown or null key changes nothing.
     */
    private void updateMessageUI(String oldMessageKey) {
        Message message = null;
        for (Message msg : mList) {
            if (oldMessageKey != null && msg.getKeyString()!=null && msg.getKeyString().equals(oldMessageKey)) {
                message = msg;
                break;
            }
        }
        if (message != null) {
            int index = mList.indexOf(message);
            if (index != -1) {
                chattingAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Every outgoing message is tagged with this screen's questionId. Receive and refresh handlers
     * rely on that tag to ignore messages for other questions.
     */
    private Map<String,String> generateMetaForCurrentMessage() {
        Map<String,String> metaData = new HashMap<>();
        metaData.put("questionId",questionId);
        return metaData;
    }

    /**
     * One-to-one send. With a pending attachment, the SDK sends an attachment message and reports
     * upload progress to mediaUploadProgressHandler; otherwise it sends plain text. In both cases
     * the same text is also posted to the backend through putChatMessage.
     */
    private void sendChatMessage(String messageMsgStr) {
        if (!TextUtils.isEmpty(filePath)) {
            new MessageBuilder(this).setMessage(messageMsgStr)
                    .setContentType(Message.ContentType.ATTACHMENT.getValue())
                    .setTo(userId).setFilePath(filePath)
                    .setMetadata(generateMetaForCurrentMessage())
                    .send(mediaUploadProgressHandler);
            putChatMessage(messageMsgStr,true);
        } else {
            new MessageBuilder(this).setMessage(messageMsgStr)
                    .setTo(userId)
                    .setMetadata(generateMetaForCurrentMessage())
                    .send();
            putChatMessage(messageMsgStr,false);
        }
    }

    /**
     * Group version of sendChatMessage: the message is addressed by channelKey instead of userId.
     * The backend copy is the same.
     */
    private void sendGroupChatMessage(String messageMsgStr) {
        if (!TextUtils.isEmpty(filePath)) {
            new MessageBuilder(this)
                    .setMessage(messageMsgStr)
                    .setContentType(Message.ContentType.ATTACHMENT.getValue())
                    .setGroupId(channelKey).setFilePath(filePath)
                    .setMetadata(generateMetaForCurrentMessage())
                    .send(mediaUploadProgressHandler);
            putChatMessage(messageMsgStr,true);
        } else {
            new MessageBuilder(this)
                    .setMessage(messageMsgStr)
                    .setGroupId(channelKey)
                    .setMetadata(generateMetaForCurrentMessage())
                    .send();
            putChatMessage(messageMsgStr,false);
        }
    }

    /**
     * Online, it posts the text to the backend, with the attached file under the "image" key when
     * there is one. Offline, DocManager.enterChatMessage receives the text, path and flag, and a
     * toast is shown. It reads filePath, so it must run before the send listener clears it.
     */
    private void putChatMessage(String messageMsgStr,boolean isImageAttached) {
        if (NetworkUtils.isConnected(this)) {
            DocManager docManager = new DocManager(new DocParser(), this);
            if(isImageAttached){
                HashMap<String, File> fileMap = new HashMap<>();
                File file = new File(filePath);
                fileMap.put("image",file);
                docManager.putChat("req_tag_put_chat", questionId, messageMsgStr,fileMap);
            }else{
                docManager.putChat("req_tag_put_chat", questionId, messageMsgStr,null);
            }
        } else {
            DocManager docManager = new DocManager();
            docManager.enterChatMessage(questionId,messageMsgStr,filePath,isImageAttached);
            showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    private TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Every edit sends "typing" and restarts a 2000 ms timer. Only after two seconds with no
        // edits does "not typing" go out. The timer thread posts to the UI thread before calling
        // the SDK.
        @Override
        public void afterTextChanged(Editable s) {
            sendTypingSignal(true);
            // java.util.Timer cannot be rescheduled after cancel, so a new one is created each
            // time.
            if (stopTypingTimer != null) {
                stopTypingTimer.cancel();
            }
            stopTypingTimer = new Timer();
            stopTypingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            sendTypingSignal(false);
                        }
                    });
                }
            }, STOP_TYPING_DELAY);
        }
    };

    /**
     * Back press works in three states. It first closes an open attachment grid. During a live
     * chat it asks for confirmation, and this activity is the dialog listener. After the chat has
     * ended it goes straight to rating.
     */
    @Override
    public void onBackPressed() {
        if (attachmentOptionRecyclerView.getVisibility() == View.VISIBLE) {
            showAttachmentOptions(false);
        } else if (!endChat){
            String message = "Once you exit the screen your session for this question with expert will end .";
            String title = "Are you sure you want to exit? ";
            String positiveBtnText = "Ok";
            String negativeBtnText = "Cancel";
            showPopupMessage(message,title,positiveBtnText,negativeBtnText,this,this);
        }else {
            openRateScreen(true);
        }
    }

    /**
     * Drops the pending attachment. Clearing filePath makes the next send plain text.
     */
    private View.OnClickListener cancelAttachmentButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tvAttachedFileName.setText("");
            tvAttachedFileNameHolder.setVisibility(View.GONE);
            sendTypingSignal(false);
            filePath = null;
        }
    };

    /**
     * Sends only when there is trimmed text or a pending attachment. An attachment with empty text
     * is sent as an empty message string. The input, attachment label and filePath are reset only
     * after the send methods have read them.
     */
    private View.OnClickListener sendChatButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (messageEditText.getText().toString().trim().length() > 0
                    || !TextUtils.isEmpty(filePath)) {
                if (isGroupChat) {
                    sendGroupChatMessage(messageEditText.getText().toString().trim());
                } else {
                    sendChatMessage(messageEditText.getText().toString().trim());
                }
                messageEditText.setText("");
                tvAttachedFileName.setText("");
                tvAttachedFileNameHolder.setVisibility(View.GONE);
                sendTypingSignal(false);
                filePath = null;
            }
        }
    };

    private void showAttachmentOptions(boolean shouldShow) {
        if (shouldShow) {
            attachmentOptionRecyclerView.setVisibility(View.VISIBLE);
        } else {
            attachmentOptionRecyclerView.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener retryButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            retry();
        }
    };

    /**
     * Toggles the attachment grid. When opening, it hides the keyboard and rebuilds a three-column
     * grid over attachmentOptions.
     */
    private View.OnClickListener attachBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (attachmentOptionRecyclerView.getVisibility() == View.VISIBLE) {
                showAttachmentOptions(false);
            } else {
                showAttachmentOptions(true);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                attachmentOptionRecyclerView.setLayoutManager(new GridLayoutManager(ExpertChatActivity.this, ATTACHMENT_OPTIONS_COLUMNS));
                attachmentOptionRecyclerView.setAdapter(new AttachmentAdapter(ExpertChatActivity.this, attachmentOptions));
            }
        }
    };

    /**
     * Matches the option id against string resources to choose camera, gallery or file picker. The
     * grid closes whatever was chosen, including ids that match none.
     */
    @Override
    public void onAttachmentClicked(AttachmentOption optionSelected) {
        if (optionSelected.getId().equals(getString(R.string.ao_camera))) {
            openCamera();
        } else if (optionSelected.getId().equals(getString(R.string.ao_gallery))) {
            openGallery();
        } else if (optionSelected.getId().equals(getString(R.string.ao_file))) {
            openFiles();
        }
        showAttachmentOptions(false);
    }

    /**
     * Without storage permission, it asks for it and re-enters itself only if granted. The
     * callback is kept in storagePermission until the permission result arrives.
     */
    private void openFiles() {
        if (isStoragePermissionGranted()) {
            Intent intent = FileUtils.createGetContentIntent(FileUtils.GalleryFilterOptions.ALL_FILES, getPackageManager());
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, "Select a file"), REQUEST_CODE_ATTACH_A_FILE);
        }else{
            checkStoragePermission(new MNStoragePermission() {
                @Override
                public void onAction(boolean didSucceed) {
                    if(didSucceed){
                        openFiles();
                    }
                }
            });
        }

    }

    /**
     * Same permission gate as openFiles, then the Crop library's image picker. Its result comes
     * back under Crop.REQUEST_PICK.
     */
    private void openGallery() {
        if(isStoragePermissionGranted()){
            Crop.pickImage(this);
        }else{
            checkStoragePermission(new MNStoragePermission() {
                @Override
                public void onAction(boolean didSucceed) {
                    if(didSucceed){
                        openGallery();
                    }
                }
            });
        }
    }

    /**
     * Needs storage permission first, then camera permission. A camera grant comes back through
     * permissionGranted with REQUEST_CODE_TAKE_PHOTO, which calls this method again.
     */
    private void openCamera() {
        if(isStoragePermissionGranted()){
            if (checkPermission(Manifest.permission.CAMERA)) {
                imageCapture();
            } else {
                requestPermission(ExpertChatActivity.this, Manifest.permission.CAMERA, REQUEST_CODE_TAKE_PHOTO, "Allow app to access camera ?\nGo to permission setting");
            }
        }else{
            checkStoragePermission(new MNStoragePermission() {
                @Override
                public void onAction(boolean didSucceed) {
                    if(didSucceed){
                        openCamera();
                    }
                }
            });
        }
    }

    /**
     * Static fields outlive this instance. If the activity is recreated while the camera app is in
     * front, onActivityResult can still reach the capture target through them.
     */
    private static Uri capturedImageUri;
    private static File capturedMediaFile;

    /**
     * Creates a timestamped JPEG path, exposes it through a FileProvider URI, and asks the camera
     * to write there. The way write access is granted to the camera app depends on the API level.
     */
    public void imageCapture() {
        try {
            Intent intent;
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_" + ".jpeg";

            File fileName = FileClientService.getFilePath(imageFileName, getApplicationContext(), "image/jpeg");
            mediaFile = fileName;
            capturedMediaFile = fileName;
            capturedImageUri = FileProvider.getUriForFile(this, Utils.getMetaDataValue(this, "com.package.name") + ".provider", fileName);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);

            // From Lollipop the flags on the intent are enough. Jelly Bean needs the URI carried
            // as ClipData for the flags to apply. Older releases grant the URI to every activity
            // that can handle the intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                ClipData clip = ClipData.newUri(getContentResolver(), "a Photo", capturedImageUri);

                intent.setClipData(clip);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, capturedImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            // Launches only when some camera app can handle the intent. Any exception in this
            // method is caught and logged, so nothing opens.
            if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                if (fileName != null) {
                    startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes results by request code. Each branch catches its own exceptions, so a bad result only
     * logs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                try {
                    // The camera writes to the file prepared in imageCapture, so that file, not
                    // the returned URI, is what is scanned and attached.
                    if (resultCode == Activity.RESULT_OK) {
                        Uri uri = null;
                        if (data == null) {
                            uri = capturedImageUri;
                        } else {
                            uri = data.getData();
                        }
                        if (uri == null) {
                            uri = capturedImageUri;
                        }
                        File file = (mediaFile != null) ? mediaFile : capturedMediaFile;
                        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()},
                                null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String s, Uri uri) {}
                                });
                        compressImageFileAndAttach(file);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Picked files are copied and attached through handleChosenFiles. A cancelled pick or
            // a missing URI does nothing.
            case REQUEST_CODE_ATTACH_A_FILE:
                try {
                    if (resultCode== RESULT_OK) {
                        Uri uri = null;
                        if (data != null) {
                            uri = data.getData();
                        }
                        if (uri != null) {
                            handleChosenFiles(uri);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Crop.REQUEST_PICK:
                try {
                    if (resultCode == RESULT_OK) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            handleChosenFiles(uri);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
        }
    }

    /**
     * With compression on, a progress dialog stays up until the compressor reports success or
     * error. Only success sets the attachment. With compression off, the file is attached as is.
     */
    private void compressImageFileAndAttach(File file)
    {
        if (enableImageCompression) {
            BitmapUtils.compressImage(this,file, new ImageCompresssion.OnCompressListener() {
                @Override
                public void onStart() {
                    showLongToast("Attaching...");
                    showProgressDialog();
                }

                @Override
                public void onSuccess(File file) {
                    hideProgressDialog();
                    attachFile(file);
                }

                @Override
                public void onError(Throwable e) {
                    hideProgressDialog();
                    showLongToast("Something went wrong!");
                }
            });
        } else {
            attachFile(file);
        }
    }

    /**
     * Stores the path as the pending attachment and shows its name. Nothing is sent until the send
     * button is pressed.
     */
    private void attachFile(File file)
    {
        filePath = Uri.parse(file.getAbsolutePath()).toString();
        tvAttachedFileName.setVisibility(View.VISIBLE);
        tvAttachedFileNameHolder.setVisibility(View.VISIBLE);
        tvAttachedFileName.setText(file.getName());
    }

    /**
     * Rejects content larger than the limit when the provider reports a size. It also returns
     * without a message when no MIME type or no file extension can be found. Otherwise the content
     * is copied into a new app file named timestamp.extension, for example 20240101_120000.pdf, by
     * AttachmentAsyncTask. After the copy, images are compressed and attached, and other files are
     * attached by the URI string as a path.
     */
    private void handleChosenFiles(Uri uri)
    {
        try {
            // The product is computed in int arithmetic; for 30 MB it is 31457280, well inside int
            // range.
            long maxAttachmentSizeAllowedInBytes = maxAttachmentSizeAllowed * 1024 * 1024;
            Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
            if (returnCursor != null) {
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                Long size;
                try {
                    returnCursor.moveToFirst();
                    size = returnCursor.getLong(sizeIndex);
                } finally {
                    returnCursor.close();
                }
                if (size > maxAttachmentSizeAllowedInBytes) {
                    showLongToast("Can't send maximum uploading file size limit " + maxAttachmentSizeAllowed + " MB exceeded!");
                    return;
                }
            }

            String type = FileUtils.getMimeTypeByContentUriOrOther(this,uri);
            if (TextUtils.isEmpty(type)) {
                return;
            }

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileName = FileUtils.getFileName(this,uri);
            String fileFormat = FileUtils.getFileFormat(fileName);
            if (TextUtils.isEmpty(fileFormat)) {
                return;
            }

            String imageAndFileName = timeStamp + "." + fileFormat;
            final File file = FileClientService.getFilePath(imageAndFileName, getApplicationContext(), type);

            AttachmentAsyncTask imageSendTask = new AttachmentAsyncTask(file, uri, ExpertChatActivity.this, new AttachmentAsyncTask.AttachmentFileCallback() {
                @Override
                public void onFileChosen(Uri kmFileUri) {
                    // The MIME type is guessed again from the copied file's name. A null guess
                    // falls to the non-image branch.
                    String mime = URLConnection.guessContentTypeFromName(file.getName());

                    if (enableImageCompression && mime!=null && mime.contains("image")) {
                        compressImageFileAndAttach(file);
                    } else {
                        attachFile(new File(kmFileUri.toString()));
                    }
                }
            });
            imageSendTask.execute((Void) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload callbacks keyed by the message's old key string. Start and completion redraw the
     * matching row, whether or not an error came back. A sent message replaces or appends through
     * refreshMessage.
     */
    MediaUploadProgressHandler mediaUploadProgressHandler = new MediaUploadProgressHandler() {
        @Override
        public void onCancelled(ApplozicException exception, String oldMessageKey) {
        }

        @Override
        public void onProgressUpdate(int percentage, ApplozicException exception, String oldMessageKey) {
        }

        @Override
        public void onSent(Message message, String oldMessageKey) {
            refreshMessage(message);
        }

        @Override
        public void onUploadStarted(ApplozicException exception, String oldMessageKey) {
            if (exception == null) {
                updateMessageUI(oldMessageKey);
            }
        }

        @Override
        public void onCompleted(ApplozicException exception, String oldMessageKey) {
            if (exception == null) {
                updateMessageUI(oldMessageKey);
            } else {
                updateMessageUI(oldMessageKey);
            }
        }
    };

    /**
     * Needs initView to have run, since it reads the timer item from the toolbar menu. Any running
     * countdown is cancelled first, so two never tick at once. When the countdown ends, endChat
     * runs.
     */
    public void startSessionTimeTimer(){
        final MenuItem menuItem = menu.findItem(R.id.menu_item_timer);
       stopSessionTimeTimer();
       countDownTimer = new CountDownTimer(timeLeft, 1000) {
           @Override
           public void onTick(long millisUntilFinished) {
               // For 3725000 ms left: hours = 1, minutes = 62 % 60 = 2, seconds = 3725 % 60 = 5,
               // shown as "01:02:05".
               int seconds = (int) (millisUntilFinished / 1000) % 60;
               int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
               int hours = (int) (millisUntilFinished / (1000 * 60 * 60));
               String timeStr = getPaddedString(hours)+":"+getPaddedString(minutes)+":"+getPaddedString(seconds);
               menuItem.setTitle(timeStr);
           }

           @Override
           public void onFinish() {
               endChat();
           }
       }.start();
    }

    private void stopSessionTimeTimer() {
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

    /**
     * Pads 0 to 9 with a leading zero. Values of 10 and above, including hours past 99, are used
     * as they are.
     */
    private synchronized String getPaddedString(int value) {
        return value<10?"0"+value:""+value;
    }

    /**
     * Binds all views and listeners and builds attachmentOptions. The refresh menu item is hidden
     * here.
     */
    private void initView() {
        setContentView(R.layout.doubt_activity_expert_chat);
        tv_question = (TextView) findViewById(R.id.tv_question);
        iv_question = (NetworkImageView) findViewById(R.id.iv_question);
        que_image_container = (RelativeLayout) findViewById(R.id.que_image_container);
        llFooter = (LinearLayout) findViewById(R.id.llFooter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_timer);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_item_refresh:
                        refreshApplozicConnection();
                        return true;
                    default:
                }
                return false;
            }
        });
        menu = toolbar.getMenu();
        menu.findItem(R.id.menu_item_refresh).setVisible(false);
        chatRecyclerView = (RecyclerView) findViewById(R.id.chatRecyclerView);
        messageEditText = (EditText) findViewById(R.id.messageEditText);
        tvAttachedFileName = (TextView) findViewById(R.id.tvAttachedFileName);
        cancel_attachment = (ImageView) findViewById(R.id.cancel_attachment);
        cancel_attachment.setOnClickListener(cancelAttachmentButtonClickListener);
        tvAttachedFileNameHolder = (RelativeLayout) findViewById(R.id.tvAttachedFileNameHolder);
        tvRetry = (TextView) findViewById(R.id.tvRetry);
        rlRetry = (RelativeLayout) findViewById(R.id.rlRetry);
        messageEditTextHolder = (LinearLayout) findViewById(R.id.messageEditTextHolder);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(retryButtonClickListener);
        ivbAttach = (ImageButton) findViewById(R.id.ivbAttach);
        btnSendChat = (ImageView) findViewById(R.id.btnSendChat);
        attachmentOptionRecyclerView = (RecyclerView) findViewById(R.id.attachmentOptionRecyclerView);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        messageEditText.addTextChangedListener(editTextWatcher);
        messageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showAttachmentOptions(false);
            }
        });
        btnSendChat.setOnClickListener(sendChatButtonClickListener);
        ivbAttach.setOnClickListener(attachBtnClickListener);

        String[] key = getResources().getStringArray(R.array.multimediaChatOptionKey);
        String[] text = getResources().getStringArray(R.array.multimediaChatOptionText);
        String[] icon = getResources().getStringArray(R.array.multimediaChatOptionIcons);

        // The three resource arrays are parallel and indexed by the text array's length. The key
        // and icon arrays must be at least that long, or an ArrayIndexOutOfBoundsException is
        // thrown.
        for (int i = 0; i < text.length; i++) {
            AttachmentOption attachmentOption = new AttachmentOption();
            attachmentOption.setId(key[i]);
            attachmentOption.setText(text[i]);
            attachmentOption.setIcon(icon[i]);
            attachmentOptions.add(attachmentOption);
        }
    }

    /**
     * Reconnects the SDK by logging out and logging back in.
     */
    private void refreshApplozicConnection(){
        appLozicSDKLogout();
    }

    /**
     * When logged in, it logs out in the background and logs in again on success. A logout failure
     * with an exception hides the progress dialog and shows the message. When not logged in, it
     * goes straight to login.
     */
    private void appLozicSDKLogout() {
        if (MobiComUserPreference.getInstance(this).isLoggedIn()) {
            UserLogoutTask.TaskListener listener = new UserLogoutTask.TaskListener() {
                @Override
                public void onSuccess(Context context) {
                    loginInAppLozicSDK();
                }

                @Override
                public void onFailure(Exception e) {
                    if (e != null) {
                        hideProgressDialog();
                        showLongToast(e.getMessage());
                    }
                }
            };
            showProgressDialog();
            new UserLogoutTask(listener, this).execute((Void) null);
        } else {
            loginInAppLozicSDK();
        }
    }

    /**
     * Builds an SDK user from the stored profile, with the chat-domain suffix on the id. After
     * login it registers for push only if the preference says the user is registered. Each reply
     * path hides the progress dialog. With no profile, nothing is sent.
     */
    private void loginInAppLozicSDK() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            final User user = new User();
            user.setUserId(newProfileData.getUserId()+"@tutorchat.example");
            user.setDisplayName(""+newProfileData.getFullName());
            user.setEmail(""+newProfileData.getEmail());
            user.setAuthenticationTypeId(User.AuthenticationType.APPLOZIC.getValue());
            user.setPassword(""+newProfileData.getUserId());
            user.setImageLink(newProfileData.getUserImageUrlOriginal());
            Applozic.loginUser(this, user, new AlLoginHandler() {

                @Override
                public void onSuccess(RegistrationResponse registrationResponse, Context context) {
                    if (MobiComUserPreference.getInstance(context).isRegistered()) {
                        Applozic.registerForPushNotification(context, Applozic.getInstance(context).getDeviceRegistrationId(), new AlPushNotificationHandler() {
                            @Override
                            public void onSuccess(RegistrationResponse registrationResponse) {
                                hideProgressDialog();
                            }
                            @Override
                            public void onFailure(RegistrationResponse registrationResponse, Exception e) {
                                hideProgressDialog();
                            }
                        });
                    } else {
                        hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                    if (exception != null)
                        showLongToast(exception.getMessage());
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Empties the list and redraws before fetching history again. History is appended to mList, so
     * without the clear, old rows would stay on screen.
     */
    private void reloadMessages() {
        mList.clear();
        if (chattingAdapter != null)
            chattingAdapter.notifyDataSetChanged();
        loadPreviousConversation();
    }

    /**
     * Paints an anti-aliased rounded rectangle, with pixels as the corner radius, on a transparent
     * bitmap of the same size. It then draws the source with SRC_IN, which keeps the source only
     * where the rectangle was painted, so the corners come out transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    /**
     * Routes the toolbar back arrow through onBackPressed, so it shows the same exit dialog as the
     * hardware back key.
     */
    private void setUpToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.argb(180,255,255,255));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setUpRecyclerView() {
        chattingAdapter = new ChattingAdapter(this, mList, this);
        mLayoutManager = new LinearLayoutManager(this);
        chatRecyclerView.setLayoutManager(mLayoutManager);
        chatRecyclerView.setAdapter(chattingAdapter);
        // When the list's bottom moves up, for example when the keyboard opens, it scrolls toward
        // the newest message so that it stays in view.
        chatRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    chatRecyclerView.smoothScrollToPosition(chatRecyclerView.getAdapter().getItemCount());
                }
            }
        });
    }

    /**
     * Releases everything registered during setup: the SDK UI listener, both connectivity
     * receivers and the notification receiver. It also cancels both countdowns, so that none fires
     * after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Applozic.getInstance(this).unregisterUIListener();
        unRegisterReceiverForNotification();
        if(internetReceiver!=null) {
            unregisterReceiver(internetReceiver);
        }
        if(saveChatInternetReceiver!=null) {
            unregisterReceiver(saveChatInternetReceiver);
        }
        stopRetryTimer();
        stopSessionTimeTimer();

    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeTasks();
    }

    /**
     * Also called at the end of doUserIdRelatedInitialization, because onResume may run before
     * channel or contact are known. It opens the SDK publish connection, subscribes to typing for
     * the current peer, and marks everything as read.
     */
    private void onResumeTasks() {
        Applozic.connectPublish(this);
        if (isGroupChat) {
            Applozic.subscribeToTyping(this, channel, null);
            // A group chat without a resolved channel skips this. Nothing then sets currentUserId
            // until a later resume.
            if (channel != null)
                initCurrentUserId(String.valueOf(channel.getKey()));
        } else {
            Applozic.subscribeToTyping(this, null, contact);
            initCurrentUserId(userId);
        }
        markAllMessageAsRead();
    }

    /**
     * Sets BroadcastService.currentUserId to this chat's user id or channel key after 2000 ms.
     * onStop cancels the pending assignment and clears the value.
     */
    private void initCurrentUserId(final String userIdentifier) {
        currentUserIdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BroadcastService.currentUserId = userIdentifier;
                MLog.e("NOTIF_ASSIGN", BroadcastService.currentUserId);
            }
        }, 2000);
    }


    /**
     * Undoes onResumeTasks: disconnects publishing, drops the pending currentUserId post, nulls
     * it, and unsubscribes from typing for the same peer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Applozic.disconnectPublish(this);
        currentUserIdHandler.removeCallbacksAndMessages(null);
        BroadcastService.currentUserId = null;
        MLog.e("NOTIF_ASSIGN", "null");
        if (isGroupChat) {
            Applozic.unSubscribeToTyping(this, channel, null);
        } else {
            Applozic.unSubscribeToTyping(this, null, contact);
        }
    }

    /**
     * Removes entries equal to the incoming ones and appends the batch at the end, so a reload
     * does not show rows twice. The first item's creation time becomes the anchor for the next
     * page. An empty or null list leaves everything unchanged.
     */
    private void handleMessageList(List<Message> messageList) {
        if (messageList != null && !messageList.isEmpty()) {
            lastMessageCreatedAtTime = messageList.get(0).getCreatedAtTime();
            mList.removeAll(messageList);
            mList.addAll(messageList);
            chattingAdapter.notifyDataSetChanged();
            chatRecyclerView.getLayoutManager().scrollToPosition(mList.size() - 1);
        }
    }

    /**
     * Fetches history by channelKey for group chats or by userId otherwise, starting from
     * lastMessageCreatedAtTime. Errors only log.
     */
    private void loadPreviousConversation() {
        if (isGroupChat) {
            ApplozicConversation.getMessageListForChannel(this, channelKey, lastMessageCreatedAtTime, new MessageListHandler() {
                @Override
                public void onResult(List<Message> messageList, ApplozicException e) {
                    if (e == null) {
                        handleMessageList(messageList);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ApplozicConversation.getMessageListForContact(this, userId, lastMessageCreatedAtTime, new MessageListHandler() {
                @Override
                public void onResult(List<Message> messageList, ApplozicException e) {
                    if (e == null) {
                        handleMessageList(messageList);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Marks read by channel for group chats, otherwise by user id. One of the two arguments is
     * always null.
     */
    private void markAllMessageAsRead() {
        if (isGroupChat) {
            ApplozicConversation.markAsRead(this, null, channelKey);
        } else {
            ApplozicConversation.markAsRead(this, userId, null);
        }
    }

    /**
     * The subtitle shows "Online" unless the contact is blocked, blocked by the other side, or
     * deleted. It does not look at a last-seen time.
     */
    public void processLastSeenStatus(Contact receiverContact) {
        if ((receiverContact.isBlocked() || receiverContact.isBlockedBy()) || receiverContact.isDeleted()) {
            toolbar.setSubtitle("");
        } else {
            toolbar.setSubtitle("Online");
        }
    }

    /**
     * Ignores calls before the adapter exists. Messages tagged with another question are dropped,
     * while untagged ones pass. A message already in the list, by equality, is replaced in place;
     * otherwise it is appended and the list scrolls to the end.
     */
    private void refreshMessage(Message message) {
        if (chattingAdapter == null) {
            return;
        }
        Map metadataMap = message.getMetadata();
        if(metadataMap!=null && metadataMap.containsKey("questionId")){
            if(!TextUtils.isEmpty(questionId)
                    && !questionId.equals(metadataMap.get("questionId"))){
                return;
            }
        }
        int index = mList.indexOf(message);
        if (index != -1) {
            mList.remove(index);
            mList.add(index, message);
            chattingAdapter.notifyItemChanged(index);
        } else {
            mList.add(message);
            chattingAdapter.notifyDataSetChanged();
            chatRecyclerView.getLayoutManager().scrollToPosition(mList.size() - 1);
        }
    }

    @Override
    public void onMessageSent(Message message) {
        Log.i("Inside sent", message.getMessage());
        refreshMessage(message);
    }

    /**
     * Uses the same questionId filter as refreshMessage but always appends. Every accepted message
     * marks the conversation as read, since the chat is on screen.
     */
    @Override
    public void onMessageReceived(Message message) {
        if(chattingAdapter==null){
            return;
        }
        Map metadataMap = message.getMetadata();
        if(metadataMap!=null && metadataMap.containsKey("questionId")){
            if(!TextUtils.isEmpty(questionId)
                    && !questionId.equals(metadataMap.get("questionId"))){
                return;
            }
        }
        mList.add(message);
        chattingAdapter.notifyDataSetChanged();
        chatRecyclerView.getLayoutManager().scrollToPosition(mList.size() - 1);
        markAllMessageAsRead();
    }

    @Override
    public void onLoadMore(boolean loadMore) {
        showLongToast("onLoadMore called");
    }

    @Override
    public void onMessageSync(Message message, String key) {
        Log.i("Inside sync", message.getMessage());
        refreshMessage(message);
    }

    @Override
    public void onMessageDeleted(String messageKey, String userId) {}

    /**
     * && binds before ||. A message is marked delivered when the user id matches, or when a
     * channel is set and its key equals the message's group id. Messages not in the list are
     * ignored.
     */
    @Override
    public void onMessageDelivered(Message message, String userId) {
        if (!TextUtils.isEmpty(this.userId)&& this.userId.equals(userId) || channel!=null && channel.getKey().equals(message.getGroupId())) {
            int index = mList.indexOf(message);
            if (index != -1) {
                mList.get(index).setDelivered(true);
                chattingAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * For the matching user, it flags every loaded message as delivered and redraws the whole
     * list.
     */
    @Override
    public void onAllMessagesDelivered(String userId) {
        if (!TextUtils.isEmpty(this.userId)&& this.userId.equals(userId)) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setDelivered(true);
            }
            chattingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For the matching user, it sets every loaded message to delivered-and-read.
     */
    @Override
    public void onAllMessagesRead(String userId) {
        if (!TextUtils.isEmpty(this.userId)&& this.userId.equals(userId)) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setStatus(Message.Status.DELIVERED_AND_READ.getValue());
            }
            chattingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConversationRead(String userId, boolean isGroup) {}

    @Override
    public void onMessageMetadataUpdated(String keyString) {}

    /**
     * The value "1" means the peer is typing. Any other value restores the presence subtitle from
     * the cached contact.
     */
    @Override
    public void onUpdateTypingStatus(String userId, String isTyping) {
        if (!TextUtils.isEmpty(this.userId)&& this.userId.equals(userId)) {
            if (!TextUtils.isEmpty(isTyping) && isTyping.equals("1")) {
                toolbar.setSubtitle("is Typing...");
            } else {
                processLastSeenStatus(contact);
            }
        }
    }

    /**
     * Reloads the contact for the matching user before refreshing the subtitle, so the blocked and
     * deleted flags are current.
     */
    @Override
    public void onUpdateLastSeen(String userId) {
        if (!TextUtils.isEmpty(this.userId)&& this.userId.equals(userId)) {
            contact = appContactService.getContactById(userId);
            processLastSeenStatus(contact);
        }
    }

    @Override
    public void onConversationDeleted(String userId, Integer channelKey,String response) {}

    @Override
    public void onUserMute(boolean mute, String userId) {}

    @Override
    public void onMqttDisconnected() {}

    @Override
    public void onMqttConnected() {}

    @Override
    public void onUserOnline() {}

    @Override
    public void onUserOffline() {}

    @Override
    public void onChannelUpdated() {}

    @Override
    public void onUserDetailUpdated(String userId) {}

    /**
     * Request code 0 is the storage request from checkStoragePermission. Its pending callback runs
     * once and is then cleared, so a later result cannot run it again. A camera grant calls
     * openCamera again.
     */
    @Override
    public void permissionGranted(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                openCamera();
                break;
            case 0:
                if(storagePermission!=null){
                    storagePermission.onAction(true);
                    storagePermission = null;
                }
                break;
            default:
        }
    }

    /**
     * Reports a storage denial to the pending callback once and clears it. A camera denial has no
     * handler here.
     */
    @Override
    public void permissionDenied(int requestCode) {
        switch (requestCode) {
            case 0:
                if(storagePermission!=null){
                    storagePermission.onAction(false);
                    storagePermission = null;
                }
                break;
            default:
        }
    }

    /**
     * Shows a toast naming the permission to grant in settings. For storage it also tells the
     * pending callback that it failed and clears it.
     */
    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                showLongToast("Please give Camera permission");
                break;
            case 0:
                showLongToast("Please give storage permission");
                if(storagePermission!=null){
                    storagePermission.onAction(false);
                    storagePermission = null;
                }
                break;
            default:
        }
    }


    /**
     * Callback waiting for the storage permission result. Each new request replaces it, so only
     * the latest requester is told.
     */
    MNStoragePermission storagePermission;
    @Override
    public boolean isStoragePermissionGranted() {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Request code 0 ties the result back to permissionGranted, permissionDenied and
     * permissionDeniedAndToldToNeverAsk.
     */
    @Override
    public void checkStoragePermission(MNStoragePermission storagePermission) {
        this.storagePermission = storagePermission;
        requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
    }

    /**
     * Online only. The reply carries the question HTML used by displayAskedQuestion.
     */
    public void getQuestionAnswerApiResponse(String questionId) {
        if (NetworkUtils.isConnected(this)) {
            AskAnswerManager manager = new AskAnswerManager(new AskAnswerParser(), this);
            manager.getQuestionThread("ASKANSWER_QUESTION_THREAD_TAG", questionId, "");
        } else {
            showShortToast("No Internet Access! Please check your network settings and try again.");
        }

    }

    /**
     * Any reply hides the progress dialog first. Failed replies go to handleCommonErrors, and
     * successful ones are dispatched by request tag.
     */
    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        hideProgressDialog();
        if (data != null) {
            if (data.isSucceeded()) {
                switch (requestTag) {
                    case "ASKANSWER_QUESTION_THREAD_TAG":
                        displayAskedQuestion(((AskandAnswerInitData) data).getAskandAnswerExpertQuestionData().getHtml());
                        break;
                    case "req_tag_end_chat":
                        openRateScreen(true);
                        break;
                    case "req_tag_get_expertid":
                        try {
                            // The answer id becomes the last key found while iterating the
                            // "Answer" object. An absent or empty object leaves it unchanged.
                            JSONObject dataObj = (JSONObject) data.getData();
                            JSONObject answerObj = dataObj.optJSONObject("Answer");
                            if( answerObj!=null && answerObj.length() > 0) {
                                @SuppressWarnings("unchecked") Iterator<String> iterator = answerObj.keys();
                                while (iterator.hasNext()) {
                                    answerId = iterator.next();
                                }
                            }
                            userId = dataObj.optString("expertId");
                            timeLeft = dataObj.optInt("timeLeft");
                            // Three cases, checked against the literal "null" as well as empty.
                            // Expert known and time left: initialize the chat. Expert known and no
                            // time: end the chat. No expert: open NotConnectedWithExpertActivity
                            // and close this screen. A non-numeric questionId throws in
                            // Integer.valueOf, and the catch below absorbs it.
                            if (!userId.equals("null") && !TextUtils.isEmpty(userId) && timeLeft!=0) {
                                doUserIdRelatedInitialization();
                            } else {
                                if (!userId.equals("null") && !TextUtils.isEmpty(userId)) {
                                    if(timeLeft==0){
                                        endChat();
                                    }
                                }else{
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("questionId", Integer.valueOf(questionId));
                                    openActivity(NotConnectedWithExpertActivity.class, bundle);
                                    finish();
                                }
                            }
                            // The server sends seconds; 600 becomes 600000 ms before the countdown
                            // starts.
                            if(timeLeft>0) {
                                timeLeft = timeLeft*1000;
                                startSessionTimeTimer();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case "REQ_TAG_GET_LEFT_TIME":
                    {
                        // Uses the same seconds-to-milliseconds step. Exactly 0 ends the chat,
                        // while a negative value does nothing.
                        AnAConfigData anAConfigData = (AnAConfigData) data;
                        timeLeft = anAConfigData.getChatMaxTime();
                        if(timeLeft > 0){
                            timeLeft = timeLeft*1000;
                            startSessionTimeTimer();
                        }else{
                            if(timeLeft==0){
                                endChat();
                            }
                        }
                    }
                    break;
                }
            } else {
                handleCommonErrors(data);
            }
        }
    }

    /**
     * Records who ended the chat, sets the endChat flag, sends the local question-posted broadcast
     * and stops the countdown. It then stores the rating row locally and opens RateExpertActivity
     * in a cleared task with the bare expert id, the text before the chat-domain suffix.
     * Precondition: userId is non-null.
     */
    private void openRateScreen(boolean endChatByUser) {
        Map props = new HashMap();
        if(endChatByUser){
            props.put("EndChatBy","Student");
        }else {
            props.put("EndChatBy","Expert");
        }
        AppUtils.trackWebEngageEvent("DOC_End_Chat", props);
        endChat = true;
        notifyQuestionPosted();
        stopSessionTimeTimer();
        Intent intent = new Intent(this,RateExpertActivity.class);
        intent.putExtra("imageUrl",profileImageUrl);
        intent.putExtra("answerId",answerId);
        intent.putExtra("questionId",questionId);
        String userId = this.userId;
        if(userId.contains("@tutorchat.example")) {
            String[] userIdStr = userId.split("@tutorchat.example");
            intent.putExtra("userId",userIdStr[0]);
            userId = userIdStr[0];
        }else{
            intent.putExtra("userId",userId);
        }
        enterRateTableData(questionId,answerId,userId,profileImageUrl,"Expert");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openActivity(intent);
    }

    /**
     * Stores the ids, image URL and display name through DocManager.enterRateExpertData.
     */
    private void enterRateTableData(String questionId, String answerId, String userId, String imageUrl,String displayName) {
        RateExpertTableData rateExpertTableData = new RateExpertTableData();
        rateExpertTableData.setQuestionId(questionId);
        rateExpertTableData.setAnswerId(answerId);
        rateExpertTableData.setUserId(userId);
        rateExpertTableData.setDisplayName(displayName);
        rateExpertTableData.setProfileImageUrl(imageUrl);
        DocManager docManager = new DocManager();
        docManager.enterRateExpertData(rateExpertTableData);
    }

    /**
     * Uses an in-process LocalBroadcastManager, so only receivers registered in this app for
     * "action_question_posted" get it.
     */
    private void notifyQuestionPosted() {
        Intent intent = new Intent();
        intent.setAction("action_question_posted");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ExpertChatActivity.this);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {}

    @Override
    public void onInternalServerError(String message, String requestTag) {}

    /**
     * Exit dialog buttons. Positive tracks the event and ends the chat; any other button just
     * closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
     if(which==DialogInterface.BUTTON_POSITIVE){
         DocManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId()+"",questionId+"", "20");
         endChat();
     }else{
         dialog.cancel();
     }
    }

    /**
     * Hides the input footer at once, even when offline, so nothing more can be typed. Online, it
     * sends the end request with the id before the first "@", and the reply under req_tag_end_chat
     * opens the rating screen. Offline, only a toast is shown.
     */
    private void endChat(){
        llFooter.setVisibility(View.GONE);
        if (NetworkUtils.isConnected(this)) {
            showProgressDialog();
            DocManager manager = new DocManager(new DocParser(), this);
            String expertUserId = userId;
            if (expertUserId.contains("@tutorchat.example")) {
                expertUserId = expertUserId.split("@")[0];
            }
            manager.endChat("req_tag_end_chat", questionId, expertUserId);
        } else {
            showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Strips HTML tags for the question text and capitalizes its first character. Tapping it shows
     * the full stripped text in a bottom sheet. Image URLs come from the original HTML: the first
     * is shown, and tapping the container opens all of them in ImageViewerActivity. With no
     * images, the container is hidden.
     */
    private void displayAskedQuestion(String quesHtml) {
        final String quesText = CommonUtils.removeHTMLTags(quesHtml);
        tv_question.setText(DocUtils.makeFirstCharCapital(Html.fromHtml(quesText.trim()).toString()));
        tv_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetailQuestionInBottomSheet(quesText);
            }
        });
        final ArrayList<String> imageUrls = CommonUtils.parseImageTag(quesHtml);
        if (imageUrls.size() > 0) {
            que_image_container.setVisibility(View.VISIBLE);
            que_image_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("imageUrls", imageUrls);
                    openActivity(ImageViewerActivity.class, bundle);
                }
            });
            String url = imageUrls.get(0);
            iv_question.setImageUrl(url, QuavodorApplication.getInstance().getImageLoader());

        } else {
            que_image_container.setVisibility(View.GONE);
        }


    }

    /**
     * Shows the question text in a bottom sheet under the tag "bottomSheetDialog".
     */
    private void openDetailQuestionInBottomSheet(String questionString) {
        QuestionBottomSheetFragment questionBottomSheetFragment = QuestionBottomSheetFragment.newInstance(questionString);
        questionBottomSheetFragment.show(getSupportFragmentManager(),"bottomSheetDialog");
    }

}
