/*
 * Keeps a local SQLite log of looked-up codes with their code type and a text timestamp. The
 * static add opens its own helper, inserts one row and closes it again, while query and clear work
 * on a helper that the caller keeps open.
 */
package com.brirolio.decode.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 本机的查询记录：条码、条码类型、查询时间
 */
public class HistoryDB extends SQLiteOpenHelper {

	private static final String TABLE = "history";

	public HistoryDB(Context context) {
		super(context, "history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " code TEXT, codetype TEXT, time TEXT)");
	}

	/**
	 * Left empty because the schema is still at version 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 记下一次查询
	 */
	public static void add(Context context, String code, String codeType) {
		ContentValues values = new ContentValues();
		values.put("code", code);
		values.put("codetype", codeType);
		values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		HistoryDB db = new HistoryDB(context);
		db.getWritableDatabase().insert(TABLE, null, values);
		db.close();
	}

	/**
	 * 全部记录，最新的在前
	 */
	public Cursor query() {
		// AUTOINCREMENT ids only grow, so sorting by _id descending puts the latest insert first.
		return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC");
	}

	/**
	 * 清空记录，返回删除的条数
	 */
	public int clear() {
		// A where clause of "1" matches every row and makes delete report how many rows it
		// removed.
		return getWritableDatabase().delete(TABLE, "1", null);
	}
}
