// Stand-in for the Applozic chat SDK, which no registry serves: the id of the conversation the user has open
// (a user id, or a channel key as text), null when none.
package com.applozic.mobicomkit.broadcast;

public class BroadcastService {
    public static String currentUserId;
}
