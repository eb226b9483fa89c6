// Stand-in for the Zendesk Chat SDK's push provider, which no registry serves. It keeps the push
// token it is given.
package zendesk.chat;

public class PushNotificationsProvider {

    private String pushToken;

    PushNotificationsProvider() {
    }

    public synchronized void registerPushToken(String token) {
        this.pushToken = token;
    }

    public synchronized String getPushToken() {
        return pushToken;
    }
}
