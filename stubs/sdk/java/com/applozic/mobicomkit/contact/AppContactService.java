// Stand-in for the Applozic chat SDK, which no registry serves: the chat users known on this device,
// filled from channel member lists; an unknown id yields a contact named after the id.
package com.applozic.mobicomkit.contact;

import android.content.Context;

import com.applozic.mobicommons.people.contact.Contact;

import java.util.HashMap;
import java.util.Map;

public class AppContactService {

    private static final Map<String, Contact> CONTACTS = new HashMap<>();

    public AppContactService(Context context) {
    }

    public Contact getContactById(String userId) {
        synchronized (CONTACTS) {
            Contact contact = CONTACTS.get(userId);
            if (contact == null) {
                contact = new Contact(userId, null);
                CONTACTS.put(userId, contact);
            }
            return contact;
        }
    }

    /** Records a user's display name, e.g. from a channel's member list. */
    public static void upsertContact(String userId, String displayName) {
        synchronized (CONTACTS) {
            Contact contact = CONTACTS.get(userId);
            if (contact == null) {
                CONTACTS.put(userId, new Contact(userId, displayName));
            } else if (displayName != null && !displayName.isEmpty()) {
                contact.setDisplayName(displayName);
            }
        }
    }

    public static void clear() {
        synchronized (CONTACTS) {
            CONTACTS.clear();
        }
    }
}
