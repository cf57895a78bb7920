/*
 * Keeps one process-wide list of contacts, built from the system Phone data table, where each row
 * is one number of one contact. queryContactAll rebuilds the list on a fresh thread, swaps it into
 * contactList and then broadcasts. getContactListAll returns whichever list is current, which is
 * the empty starting list before the first load finishes.
 */
package com.bralevo.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.bralevo.App;
import com.bralevo.data.bean.ContactInfo;
import com.bralevo.newcontact.PinyinComparator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The system contacts, read off the main thread; "MY_ACTION" is sent when they are in. */
public class T9Service {
    private static final T9Service instance = new T9Service();

    /**
     * Replaced whole rather than filled in place, and volatile, so a reader on another thread sees
     * either the old list or the finished new one.
     */
    private volatile List<ContactInfo> contactList = new ArrayList<ContactInfo>();

    public static T9Service getInstance() {
        return instance;
    }

    public void queryContactAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = App.getContext();
                // When two loads overlap, the one that finishes last decides the list.
                contactList = readContacts(context);
                context.sendBroadcast(new Intent("MY_ACTION"));
            }
        }).start();
    }

    public List<ContactInfo> getContactListAll() {
        return contactList;
    }

    /** One ContactInfo per contact, with all its numbers. */
    private static List<ContactInfo> readContacts(Context context) {
        // Keyed by contact id in first-seen order: rows (1, A, 111) and (1, A, 222) give one entry
        // with phone 111 and numberList [111, 222].
        Map<String, ContactInfo> contacts = new LinkedHashMap<String, ContactInfo>();
        // Any exception below, such as a SecurityException without the contacts permission, stops
        // reading. The contacts gathered so far are still returned, an empty list if there are
        // none.
        try {
            Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                ContactInfo info = contacts.get(cursor.getString(0));
                if (info == null) {
                    info = new ContactInfo();
                    info.name = cursor.getString(1);
                    info.phone = cursor.getString(2);
                    info.numberList = new ArrayList<String>();
                    info.sortLetters = PinyinComparator.sortLetter(info.name);
                    contacts.put(cursor.getString(0), info);
                }
                info.numberList.add(cursor.getString(2));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<ContactInfo>(contacts.values());
    }
}
