// Stand-in for the Zendesk Messaging SDK's chat screen (Zendesk is not served by any registry). It
// is a plain screen that says which service it stands for and shows the engines and visitor it was
// opened with.
package zendesk.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import zendesk.chat.Chat;
import zendesk.chat.ChatConfiguration;
import zendesk.chat.ChatProvidersConfiguration;
import zendesk.chat.VisitorInfo;

public class MessagingActivity extends Activity {

    public static final String EXTRA_ENGINES = "zendesk_stand_in_engines";
    public static final String EXTRA_AGENT_AVAILABILITY = "zendesk_stand_in_agent_availability";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ArrayList<String> engineIds = new ArrayList<>();

        public Builder withEngines(Engine... engines) {
            engineIds.clear();
            if (engines != null) {
                for (Engine engine : engines) {
                    engineIds.add(engine.getId());
                }
            }
            return this;
        }

        private Intent intent(Context context, Configuration... configurations) {
            Intent intent = new Intent(context, MessagingActivity.class);
            intent.putStringArrayListExtra(EXTRA_ENGINES, new ArrayList<>(engineIds));
            if (configurations != null) {
                // Of the configurations, this stub keeps only a ChatConfiguration's
                // agent-availability flag in the intent, and no check of agent availability
                // follows, unlike Zendesk's screen, which acts on that setting.
                for (Configuration configuration : configurations) {
                    if (configuration instanceof ChatConfiguration) {
                        intent.putExtra(EXTRA_AGENT_AVAILABILITY, ((ChatConfiguration) configuration).isAgentAvailabilityEnabled());
                    }
                }
            }
            return intent;
        }

        public void show(Context context, Configuration... configurations) {
            Intent intent = intent(context, configurations);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Zendesk's messaging screen runs a conversation with the chosen engines; this stub holds no
     * conversation and only shows fixed text, the engine ids it was given and the visitor name
     * kept in Chat.INSTANCE.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Zendesk Chat");

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        layout.addView(text("Zendesk Chat", 20));
        layout.addView(text("This screen stands in for Zendesk's support chat, which is not part of this build.", 16));
        ArrayList<String> engines = getIntent().getStringArrayListExtra(EXTRA_ENGINES);
        if (engines != null && !engines.isEmpty()) {
            layout.addView(text("Engines: " + TextUtils.join(", ", engines), 14));
        }
        ChatProvidersConfiguration configuration = Chat.INSTANCE.getChatProvidersConfiguration();
        VisitorInfo visitor = configuration != null ? configuration.getVisitorInfo() : null;
        if (visitor != null && !TextUtils.isEmpty(visitor.getName())) {
            layout.addView(text("Visitor: " + visitor.getName(), 14));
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
