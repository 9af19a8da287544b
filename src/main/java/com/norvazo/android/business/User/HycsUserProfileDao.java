/*
 * Stores user profiles in a local SQLite table keyed by a unique uid: the schema strings, an
 * insert-or-update, delete by uid, an existence check, and a where-clause query that maps rows
 * back to MUserProfile. Each operation opens its own HycsDBHelper and calls cleanup in a finally
 * block, so no database handle is kept between calls. insert first calls isExist, which opens a
 * second helper, and then either updates the row for that uid or inserts a new one. Reads go
 * through query, which depends on the column order of COLS.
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

public class HycsUserProfileDao {

	private static HycsUserProfileDao instance;

	private static final String TAG = HycsUserProfileDao.class.getSimpleName();

	private static final String TABLE_NAME = "HycsUserProfile";

	private static final String KEY_ID = "_id";
	private static final String KEY_UID = "uid";
	public static final String KEY_NAME = "name";
	private static final String KEY_NICK = "nick";
	private static final String KEY_SEX = "sex";
	private static final String KEY_DISTRICT = "district";
	private static final String KEY_BIRTHDAY = "birthday";
	private static final String KEY_ASTROLOGY = "astrology";
	private static final String KEY_SIGNATURE = "signature";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_PHONE_ACTIVATED = "phone_activated";
	private static final String KEY_EMAIL = "email";

	/**
	 * Column order is fixed: _id at 0, uid at 1, then name through email at 2 to 12. CREATETABLE's
	 * placeholders and the index-based reads in query both depend on this order, so a new column
	 * must be appended here and matched in both places.
	 */
	private static final String[] COLS = new String[] { KEY_ID, KEY_UID, KEY_NAME, KEY_NICK, KEY_SEX, KEY_DISTRICT,
			KEY_BIRTHDAY, KEY_ASTROLOGY, KEY_SIGNATURE, KEY_IMAGE, KEY_PHONE, KEY_PHONE_ACTIVATED, KEY_EMAIL };

	public static final String DROPTABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	/**
	 * The 13 placeholders are filled from COLS in order. This makes _id an autoincrement integer
	 * key, uid a unique non-null integer, and the other 11 columns TEXT, so phone_activated is
	 * stored as text.
	 */
	public static final String CREATETABLE = "CREATE TABLE " + TABLE_NAME
			+ String.format(" (%s INTEGER PRIMARY KEY autoincrement "
					+ ",%s INTEGER UNIQUE NOT NULL," + "%s TEXT, %s TEXT, %s TEXT,  %s TEXT,  %s TEXT,  %s TEXT,  %s TEXT,  %s TEXT,  %s TEXT,  %s TEXT,  %s TEXT)", (Object[])COLS);

	private Context context;

	public HycsUserProfileDao(Context context) {
		super();
		this.context = context;
	}

	public static HycsUserProfileDao getInstance(Context context) {

		return instance == null ? new HycsUserProfileDao(context)
				: instance;
	}

	/**
	 * Works as an upsert on uid and writes all twelve profile columns either way. It returns the
	 * helper's update result when a row for the uid exists, or its insert result otherwise. A
	 * SQLException is rethrown only after cleanup has run.
	 */
	public long insert(MUserProfile profile) {
		long val;
		HycsDBHelper helper = new HycsDBHelper(context);
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_UID, profile.getUid());
			values.put(KEY_NAME, profile.getName());
			values.put(KEY_NICK, profile.getNick());
			values.put(KEY_SEX, profile.getSex());
			values.put(KEY_DISTRICT, profile.getDistrict());
			values.put(KEY_BIRTHDAY, profile.getBirthday());
			values.put(KEY_ASTROLOGY, profile.getAstrology());
			values.put(KEY_SIGNATURE, profile.getSignature());
			values.put(KEY_IMAGE, profile.getImage());
			values.put(KEY_PHONE, profile.getPhone());
			values.put(KEY_PHONE_ACTIVATED, profile.getPhone_activated());
			values.put(KEY_EMAIL, profile.getEmail());

			// Because uid is UNIQUE, inserting an existing uid would fail, so this check chooses
			// between update and insert. If isExist hits an error, it reports false and the insert
			// path is taken.
			if (isExist(profile)) {
				val = helper.update(TABLE_NAME, values, KEY_UID
						+ "=?", new String[] { String.valueOf(profile.getUid()) });
				Log.d(TAG, String.format("update userProfile:uid=%d", profile.getUid()));
				return val;
			}
			val = helper.insert(TABLE_NAME, values);
			Log.d(TAG, String.format("insert userProfile:uid=%d", profile.getUid()));

		} catch (SQLException e) {
			throw e;
		} finally {
			helper.cleanup();
		}
		return val;
	}

	public int delete(int uid) {
		HycsDBHelper helper = new HycsDBHelper(context);
		int val;
		try {
			val = helper.delete(TABLE_NAME,
					KEY_UID + "=?", new String[] { String.valueOf(uid) });
			Log.d(TAG, String.format("delete Profile:uid=%d", uid));
		} catch (SQLException e) {
			throw e;
		} finally {
			helper.cleanup();
		}
		return val;
	}

	/**
	 * Counts rows with the profile's uid. count(*) always yields exactly one row, and the UNIQUE
	 * constraint keeps its value at 0 or 1. Any exception is logged and the method returns false.
	 */
	public boolean isExist(MUserProfile userProflie) {
		Cursor cursor = null;
		int uId = userProflie.getUid();
		boolean ret = false;
		HycsDBHelper helper = new HycsDBHelper(context);
		try {
			cursor = helper.query("select count(*) from " + TABLE_NAME + " where "
					+ KEY_UID + "='" + uId + "'", null);
			if (cursor != null) {
				cursor.moveToFirst();
				int count = cursor.getInt(0);
				if (count > 0) {
					ret = true;
					Log.d(TAG, "data Exist uId=" + String.valueOf(uId));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (helper != null)
				helper.cleanup();
		}
		return ret;
	}

	/**
	 * Because uid is UNIQUE the list holds at most one profile. The method returns null when no
	 * row matches.
	 */
	public MUserProfile getUserProfileByUid(int uid) {
		List<MUserProfile> list = query(KEY_UID + "='" + uid + "'");
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * The where text is appended unchanged into the builder's WHERE clause, and a null or empty
	 * value selects every row. Fields are read by position, and column 0 (_id) is not mapped. The
	 * returned list is never null; no match gives an empty list.
	 */
	public List<MUserProfile> query(String where) {
		List<MUserProfile> ret = new ArrayList<MUserProfile>();
		Cursor c = null;
		int numRows = 0;
		HycsDBHelper helper = new HycsDBHelper(context);
		SQLiteQueryBuilder mSQLiteQueryBuilder = new SQLiteQueryBuilder();
		mSQLiteQueryBuilder.setTables(TABLE_NAME);
		if (!TextUtils.isEmpty(where)) {
			mSQLiteQueryBuilder.appendWhere(where);
		}
		try {
			c = helper.query(mSQLiteQueryBuilder, COLS, null, null, null, null);
			numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				MUserProfile pro = new MUserProfile();
				pro.setUid(c.getInt(1));
				pro.setName(c.getString(2));
				pro.setNick(c.getString(3));
				pro.setSex(c.getString(4));
				pro.setDistrict(c.getString(5));
				pro.setBirthday(c.getString(6));
				pro.setAstrology(c.getString(7));
				pro.setSignature(c.getString(8));
				pro.setImage(c.getString(9));
				pro.setPhone(c.getString(10));
				pro.setPhone_activated(c.getString(11));
				pro.setEmail(c.getString(12));
				ret.add(pro);
				c.moveToNext();
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			helper.cleanup();
		}
		Log.d(TAG, String.format("query UserProfile ,where=(%s),count=%d", where, numRows));
		return ret;
	}

}
