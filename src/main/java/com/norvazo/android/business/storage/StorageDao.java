/*
 * Keeps the Storage table, which maps each song id to its cached file name and last visit time,
 * for StorageBll's lookups and oldest-first eviction. Each method opens a fresh HycsDBHelper and
 * calls cleanup in finally, so no helper outlives a call. insert is an upsert guarded by isExist
 * and stamps the current time. query returns names sorted by that time, which makes eviction least
 * recent first.
 */
package com.norvazo.android.business.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.business.HycsDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲缓存Dao
 */
public class StorageDao  {

	/**
	 * 单例类
	 */
	private static StorageDao	instance;
	private static final String	TABLE_NAME	= "Storage";
	private static final String TAG  = StorageDao.class.getSimpleName();

	/**
	 * 列名
	 */
	private static final String	KEY_ID		= "_id";
	public static final String	KEY_SONGID	= "songId";
	public static final String	KEY_NAME	= "name";
	public static final String	KEY_LASTVISITTIME = "lastVisiteTime";

	private static final String[]	COLS				= new String[] { KEY_ID, KEY_SONGID, KEY_NAME, KEY_LASTVISITTIME };

	private Context	context;

	/**
	 * String.format takes COLS as its varargs and fills the four placeholders in order: _id is the
	 * autoincrement key, songId and name are both UNIQUE NOT NULL, and the visit time is a Long.
	 */
	public static final String	CREATETABLE	= "CREATE TABLE Storage" + String.format(" (%s INTEGER PRIMARY KEY autoincrement ,%s Text UNIQUE NOT NULL,%s Text UNIQUE NOT NULL, %s Long )", COLS);
	public static final String	DROPTABLE	= "DROP TABLE IF EXISTS Storage";
	public static final String	KEY_RESOURCEID = "resourceid";
	public static final String	KEY_ALBUM	= "album";
	public static final String	KEY_SINGER	= "singer";

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public StorageDao(Context context) {
		this.context = context;
	}

	/**
	 * @param context
	 * @return
	 */
	public static StorageDao getInstance(Context context) {
		// When instance is null, a new StorageDao is returned without being stored.
		if (instance == null)
			return new StorageDao(context);
		else
			return instance;
	}

	/**
	 * 插入纪录
	 * @param songId 
	 * @param name  
	 * @return
	 */
	public long insert(String songId, String name) {
		long val = 0;
		HycsDBHelper dbHelper = new HycsDBHelper(context);
		try {
			ContentValues values = new ContentValues();

			values.put(KEY_SONGID, songId);
			values.put(KEY_NAME, name);
			// Stamping the current time on every insert or update moves a re-saved song to the
			// back of the eviction order used by query.
			values.put(KEY_LASTVISITTIME, System.currentTimeMillis());
			
			// If a row exists for this id it is updated, otherwise a row is inserted; val holds
			// whichever result the helper returned.
			if (isExist(songId)) {
				val = dbHelper.update(TABLE_NAME, values, KEY_SONGID + "=?", new String[] { songId });
				Log.d(TAG, String.format("update storage:songId=%s", songId ));
			}else {
				val = dbHelper.insert(TABLE_NAME, values);
				Log.d(TAG, String.format("insert storage:songId=%s", songId ));
			}

		} catch (SQLException e) {
			throw e;
		} finally {
			dbHelper.cleanup();
		}
		return val;
	}

	public int delete(String songId) {
		int val = 0;
		HycsDBHelper dbHelper = new HycsDBHelper(context);
		try {
			 val = dbHelper.delete(TABLE_NAME,  KEY_SONGID + "=?", new String[] { songId });
			Log.d(TAG, String.format("delete storage:songId=%s", songId ));
		} catch (SQLException e) {
			throw e;
		} finally {
			dbHelper.cleanup();
		}
		return val;
	}
	
	
	public int deleteByName(String name) {
		int val = 0;
		HycsDBHelper dbHelper = new HycsDBHelper(context);
		try {
			 // Matches on the file name, which is unique, so StorageBll can drop a row knowing
			 // only the name it got from query.
			 val = dbHelper.delete(TABLE_NAME,  KEY_NAME + "=?", new String[] { name });
			Log.d(TAG, String.format("delete storage:name=%s", name ));
		} catch (SQLException e) {
			throw e;
		} finally {
			dbHelper.cleanup();
		}
		return val;
	}

	/**
	 * 缓存记录中是否存在
	 * 
	 * @param songId
	 * @return
	 */
	public boolean isExist(String songId) {
		boolean flag = false;

		HycsDBHelper dbHelper = new HycsDBHelper(context);
		Cursor c = null;
		try {
			// The id is quoted with sqlEscapeString because it is concatenated into the SQL text.
			c = dbHelper.query("select count(*) from Storage where"
								+ " songId=" + DatabaseUtils.sqlEscapeString(String.valueOf(songId)), null);
			if (c != null) {
				c.moveToFirst();
				int count = c.getInt(0);
				if (count > 0) {
					flag = true;
					Log.d(TAG, "data Exist songId=" + songId);
				}
			}
		} catch (Exception e) {
			// Any failure is logged and reported as false, which sends insert down the insert
			// branch.
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (dbHelper != null)
				dbHelper.cleanup();
		}

		return flag;
	}

	public List<String> query(String where, String limit) {
		Cursor c = null;
		int numRows = 0;
		List<String> ret = new ArrayList<String>();
		HycsDBHelper dbHelper = new HycsDBHelper(context);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);

		// where is appended as raw SQL, so callers must escape values themselves, as
		// getNameBySongId does.
		if (!TextUtils.isEmpty(where)) {
			qb.appendWhere(where);
		}

		try {
			// Ascending last visit time puts the least recently saved names first, and limit caps
			// how many rows come back.
			c = dbHelper.query(qb, COLS, null, null, KEY_LASTVISITTIME + " asc", limit);
			numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				// 列表中存放文件名
				// Index 2 is the name column in COLS order.
				ret.add(c.getString(2));
				c.moveToNext();
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			dbHelper.cleanup();

		}
		Log.d(TAG, String.format("query storage ,where=(%s),count=%d",  where,numRows));
		return ret;
	}
	
	/**
	 * 获取总记录数
	 * 
	 * @return
	 */
	public int getCount() {
		HycsDBHelper dbHelper = new HycsDBHelper(context);
		Cursor c = null;
		int count = 0;
		try {
			c = dbHelper.query("select count(*) from " + TABLE_NAME, null);
			// A null cursor or any exception gives 0.
			if (c == null)
				return count;
			c.moveToFirst();
			count = c.getInt(0);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
			if (dbHelper != null)
				dbHelper.cleanup();
		}

		return count;
	}
	
	public String getNameBySongId(String songId){
		// songId is UNIQUE, so at most one name matches; null when none does.
		List<String> ret = query(KEY_SONGID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(songId)), null);
		if (ret !=null  && ret.size()>0) {
			return ret.get(0);
		}
		return null;
	}
}
