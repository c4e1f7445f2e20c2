/*
 * Stores one saved view per map and mode in a single SQLite table, keyed by the map name plus
 * "_3d" or "_2d". saveMapState() deletes the row for that key before inserting a new one, so
 * saving again replaces the earlier view. getMapState() reads it back into a new Projector, or
 * returns null when no row exists for the key.
 */
package com.zalmevex.mapview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Map状态管理类,用于场景的状态保存与读取
 */
class MapStateData extends SQLiteOpenHelper {

	public MapStateData(Context context) {
		// Uses database "mapstate" at version 1 with the default cursor factory.
		this(context, "mapstate", null, 1);
	}

	public MapStateData(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table mapstate(name text,scale float,rotate float,skew float,transx float,transy float)";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Column rotate stores getRotateZ() and skew stores getRotateX(); for example, map "a" in 3D
	 * is saved under "a_3d".
	 */
	void saveMapState(Projector p, DefaultMap map, boolean is3d) {
		String tablename = map.mapName;
		if (is3d) {
			tablename += "_3d";
		} else {
			tablename += "_2d";
		}

		// 首先删除场景
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("mapstate", "name=?", new String[] { tablename });

		// 添加最新的场景记录
		ContentValues cv = new ContentValues();
		cv.put("name", tablename);
		cv.put("scale", p.getScale());
		cv.put("rotate", p.getRotateZ());
		cv.put("skew", p.getRotateX());
		cv.put("transx", p.getTranslateX());
		cv.put("transy", p.getTranslateY());

		db.insert("mapstate", null, cv);

		db.close();
	}

	Projector getMapState(DefaultMap map, boolean is3d) {
		String tablename = map.mapName;
		if (is3d) {
			tablename += "_3d";
		} else {
			tablename += "_2d";
		}

		Projector ret = new Projector(0);

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db
				.query("mapstate", new String[] { "scale", "rotate", "skew",
						"transx", "transy" }, "name=?",
						new String[] { tablename }, null, null, null);
		// Only the first matching row is read; cursor and database are closed on both paths.
		if (cursor.moveToNext()) {
			ret.setScale(cursor.getFloat(0));
			ret.setRotateZ(cursor.getFloat(1));
			ret.setRotateX(cursor.getFloat(2));
			ret.setTranslate(cursor.getFloat(3), cursor.getFloat(4));

			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();

			return null;
		}

		return ret;
	}

}
