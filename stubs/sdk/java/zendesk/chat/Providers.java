// Stand-in for the Zendesk Chat SDK's provider holder, which no registry serves. The push provider
// exists only once Chat is initialised.
package zendesk.chat;

public class Providers {

    private PushNotificationsProvider pushNotificationsProvider;

    Providers() {
    }

    synchronized void setPushNotificationsProvider(PushNotificationsProvider provider) {
        this.pushNotificationsProvider = provider;
    }

    /**
     * Null until Chat.INSTANCE.init has run.
     */
    public synchronized PushNotificationsProvider pushNotificationsProvider() {
        return pushNotificationsProvider;
    }
}
