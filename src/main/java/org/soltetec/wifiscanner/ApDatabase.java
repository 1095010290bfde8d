/*
 * Keeps Wi-Fi access point readings in SQLite. shouldLog holds at most one row per BSSID and
 * replaces it only when a stronger signal level arrives, and openReader hands every row to
 * ApCursorReader in COLUMNS order. A second table holds text per long tile key through loadCached
 * and saveCached. The static lock from getLock is not taken here: callers that walk all rows
 * synchronize on it themselves, while shouldLog synchronizes on the helper instance.
 */
package org.soltetec.wifiscanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.net.wifi.ScanResult;

/**
 * The access point store: one row per BSSID with its strongest reading, and the Open Wi-Fi
 * database's answers cached per map tile.
 */
public final class ApDatabase extends SQLiteOpenHelper {

	/**
	 * Static, so all instances share it; the export tasks hold it for a full pass over the rows.
	 */
	private static final Object lock = new Object();

	/** Column order as ApCursorReader reads it. */
	private static final String[] COLUMNS = { "bssid", "ssid", "longitude", "latitude", "capabilities", "time", "frequency", "accuracy", "level" };

	public ApDatabase(Context context) {
		super(context, "WiFiTracker", null, 1);
		// Opened here, so that a damaged database fails in the constructor.
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// bssid is the integer primary key, so each access point has at most one row and
		// CONFLICT_REPLACE inserts overwrite it.
		db.execSQL("CREATE TABLE aps (bssid INTEGER PRIMARY KEY, ssid TEXT, longitude REAL, latitude REAL, capabilities TEXT, time INTEGER, level INTEGER, accuracy INTEGER, frequency INTEGER)");
		db.execSQL("CREATE TABLE tiles (tile INTEGER PRIMARY KEY, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The lock that readers of all stored access points hold.
	 */
	public static Object getLock() {
		return lock;
	}

	/**
	 * Stores the reading when its BSSID is new or it is stronger than the stored one.
	 * @return true when the reading was stored
	 */
	public synchronized boolean shouldLog(ScanResult sr, Location location) {
		// The colon-separated hex BSSID becomes one number: "00:11:22:33:44:55" parses as hex
		// 001122334455, which is 73588229205. A malformed BSSID throws NumberFormatException to
		// the caller.
		final long bssid = Long.parseLong(sr.BSSID.replace(":", ""), 16);
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor c = db.rawQuery("SELECT level FROM aps WHERE bssid = ?", new String[] { Long.toString(bssid) });
		try {
			// An equal or weaker level keeps the stored row: with -60 stored, a new -70 or -60
			// returns false and -55 is stored. With no row, control falls through to the insert.
			if (c.moveToFirst() && c.getInt(0) >= sr.level) {
				return false;
			}
		} finally {
			c.close();
		}
		final ContentValues values = new ContentValues();
		values.put("bssid", bssid);
		values.put("ssid", sr.SSID);
		values.put("longitude", location.getLongitude());
		values.put("latitude", location.getLatitude());
		values.put("capabilities", sr.capabilities);
		values.put("time", location.getTime());
		values.put("level", sr.level);
		values.put("accuracy", (int) location.getAccuracy());
		values.put("frequency", sr.frequency);
		// The replace overwrites every column, so location, time and accuracy always belong to the
		// strongest reading.
		db.insertWithOnConflict("aps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return true;
	}

	/**
	 * A reader over every stored access point.
	 */
	public ApCursorReader openReader() {
		final SQLiteDatabase db = getReadableDatabase();
		// The cursor is not closed here; it passes open to ApCursorReader together with the
		// database.
		return new ApCursorReader(this, db.query("aps", COLUMNS, null, null, null, null, null), db);
	}

	public int countRecords() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "aps");
	}

	public void clear() {
		// Deletes only the aps rows; the tiles cache is kept.
		getWritableDatabase().delete("aps", null, null);
	}

	/**
	 * @return the stored answer for the tile, or null when there is none
	 */
	public String loadCached(long tileKey) {
		final Cursor c = getReadableDatabase().rawQuery("SELECT data FROM tiles WHERE tile = ?", new String[] { Long.toString(tileKey) });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public void saveCached(long tileKey, String text) {
		final ContentValues values = new ContentValues();
		values.put("tile", tileKey);
		values.put("data", text);
		// Replaces any earlier text for the same tile key, so loadCached returns the latest save.
		getWritableDatabase().insertWithOnConflict("tiles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
