// Stand-in for the Zendesk Chat SDK's screen configuration, which no registry serves. It keeps
// whether agent availability is checked before the chat opens.
package zendesk.chat;

import zendesk.messaging.Configuration;

public class ChatConfiguration implements Configuration {

    private final boolean agentAvailabilityEnabled;

    private ChatConfiguration(boolean agentAvailabilityEnabled) {
        this.agentAvailabilityEnabled = agentAvailabilityEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isAgentAvailabilityEnabled() {
        return agentAvailabilityEnabled;
    }

    public static class Builder {
        private boolean agentAvailabilityEnabled = true;

        public Builder withAgentAvailabilityEnabled(boolean enabled) {
            this.agentAvailabilityEnabled = enabled;
            return this;
        }

        public ChatConfiguration build() {
            return new ChatConfiguration(agentAvailabilityEnabled);
        }
    }
}
