// Stand-in for the Zendesk Messaging SDK's engine type, which no registry serves: a service the
// messaging screen talks to.
package zendesk.messaging;

public interface Engine {

    String getId();
}
