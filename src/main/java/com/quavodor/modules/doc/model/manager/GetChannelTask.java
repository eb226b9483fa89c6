/*
 * Fetches a channel by its client group id on a background thread and delivers the result to a
 * listener on the main thread. The service, id and listener are fixed at construction; the task
 * does nothing else with the result.
 */
package com.quavodor.modules.doc.model.manager;

import android.os.AsyncTask;

import com.applozic.mobicomkit.channel.service.ChannelService;
import com.applozic.mobicommons.people.channel.Channel;

public class GetChannelTask extends AsyncTask<Void, Void, Channel> {
    private ChannelService channelService;
    private String clientGroupId;
    private GetChannelTaskListener getChannelTaskListener;

    public GetChannelTask(ChannelService channelService, String clientGroupId, GetChannelTaskListener getChannelTaskListener) {
        this.channelService = channelService;
        this.clientGroupId = clientGroupId;
        this.getChannelTaskListener = getChannelTaskListener;
    }

    @Override
    protected Channel doInBackground(Void[] objects) {
        // Runs off the main thread, so the blocking lookup in ChannelService does not stall the
        // UI.
        return channelService.getChannelInfo(clientGroupId);
    }

    @Override
    protected void onPostExecute(Channel channel) {
        super.onPostExecute(channel);
        // Called on the main thread with whatever the lookup returned; the listener is used
        // without a null check, so one must be supplied.
        getChannelTaskListener.onChannelResult(channel);
    }

    public interface GetChannelTaskListener {
        void onChannelResult(Channel channel);
    }
}
