// Stand-in for the Zendesk Chat SDK, which no registry serves. It keeps the account key, the
// provider configuration (visitor info) and the push token it is given; the chat screen itself is
// the stand-in zendesk.messaging.MessagingActivity.
package zendesk.chat;

import android.content.Context;

public enum Chat {
    INSTANCE;

    private Context context;
    private String accountKey;
    private ChatProvidersConfiguration chatProvidersConfiguration;
    private final Providers providers = new Providers();

    public synchronized void init(Context context, String accountKey) {
        this.context = context.getApplicationContext();
        this.accountKey = accountKey;
        providers.setPushNotificationsProvider(new PushNotificationsProvider());
    }

    public synchronized boolean isInitialised() {
        return context != null;
    }

    public synchronized String getAccountKey() {
        return accountKey;
    }

    public synchronized void setChatProvidersConfiguration(ChatProvidersConfiguration configuration) {
        this.chatProvidersConfiguration = configuration;
    }

    public synchronized ChatProvidersConfiguration getChatProvidersConfiguration() {
        return chatProvidersConfiguration;
    }

    public Providers providers() {
        return providers;
    }
}
