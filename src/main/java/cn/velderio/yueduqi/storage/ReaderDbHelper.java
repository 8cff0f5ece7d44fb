/*
 * Opens the "reader" SQLite database and creates every table the DAO classes use.
 */
package cn.velderio.yueduqi.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReaderDbHelper extends SQLiteOpenHelper {
    /**
     * Changing this value triggers onUpgrade or onDowngrade on the next open.
     */
    private static final int VERSION = 6;

    public ReaderDbHelper(Context context) {
        super(context, "reader", null, VERSION);
    }

    /**
     * Each createTable uses "if not exists", so running it again on an existing database keeps the
     * current tables and data.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        BookmarkDao.createTable(db);
        LocalBookmarkDao.createTable(db);
        BookshelfDao.createTable(db);
        LocalBookshelfDao.createTable(db);
        BookshelfRemoveDao.createTable(db);
        RecommendBooksDao.createTable(db);
        RecommendTableDao.createTable(RecommendTableDao.myRecommendTable, db);
        RecommendTableDao.createTable(RecommendTableDao.favorRecommendTable, db);
    }

    /**
     * Upgrade and downgrade only create missing tables; the columns of existing tables are not
     * changed.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
