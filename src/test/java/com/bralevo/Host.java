/*
 * Backs the call-log and contacts providers with in-memory SQLite, so tests insert rows through
 * the content resolver and the app reads them back with ordinary queries. register() installs one
 * provider instance per authority, and each instance creates both tables in its own database; the
 * authority picks the table, and the rest of the URI is ignored. Inserts and deletes notify
 * observers of the URI, but updates do not. Every cursor returned is kept in the static cursors
 * list, which register() clears, so a test can check that all of them were closed. The static
 * helpers also set the cached user and the active network, and poll the main looper for background
 * results.
 */
package com.bralevo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone gives the app and Robolectric lacks: the call-log and contacts providers (a
 * SQLite table each), plus the cached user, the network, and waiting for background work.
 */
public class Host extends ContentProvider {
    /** Every cursor the providers handed out since register(). */
    public static final List<Cursor> cursors = new ArrayList<Cursor>();
    /**
     * One in-memory database per provider instance; nothing survives a new register().
     */
    private SQLiteDatabase db;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void register() {
        cursors.clear();
        // Each call builds a separate instance and runs its onCreate, so the two authorities share
        // no data.
        Robolectric.setupContentProvider(Host.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(Host.class, ContactsContract.AUTHORITY);
    }

    /**
     * The columns are the Phone constants contact_id, display_name and data1 (the number);
     * repeating an id adds a second number to the same contact.
     */
    public static void addContact(String id, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.CONTACT_ID, id);
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        context().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /**
     * name may be null, which gives a call with no cached name.
     */
    public static void addCall(String number, String name, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        context().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** The cached account, and the area code ("" for none). */
    public static void user(String account, String password, String userInfoJson, String areaCode) {
        // Mode 0 is MODE_PRIVATE; commit writes at once, so an activity built afterwards reads
        // these values.
        context().getSharedPreferences("user", 0).edit().putString("account", account)
                .putString("password", password).putString("userInfo", userInfoJson).commit();
        context().getSharedPreferences("app", 0).edit().putString("areaCode", areaCode).commit();
    }

    /** The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
    public static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network; any other value gives a connected, available
        // network of that type with subtype 0.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds: background threads post their results there. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline; the condition is checked before any idling, so one that already
        // holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads time to post before the looper runs what they
            // queued.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public boolean onCreate() {
        // A null path opens an in-memory database.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE call_log (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
                + " type INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)");
        // Named for the authority com.android.contacts with its dots turned into underscores;
        // data1 is the column Phone.NUMBER names.
        db.execSQL("CREATE TABLE com_android_contacts (_id INTEGER PRIMARY KEY, contact_id TEXT, display_name TEXT, data1 TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        // Example: com.android.contacts gives com_android_contacts and call_log stays call_log, so
        // Phone.CONTENT_URI and CallLog.Calls.CONTENT_URI resolve by authority alone.
        return uri.getAuthority().replace('.', '_');
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // No grouping; the selection, arguments and sort order pass straight to SQLite, so a
        // projection naming a column the table lacks fails there.
        Cursor cursor = db.query(table(uri), projection, selection, args, null, null, sortOrder);
        // Kept until the next register(), whether open or closed.
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        // Notifying lets observers registered on these URIs react to the new row.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int deleted = db.delete(table(uri), selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Unlike insert and delete, this notifies no change.
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
