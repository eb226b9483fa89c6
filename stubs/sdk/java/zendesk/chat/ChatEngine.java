// Stand-in for the Zendesk Chat SDK's messaging engine, which no registry serves. It names the
// chat service to the stand-in messaging screen.
package zendesk.chat;

import zendesk.messaging.Engine;

public class ChatEngine implements Engine {

    private ChatEngine() {
    }

    public static ChatEngine engine() {
        return new ChatEngine();
    }

    @Override
    public String getId() {
        return "Zendesk Chat";
    }
}
