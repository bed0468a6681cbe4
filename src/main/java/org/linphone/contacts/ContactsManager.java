/*
 * Queries the contacts provider's phone rows, sorted by display name, and turns each row into an
 * immutable Contact of name and normalised number.
 */
package org.linphone.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/** Loads the phone's contacts with their numbers; it needs READ_CONTACTS. */
public class ContactsManager {
    public static class Contact {
        public final String name;
        public final String number;

        Contact(String name, String number) {
            this.name = name;
            this.number = number;
        }
    }

    private final Context context;

    public ContactsManager(Context context) {
        this.context = context;
    }

    /** One contact per number, by name; a number keeps only its digits and a leading +. */
    public List<Contact> loadContacts() {
        List<Contact> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        // A null cursor yields an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // There is one Contact per phone row, so a person with two numbers appears twice.
                // The regex keeps digits and every "+": "+1 (555) 010-0" becomes "+15550100".
                contacts.add(new Contact(cursor.getString(0), cursor.getString(1).replaceAll("[^0-9+]", "")));
            }
            cursor.close();
        }
        return contacts;
    }
}
