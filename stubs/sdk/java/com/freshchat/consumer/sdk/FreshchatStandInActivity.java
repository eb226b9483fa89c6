// Stand-in screen for Freshchat's conversation screen (the Freshchat SDK is not served by any
// registry). It says which service it stands for and shows the filter and user it was opened with.
package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class FreshchatStandInActivity extends Activity {

    public static final String EXTRA_TITLE = "freshchat_stand_in_title";
    public static final String EXTRA_TAGS = "freshchat_stand_in_tags";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(TextUtils.isEmpty(title) ? "Freshchat" : title);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        layout.addView(text("Freshchat", 20));
        layout.addView(text("This screen stands in for Freshchat's support chat, which is not part of this build.", 16));
        if (!TextUtils.isEmpty(title)) {
            layout.addView(text("Conversation: " + title, 14));
        }
        ArrayList<String> tags = getIntent().getStringArrayListExtra(EXTRA_TAGS);
        if (tags != null && !tags.isEmpty()) {
            layout.addView(text("Tags: " + TextUtils.join(", ", tags), 14));
        }
        FreshchatUser user = Freshchat.getInstance(this).getUser();
        if (user != null && !TextUtils.isEmpty(user.getFirstName())) {
            layout.addView(text("User: " + user.getFirstName()
                    + (TextUtils.isEmpty(user.getLastName()) ? "" : " " + user.getLastName()), 14));
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    private TextView text(String value, int sizeSp) {
        TextView textView = new TextView(this);
        textView.setText(value);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }
}
