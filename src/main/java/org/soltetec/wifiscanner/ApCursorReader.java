package org.soltetec.wifiscanner;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Abst			: Utility class to provide a way to read access points from the ApDatabase.
 * 
 * USAGE		:
 * ApCursorReader cr = db.openReader();
 * while((record = cr.readNext()) != null){
 * 	// Process record
 * }
 */

public final class ApCursorReader {

	private Cursor cursor;
	private SQLiteDatabase database;
	final ApDatabase db;

	public ApCursorReader(ApDatabase db, Cursor cursor, SQLiteDatabase database) {
		this.db = db;
		this.cursor = cursor;
		this.database = database;

	}

	/**
	 * readNext
	 * @return the next record, or null when there are no more (the cursor is then closed)
	 */
	public final ScanRecord readNext() {
		// Column indices 0 to 8 must match the column order of the query behind this cursor.
		if (cursor.moveToNext()) {
			// The BSSID is stored as a number; 0x001122334455 becomes "001122334455", then
			// "00:11:22:33:44:55".
			String bssid = String.format("%012x", cursor.getLong(0));
			bssid = bssid.substring(0, 2) + ":" + bssid.substring(2, 4) + ":" + bssid.substring(4, 6) + ":" + bssid.substring(6, 8) + ":" + bssid.substring(8, 10) + ":"
					+ bssid.substring(10, 12);
			ScanRecord rec = new ScanRecord();
			rec.bssid = bssid;
			rec.ssid = cursor.getString(1);
			rec.longitude = cursor.getDouble(2);
			rec.latitude = cursor.getDouble(3);
			rec.capabilities = cursor.getString(4);
			rec.time = cursor.getLong(5);
			rec.frequency = cursor.getInt(6);
			rec.accuracy = cursor.getInt(7);
			rec.level = cursor.getInt(8);
			return rec;

		}
		cursor.close();
		return null;
	}

}
