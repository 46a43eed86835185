/*
 * Keeps the accounts that logged in on this device in one SQLite table, through a process-wide
 * helper opened on the application context. Rows are keyed by the server's mid, which the table
 * holds unique. Updates find their row by the mid inside the ContentValues, and updateOrInsert
 * falls back to an insert when no row matched. destory closes the helper and drops it, so the next
 * getInstance opens a new one.
 */
package com.vellalin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellalin.to.UserTO;

/**
 * The accounts that have logged in on this device.
 */
public class DatabaseUtil extends SQLiteOpenHelper {

	private static final String DB_NAME = "mg_user.db";
	private static final String TABLE = "user";

	public static final String MID = "mid";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String NICKNAME = "nickname";
	public static final String LAST_LOGIN_TIME = "last_login_time";

	private static DatabaseUtil instance;

	private DatabaseUtil(Context context) {
		// Schema version 1; onUpgrade does nothing, so raising it alters no table.
		super(context, DB_NAME, null, 1);
	}

	public static synchronized DatabaseUtil getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the singleton from holding on to an activity.
			instance = new DatabaseUtil(context.getApplicationContext());
		}
		return instance;
	}

	public static synchronized void destory() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is needed because CursorAdapter requires a column of that name in its cursor.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MID + " INTEGER UNIQUE, " + USERNAME + " TEXT, " + PASSWORD + " TEXT, "
				+ NICKNAME + " TEXT, " + LAST_LOGIN_TIME + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private ContentValues toValues(UserTO user) {
		ContentValues values = new ContentValues();
		values.put(MID, user.mid);
		values.put(USERNAME, user.userName);
		values.put(PASSWORD, user.password);
		values.put(NICKNAME, user.nickName);
		values.put(LAST_LOGIN_TIME, user.lastLoginTime);
		return values;
	}

	public void inserUser(UserTO user) {
		getWritableDatabase().insert(TABLE, null, toValues(user));
	}

	public void updateOrInsert(UserTO user) {
		// Example: a mid that already has a row gets all five columns rewritten; an unknown mid
		// updates 0 rows and is inserted.
		if (updateUser(toValues(user)) == 0) {
			inserUser(user);
		}
	}

	/** Sets the last login time of the user with that mid. */
	public void updateUser(UserTO user) {
		ContentValues values = new ContentValues();
		values.put(MID, user.mid);
		values.put(LAST_LOGIN_TIME, user.lastLoginTime);
		// Only those two columns change, and a mid with no row changes nothing, unlike
		// updateOrInsert.
		updateUser(values);
	}

	/** Sets the given columns of the user whose mid they hold. */
	public int updateUser(ContentValues values) {
		// values must hold MID; the mid column is rewritten with the same value it is matched on.
		return getWritableDatabase().update(TABLE, values, MID + "=?",
				new String[] { values.getAsString(MID) });
	}

	public void updateUserPassword(long mid, String password) {
		ContentValues values = new ContentValues();
		values.put(MID, mid);
		values.put(PASSWORD, password);
		updateUser(values);
	}

	public void deleteUser(long mid) {
		getWritableDatabase().delete(TABLE, MID + "=?", new String[] { String.valueOf(mid) });
	}

	/** All saved users, newest login first. */
	public Cursor getAllUserCursor() {
		return getReadableDatabase().query(TABLE, null, null, null, null, null,
				LAST_LOGIN_TIME + " DESC");
	}

	public UserTO parseUserTO(Cursor cursor) {
		UserTO user = new UserTO();
		// getColumnIndexOrThrow throws when a column is absent, so the cursor must cover all five,
		// as getAllUserCursor's query of every column does.
		user.mid = cursor.getLong(cursor.getColumnIndexOrThrow(MID));
		user.userName = cursor.getString(cursor.getColumnIndexOrThrow(USERNAME));
		user.password = cursor.getString(cursor.getColumnIndexOrThrow(PASSWORD));
		user.nickName = cursor.getString(cursor.getColumnIndexOrThrow(NICKNAME));
		user.lastLoginTime = cursor.getLong(cursor.getColumnIndexOrThrow(LAST_LOGIN_TIME));
		return user;
	}
}
