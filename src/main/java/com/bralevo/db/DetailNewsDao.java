/*
 * Opens or creates detail_news.db at version 1 through SQLiteOpenHelper, which runs onCreate to
 * make the table the first time the database is opened. findSelected reads every stored phone into
 * a list of CustomPerosn, in the order the query returns them.
 */
package com.bralevo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralevo.data.bean.CustomPerosn;

import java.util.ArrayList;
import java.util.List;

/** The saved common numbers, in table common_number of detail_news.db. */
public class DetailNewsDao extends SQLiteOpenHelper {

    public DetailNewsDao(Context context) {
        super(context, "detail_news.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // phone is the primary key, so each number can be stored only once.
        db.execSQL("CREATE TABLE common_number (phone TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }

    public List<CustomPerosn> findSelected() {
        List<CustomPerosn> list = new ArrayList<CustomPerosn>();
        Cursor cursor = getReadableDatabase().query("common_number", new String[]{"phone"}, null, null, null, null, null);
        // An empty table gives an empty list, not null.
        while (cursor.moveToNext()) {
            list.add(new CustomPerosn(cursor.getString(0)));
        }
        cursor.close();
        return list;
    }
}
