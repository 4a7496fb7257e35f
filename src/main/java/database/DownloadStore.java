/*
 * Keeps downloads in a SQLite table of auto-numbered ids and image links. It reads all rows back
 * as DownloadItem objects in id order and deletes rows by id.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public class DownloadStore extends SQLiteOpenHelper {
    public static final String TABLE_DOWNLOADS = "downloads";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_IMAGE_URL = "image_url";

    public DownloadStore(Context context) {
        // The schema is at version 1 and onUpgrade does nothing, so any schema change needs code
        // there.
        super(context, "quotes_diary.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOADS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_IMAGE_URL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<DownloadItem> loadItems() {
        List<DownloadItem> items = new ArrayList<>();
        // Null columns and filters select every column of every row, ordered by id from lowest to
        // highest; an empty table gives an empty list.
        try (Cursor cursor = getReadableDatabase().query(TABLE_DOWNLOADS, null, null, null, null, null, COLUMN_ID)) {
            while (cursor.moveToNext()) {
                // The items are built without calling load(), so their file names stay unset until
                // the caller loads them.
                items.add(new DownloadItem(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_IMAGE_URL))));
            }
        }
        return items;
    }

    public void delete(int id) {
        // The id is passed as a bound argument; an id with no row deletes nothing.
        getWritableDatabase().delete(TABLE_DOWNLOADS, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
