/*
 * Stores the signed-in user's session and profile fields in the SQLite table current_user, inside
 * the haosicar_db database. Rows are written from a UserInfo by insert, read by select, rewritten
 * by reLoginUpdate and removed by delete, and every one of these matches on userId. The table has
 * no key or unique constraint, so calling insert twice with the same userId stores two rows.
 */
package com.mirivia.haosicar.entity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirivia.haosicar.entity.UserInfo;

public class CurrentUserDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "haosicar_db";
	/**
	 * Raising this value makes onUpgrade run on existing installs.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "current_user"; // 表名
	/**
	 * These constants must match the column names written out in the onCreate SQL.
	 */
	private static final String USER_ID = "userId";
	private static final String SESSION_ID = "sessionId";
	private static final String IDENTITY = "identity";
	private static final String CODE = "code";
	private static final String PHOTO = "photo";
	private static final String HAOSI_APP_ROOT = "haosiAppRoot";
	private static final String PURCHASE_STOREID = "purchaseStoreId";
	private static final String HOME_TEL = "homeTel";
	private static final String PURCHASE_TEL = "purchaseTel";
	private static final String AGENT_TEL = "agentTel";
	

	public CurrentUserDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists current_user(userId text,sessionId text,identity text,code text,photo text,haosiAppRoot text,purchaseStoreId text,homeTel text,purchaseTel text,agentTel text)";
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	  // Drops all stored users before recreating the table, so an upgrade signs everyone out
	  // locally.
	  String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
	  db.execSQL(sql);
	  onCreate(db);
	}

	/**
	 * The caller owns the returned cursor and must close it. It may hold more than one row when
	 * insert ran twice for the same user.
	 */
	public Cursor select(String user_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, USER_ID + "=?",
				new String[] { user_id }, null, null, null);
		return cursor;
	}

	public long insert(UserInfo user) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(USER_ID, user.getUserId());
		cv.put(SESSION_ID, user.getSessionId());
		cv.put(IDENTITY, user.getIdentity());
		cv.put(CODE, user.getCode());
		cv.put(PHOTO, user.getPhoto());
		cv.put(HAOSI_APP_ROOT, user.getHaosiAppRoot());
		cv.put(PURCHASE_STOREID, user.getPurchaseStoreId());
		cv.put(HOME_TEL, user.getHomeTel());
		cv.put(PURCHASE_TEL, user.getPurchaseTel());
		cv.put(AGENT_TEL, user.getAgentTel());
		
		
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}
	
	public void delete(String userId){
		
		SQLiteDatabase db = this.getWritableDatabase();
		String where = USER_ID + "=?";
		String [] whereValue ={userId};
		db.delete(TABLE_NAME, where, whereValue);
	}
	
	/**
	 * Rewrites every column of the rows whose userId matches. If no row matches, nothing is
	 * written and no row is added.
	 */
	public void reLoginUpdate(UserInfo user){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = USER_ID + "=?";
		String[] whereValue = { user.getUserId() };

		ContentValues cv = new ContentValues();

		cv.put(USER_ID, user.getUserId());
		cv.put(SESSION_ID, user.getSessionId());
		cv.put(IDENTITY, user.getIdentity());
		cv.put(CODE, user.getCode());
		cv.put(PHOTO, user.getPhoto());
		cv.put(HAOSI_APP_ROOT, user.getHaosiAppRoot());
		cv.put(PURCHASE_STOREID, user.getPurchaseStoreId());
		cv.put(HOME_TEL, user.getHomeTel());
		cv.put(PURCHASE_TEL, user.getPurchaseTel());
		cv.put(AGENT_TEL, user.getAgentTel());

		db.update(TABLE_NAME, cv, where, whereValue);
	}

}
