/*
 * Turns the "message_json" extra back into a chat Message with GsonUtils, then loads the first of
 * its local file paths into the full-screen ImageView through Glide. The close button ends the
 * activity, and so does each failure path.
 */
package com.quavodor.modules.doc.controller.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicommons.json.GsonUtils;
import com.bumptech.glide.Glide;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;

import java.io.File;

/**
 * Shows a downloaded chat image full screen. ChattingAdapter passes the chat message as JSON in
 * "message_json"; the first local file path of that message is displayed.
 */
public class FullScreenImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        ImageView imageView = (ImageView) findViewById(R.id.iv_full_screen_image);
        findViewById(R.id.iv_close_full_screen_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String messageJson = getIntent().getStringExtra("message_json");
        // With no JSON at all, the screen closes silently before any parsing is tried.
        if (TextUtils.isEmpty(messageJson)) {
            finish();
            return;
        }
        Message message = (Message) GsonUtils.getObjectFromJson(messageJson, Message.class);
        // A message that fails to parse or lists no file path closes the screen with a toast
        // instead of showing an empty view.
        if (message == null || message.getFilePaths() == null || message.getFilePaths().isEmpty()) {
            showShortToast("Image is not available");
            finish();
            return;
        }
        // The path is read as a local file through Uri.fromFile, and any further paths in the list
        // are ignored.
        Glide.with(this).load(Uri.fromFile(new File(message.getFilePaths().get(0)))).into(imageView);
    }
}
