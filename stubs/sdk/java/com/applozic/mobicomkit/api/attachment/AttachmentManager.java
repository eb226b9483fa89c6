// Stand-in for the Applozic chat SDK, which no registry serves: keeps the keys of messages whose
// attachment is being uploaded or downloaded right now.
package com.applozic.mobicomkit.api.attachment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AttachmentManager {

    private static final Set<String> IN_PROGRESS = Collections.synchronizedSet(new HashSet<String>());

    public static boolean isAttachmentInProgress(String messageKey) {
        return messageKey != null && IN_PROGRESS.contains(messageKey);
    }

    public static void setInProgress(String messageKey, boolean inProgress) {
        if (messageKey == null) {
            return;
        }
        if (inProgress) {
            IN_PROGRESS.add(messageKey);
        } else {
            IN_PROGRESS.remove(messageKey);
        }
    }
}
