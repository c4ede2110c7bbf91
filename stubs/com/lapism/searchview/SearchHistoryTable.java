// Stand-in for the com.lapism.searchview library's SearchHistoryTable.
package com.lapism.searchview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the com.lapism.searchview library's SearchHistoryTable: keeps submitted queries in
 * its own SQLite database, one row per distinct query with the time it was last added.
 */
public class SearchHistoryTable {

    private static final String DATABASE_NAME = "search_history.db";
    private static final String TABLE = "search_history";
    private static final String COLUMN_TERM = "term";
    private static final String COLUMN_TIME = "time";

    private final SQLiteOpenHelper helper;

    public SearchHistoryTable(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_TERM + " TEXT NOT NULL UNIQUE, " + COLUMN_TIME + " INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only version 1 exists.
            }
        };
    }

    /**
     * Adding a query that is already stored replaces its row, so it moves to the newest time.
     */
    public void addItem(SearchItem item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TERM, item.getText().toString());
        values.put(COLUMN_TIME, System.currentTimeMillis());
        try {
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }

    /**
     * The stored queries, newest first.
     */
    public List<SearchItem> getAllItems() {
        List<SearchItem> items = new ArrayList<>();
        try {
            Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{COLUMN_TERM},
                    null, null, null, null, COLUMN_TIME + " DESC, _id DESC");
            try {
                while (cursor.moveToNext()) {
                    items.add(new SearchItem(cursor.getString(0)));
                }
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
        return items;
    }
}
