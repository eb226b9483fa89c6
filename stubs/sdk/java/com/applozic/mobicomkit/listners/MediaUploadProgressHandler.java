// Stand-in for the Applozic chat SDK, which no registry serves: progress of sending a message with an
// attachment; oldMessageKey is the key the message got when it was built.
package com.applozic.mobicomkit.listners;

import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.exception.ApplozicException;

public interface MediaUploadProgressHandler {
    void onUploadStarted(ApplozicException exception, String oldMessageKey);

    void onProgressUpdate(int percentage, ApplozicException exception, String oldMessageKey);

    void onCancelled(ApplozicException exception, String oldMessageKey);

    void onCompleted(ApplozicException exception, String oldMessageKey);

    void onSent(Message message, String oldMessageKey);
}
