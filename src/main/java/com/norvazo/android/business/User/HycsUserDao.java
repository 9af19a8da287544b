/*
 * Stores users in the HycsUser table, where uid and name must each be unique. Every method opens
 * its own HycsDBHelper and calls cleanup in a finally block, so no connection outlives a call.
 * insert acts as an upsert keyed by uid: it asks isExist first, then updates or inserts. query
 * builds MUser objects ordered by last login time, newest first.
 */
package com.norvazo.android.business.User;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.business.HycsDBHelper;

import java.util.ArrayList;
import java.util.List;

public class HycsUserDao {

	public static final String DROPTABLE = "DROP TABLE IF EXISTS HycsUser";

	private static final String TAG = HycsUserDao.class.getSimpleName();

	private static final String TABLE_NAME = "HycsUser";

	private static final String KEY_ID = "_id";

	private static final String KEY_UID = "uid";

	public static final String KEY_NAME = "name";

	private static final String KEY_PASSWORD = "password";

	private static final String KEY_LASTLOGINTIME = "lastloginTime";

	private static final String[] COLS = new String[] { KEY_ID, KEY_UID,
			KEY_NAME, KEY_PASSWORD, KEY_LASTLOGINTIME };

	/**
	 * The five placeholders are filled from COLS in order, so COLS must match this column layout
	 * and the cursor indexes 1 to 4 that query reads.
	 */
	public static final String CREATETABLE = "CREATE TABLE " + TABLE_NAME
			+ String.format(" (%s INTEGER PRIMARY KEY autoincrement "
					+ ",%s INTEGER UNIQUE NOT NULL"
					+ ",%s Text UNIQUE NOT NULL"
					+ ",  %s TEXT,%s Long )", (Object[]) COLS);

	private static HycsUserDao instance;
	private Context context;

	/**
	 * Returns the stored instance when one is set, otherwise a new DAO bound to the given context.
	 */
	public static HycsUserDao getInstance(Context context) {
		return (instance == null) ? new HycsUserDao(context) : instance;
	}

	public HycsUserDao(Context context) {
		this.context =context;
	}

	/**
	 * 保存并插入用户字段
	 * 
	 * @param mUser
	 */
	public long insert(MUser mUser) {
		// Returns the number of updated rows for an existing uid, or the new row id from insert.
		// SQLiteDatabase reports -1 when the insert fails, for example on a duplicate name.
		long rc = -1;
		HycsDBHelper dbHelper = new HycsDBHelper(context);
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_UID, mUser.getUid());
			initialValues.put(KEY_NAME, mUser.getName());
			initialValues.put(KEY_PASSWORD, mUser.getPassword());
			initialValues.put(KEY_LASTLOGINTIME, mUser.getLastLoginTime());

			if (isExist(mUser)) {
				rc = dbHelper.update(TABLE_NAME, initialValues, KEY_UID + "=?",
						new String[] { String.valueOf(mUser.getUid()) });
				Log.d(TAG, String.format("update user:uid=%d",
						mUser.getUid()));
			} else {
				rc = dbHelper.insert(TABLE_NAME, initialValues);
				Log.d(TAG, String.format("insert user:uid=%d",
						mUser.getUid()));
			}
		
		} catch (SQLException ex) {
			throw ex;
		} finally {
			dbHelper.cleanup();
		}
		return rc;
	}

	/**
	 * 删除用户数据
	 * 
	 * @param uId
	 *            用户id
	 * @return 删除的记录数
	 */
	public int delete(int uId) {
		int rc = 0;
		HycsDBHelper dbHelper = new HycsDBHelper(context);
		try {
			rc = dbHelper.delete(TABLE_NAME, KEY_UID + "=?",
					new String[] { String.valueOf(uId) });
			Log.d(TAG, String.format("delete user:uid=%d", uId));
		} catch (SQLException ex) {
			throw ex;
		} finally {
			dbHelper.cleanup();
		}
		return rc;
	}

	/**
	 * 判断用户是否存在
	 * 
	 * @param user
	 */
	public boolean isExist(MUser user) {

		// Any error is logged and reported as false, which sends insert down the insert branch.
		boolean isExist = false;
		int uId = user.getUid();
		HycsDBHelper dbHelper = new HycsDBHelper(context);
		Cursor c = null;
		try {
			String sqlSelect = "select count(*) from " + TABLE_NAME + " where "
					+ KEY_UID + "='" + uId + "'";
			c = dbHelper.query(sqlSelect, null);
			if (c != null) {
				c.moveToFirst();
				int count = c.getInt(0);
				if (count > 0) {
					isExist = true;
					Log.d(TAG, "data Exist uId=" + String.valueOf(uId));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (dbHelper != null) {
				dbHelper.cleanup();
			}
		}
		return isExist;
	}

	/**
	 * 根据查询条件获得用户信息
	 * 
	 * @param where
	 *            查询条件
	 * @param limit
	 *            条目数量
	 * @return 用户信息集合
	 */
	public List<MUser> query(String where, String limit) {
		// The where text is appended raw to the builder; a null or empty where returns all rows,
		// and a null limit means no limit. Columns are read by position in COLS order. The cursor
		// is closed and the helper released even when a SQLException is rethrown.
		ArrayList<MUser> ret = new ArrayList<MUser>();
		Cursor c = null;
		HycsDBHelper dbHelper = new HycsDBHelper(context);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		if (!TextUtils.isEmpty(where)) {
			qb.appendWhere(where);
		}

		int numRows = 0;
		try {
			c = dbHelper.query(qb, COLS, null, null, KEY_LASTLOGINTIME
					+ " desc", limit);
			numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; i++) {
				MUser user = new MUser();
				user.setUid(c.getInt(1));
				user.setName(c.getString(2));
				user.setPassword(c.getString(3));
				user.setLastLoginTime(c.getLong(4));
				ret.add(user);
				c.moveToNext();
			}
		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			dbHelper.cleanup();
		}
			Log.d(TAG, String.format("query User ,where=(%s),count=%d", where,
					numRows));
		return ret;
	}

	/**
	 * 用户数量
	 * 
	 * @return int用户数量
	 */
	public int getUserCount() {
		// Returns 0 when the count query fails as well as when the table is empty.
		int iret = 0;
		HycsDBHelper dbHelper = new HycsDBHelper(context);
		Cursor c = null;
		try {
			String sqlSelect = "select count(*) from " + TABLE_NAME;
			c = dbHelper.query(sqlSelect, null);
			if (c != null) {
				c.moveToFirst();
				iret = c.getInt(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (dbHelper != null) {
				dbHelper.cleanup();
			}
		}
		return iret;
	}

	/**
	 * 根据用户uid值获取用户信息
	 * 
	 * @param userId
	 *            用户id
	 * @return 用户信息
	 */
	public MUser getUserById(int userId) {
		// Matches the uid as a quoted literal and returns the first row, or null when none match.
		List<MUser> ret = query(KEY_UID + "='" + userId + "'", null);
		if (ret != null && ret.size() > 0) {
			return ret.get(0);
		}
		return null;
	}

}
