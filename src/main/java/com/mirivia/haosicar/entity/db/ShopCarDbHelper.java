/*
 * Keeps a shopping cart in the SQLite table shop_car, one row per product id, with all columns
 * stored as text. changeData is the main write path: it inserts a product that is not yet stored,
 * or otherwise adds a signed quantity change to the stored count. When that count reaches zero,
 * the row is deleted. updateCart applies the same count change for a CartEntity, and getKindCount
 * reports how many distinct products are in the cart.
 */
package com.mirivia.haosicar.entity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.mirivia.haosicar.entity.CartEntity;
import com.mirivia.haosicar.entity.Product;

public class ShopCarDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "shopcard_db"; // 数据库名字
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "shop_car"; // 表名
	private static final String _ID = "_id";
	private static final String NAME = "name";
	private static final String PHOTO = "photo";
	private static final String COUNT = "count";
	private static final String PRICE = "price";

	public ShopCarDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here defines the cursor indexes: _id is 0, name 1, photo 2, count 3, price
		// 4. update and updateCart read count at index 3.
		String sql = "create table if not exists shop_car(_id text,name text,photo text,count text,price text)";
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	  String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
	  db.execSQL(sql);
	  onCreate(db);
	}

	/**
	 * Counts rows, meaning distinct products, not the sum of the quantities.
	 */
	public long getKindCount() {
		SQLiteDatabase db = this.getReadableDatabase();

		String sql = "SELECT COUNT(*) FROM shop_car";
		SQLiteStatement statement = db.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor selectAll() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}

	public Cursor select(String _id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, _ID + "=?",
				new String[] { _id }, null, null, null);
		return cursor;
	}

	public boolean selectContain(String _id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, _ID + "=?",
				new String[] { _id }, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return false;
		} else {
			cursor.close();
			return true;
		}
	}

	/**
	 * Checks for an existing row first, so changeData does not create a duplicate row for the same
	 * product id.
	 */
	public void changeData(Product product, int count) {
		if (selectContain(product.getId())) {
			update(product, count);
		} else {
			insert(product, count);
		}
	}

	/**
	 * Expects a row with this cart's id to already exist.
	 */
	public void changeDataCart(CartEntity cart, int count) {
		updateCart(cart, count);
	}

	public long insert(Product product, int count) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(_ID, product.getId());
		cv.put(NAME, product.getName());
		cv.put(PHOTO, product.getPhoto());
		cv.put(COUNT, String.valueOf(count));
		cv.put(PRICE, product.getPrice());
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}

	public void update(Product product, int count) {

		String oldCount;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, _ID + "=?", new String[]{product.getId()}, null, null, null);
		cursor.moveToFirst();
		oldCount=cursor.getString(3);
		cursor.close();
		// Example: a stored count of "2" with count -2 gives 0 and deletes the row; with count 1
		// it gives "3". Only exactly zero deletes the row; any other result, including a negative
		// one, is written back.
		int newCount=Integer.parseInt(oldCount)+count;
		if (newCount == 0) {
			delete(product.getId());
		} else {
			db = this.getWritableDatabase();
			String where = _ID + "=?";
			String[] whereValue = { product.getId() };

			ContentValues cv = new ContentValues();

			cv.put(COUNT, String.valueOf(newCount));

			db.update(TABLE_NAME, cv, where, whereValue);
		}
	}

	public void updateCart(CartEntity cart, int count) {

		String oldCount;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, _ID + "=?",
				new String[] { cart.getId() }, null, null, null);
		cursor.moveToFirst();
		oldCount = cursor.getString(3);
		cursor.close();
		// Same rule as update: a result of exactly zero removes the row, and any other value is
		// stored as text.
		int newCount = Integer.parseInt(oldCount) + count;
		if (newCount == 0) {
			delete(cart.getId());
		} else {
			db = this.getWritableDatabase();
			String where = _ID + "=?";
			String[] whereValue = { cart.getId() };

			ContentValues cv = new ContentValues();

			cv.put(COUNT, String.valueOf(newCount));

			db.update(TABLE_NAME, cv, where, whereValue);
		}
	}

	public void delete(String productId) {

		SQLiteDatabase db = this.getWritableDatabase();
		String where = _ID + "=?";
		String[] whereValue = { productId };

		db.delete(TABLE_NAME, where, whereValue);
	}

	/**
	 * Deletes every row but keeps the table.
	 */
	public void clean() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}

}
