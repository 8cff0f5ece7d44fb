/*
 * Handles tables that hold at most one recommendation row per lid. The same code serves both
 * my_recommend and favor_recommend through a tableName argument.
 */
package cn.velderio.yueduqi.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velderio.yueduqi.model.Reader;

public class RecommendTableDao {
	public static String myRecommendTable = "my_recommend";
	public static String favorRecommendTable = "favor_recommend";
	private static String idColumn = "_id";

	public static void deleteByLid(String tableName, int lid) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		String where = lidColumn + "=" + lid;
		db.delete(tableName, where, null);
	}

	/**
	 * No _id is supplied, so with the unique index on lid, replace deletes any row with that lid
	 * and inserts a new row with a fresh _id.
	 */
	public static void replaceRecommend(String tableName, int lid, String data) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		ContentValues cv = new ContentValues();
		cv.put(lidColumn, lid);
		cv.put(dataColumn, data);
		db.replace(tableName, null, cv);
	}

	public static void createTable(String tableName, SQLiteDatabase db) {
		String sql = "create table if not exists " + tableName + "(" + idColumn + " integer primary key, " + lidColumn
				+ " integer, " + dataColumn + " text not null);";
		db.execSQL(sql);
		sql = "drop index if exists idx_lid";
		db.execSQL(sql);
		// For example, "my_recommend" gives the index "uidx_my_recommend_lid", which makes each
		// lid occur only once in that table.
		String idxName = "uidx_" + tableName + "_" + lidColumn;
		sql = "create unique index if not exists " + idxName + " on " + tableName + "(" + lidColumn + ");";
		db.execSQL(sql);
	}

	public static String lidColumn = "lid";
	public static String dataColumn = "data";
}
