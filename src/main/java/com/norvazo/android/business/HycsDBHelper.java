/*
 * Opens the app's SQLite database through an inner SQLiteOpenHelper and exposes thin insert,
 * update, delete, raw SQL and query calls on it. The constructor opens a writable handle at once.
 * cleanup closes that handle, and the handle must not be used afterwards until establishDb runs
 * again. Callers create one helper per operation and call cleanup when done.
 */
package com.norvazo.android.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.norvazo.android.business.User.HycsUserDao;
import com.norvazo.android.business.User.HycsUserProfileDao;
import com.norvazo.android.business.storage.StorageDao;

public class HycsDBHelper {
	public final static String DB_NAME = "HycsDB";// 数据库名称
	/**
	 * Raising this runs onUpgrade, which drops and recreates every table, so stored rows are lost.
	 */
	public final static int DB_VERSION = 3;// 数据库版本

	public static final String CREATETABLE_STATISTIC = "CREATE TABLE oldstatisticdata"
			+ " (_id integer primary key autoincrement, path varchar(255), origsendtime VARCHAR(20), ext VARCHAR(20))";
	public static final String DROPTABLE_STATISTIC = "DROP TABLE IF EXISTS oldstatisticdata";

	private static final String CLASSNAME = HycsDBHelper.class.getSimpleName();

	protected final DBOpenHelper dbOpenHelper;
	protected SQLiteDatabase db;

	public HycsDBHelper(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		establishDb();
	}

	protected void establishDb() {
		if (db == null) {
			db = dbOpenHelper.getWritableDatabase();
		}
	}

	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public long insert(String dbTable, ContentValues initialValues) {
		return db.insert(dbTable, null, initialValues);
	}

	public int update(String dbTable, ContentValues updateValues,
			String whereClause, String[] args) {
		return db.update(dbTable, updateValues, whereClause, args);
	}

	public int delete(String dbtable, String whereClouse, String[] args) {
		return db.delete(dbtable, whereClouse, args);
	}

	public void excuteSql(String sql) {
		db.execSQL(sql);
	}

	public Cursor query(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public Cursor query(SQLiteQueryBuilder qb, String[] project,
			String where, String[] args, String sortOrder, String limit) {
		// Group-by and having are passed as null, so only projection, where, sort order and limit
		// apply, together with whatever the builder already holds.
		return qb.query(db, project, where, args, null, null, sortOrder, limit);
	}

	/**
	 * 创建及更新数据表
	 * 
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context c) {
			super(c, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Tables are created in order inside one try block; if one statement fails, the
			// remaining ones are skipped and the error is swallowed.
			try {
				db.execSQL(HycsUserDao.CREATETABLE);
				db.execSQL(HycsUserProfileDao.CREATETABLE);
				db.execSQL(StorageDao.CREATETABLE);
				db.execSQL(CREATETABLE_STATISTIC);
			} catch (SQLException e) {
				// 建表失败时忽略
			}
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The version numbers are ignored: any version change drops all four tables and
			// rebuilds them through onCreate.
			db.execSQL(HycsUserDao.DROPTABLE);
			db.execSQL(HycsUserProfileDao.DROPTABLE);
			db.execSQL(StorageDao.DROPTABLE);
			db.execSQL(HycsDBHelper.DROPTABLE_STATISTIC);
			onCreate(db);
		}
	}
}
