// Stand-in for the Zendesk Messaging SDK's configuration type, which no registry serves: settings
// passed to the messaging screen.
package zendesk.messaging;

public interface Configuration {
}
