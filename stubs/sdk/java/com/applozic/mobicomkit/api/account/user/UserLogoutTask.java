// Stand-in for the Applozic chat SDK, which no registry serves: logs the chat user out on the
// replacement server (POST /applozic/logout) and forgets the local login and chat state.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

import com.applozic.mobicomkit.api.AlServerClient;
import com.applozic.mobicomkit.api.conversation.AlChatSync;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class UserLogoutTask extends AsyncTask<Void, Void, Exception> {

    public interface TaskListener {
        void onSuccess(Context context);

        void onFailure(Exception exception);
    }

    private final TaskListener taskListener;
    private final WeakReference<Context> context;
    private final Context appContext;

    public UserLogoutTask(TaskListener taskListener, Context context) {
        this.taskListener = taskListener;
        this.context = new WeakReference<>(context);
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        MobiComUserPreference preference = MobiComUserPreference.getInstance(appContext);
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", preference.getUserId());
            AlServerClient.post("/logout", params);
        } catch (Exception e) {
            return e;
        }
        preference.clear();
        AlChatSync.reset(appContext);
        return null;
    }

    @Override
    protected void onPostExecute(Exception exception) {
        if (taskListener == null) {
            return;
        }
        if (exception == null) {
            Context ctx = context.get();
            taskListener.onSuccess(ctx != null ? ctx : appContext);
        } else {
            taskListener.onFailure(exception);
        }
    }
}
