/*
 * Wraps one SQLite file, the main database or its backup copy, opened writable in the constructor
 * and reused by thin insert, update, delete and query pass-throughs until cleanup closes it. The
 * nested open helper creates the single table from HycsTreeDao's statement and, on a version
 * change, drops and recreates it.
 */
package com.norvazo.android.business.tree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 * 运营树数据库操作类，与HycsDBHelper相同，库文件为hycsdb_tree或其备份库
 */
public class HycsTreeHelper {
	public final static String DB_NAME = "hycsdb_tree";// 数据库名称
	public final static String DB_NAME_BACKUP = "hycsdb_tree_Backup";// 备份数据库名称
	public final static int DB_VERSION = 1;// 数据库版本

	protected final DBOpenHelper dbOpenHelper;
	protected SQLiteDatabase db;

	public HycsTreeHelper(Context context) {
		this(context, false);
	}

	public HycsTreeHelper(Context context, boolean backup) {
		// The flag only picks which file name the open helper uses; both files share the same
		// schema and version.
		dbOpenHelper = new DBOpenHelper(context, backup ? DB_NAME_BACKUP : DB_NAME);
		establishDb();
	}

	/**
	 * Opens only when no handle is held, so a repeat call reuses the open database.
	 */
	protected void establishDb() {
		if (db == null) {
			db = dbOpenHelper.getWritableDatabase();
		}
	}

	/**
	 * After this the data methods have no handle to use; db is set to null so a later establishDb
	 * opens the file again.
	 */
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

	public Cursor query(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public Cursor query(SQLiteQueryBuilder qb, String[] project,
			String where, String[] args, String sortOrder, String limit) {
		return qb.query(db, project, where, args, null, null, sortOrder, limit);
	}

	/**
	 * 创建及更新数据表
	 * 
	 * The copy from assets may carry user_version 0, so onCreate also runs on a filled database;
	 * the existing table then makes CREATE fail, which is ignored and keeps the rows.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context c, String name) {
			super(c, name, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL(HycsTreeDao.CREATETABLE);
			} catch (SQLException e) {
				// 表已存在时忽略
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every version change discards the stored rows: the table is dropped, then onCreate
			// builds it empty.
			db.execSQL(HycsTreeDao.DROPTABLE);
			onCreate(db);
		}
	}
}
