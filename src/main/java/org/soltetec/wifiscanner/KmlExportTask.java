/*
 * Exports all stored access points as a KML document with one Placemark per row, running once on a
 * Timer thread. It holds the ApDatabase lock for the whole run, including file creation, the share
 * post and the timer cancel. Progress is posted every twentieth row through KmlProgressUpdater,
 * and the share step goes through KmlShareRunnable even after an I/O error.
 */
package org.soltetec.wifiscanner;

import android.app.ProgressDialog;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Writes every stored access point as a placemark to the KML export file, then posts the share step
 * to the UI thread.
 */
final class KmlExportTask extends TimerTask {
	final WifiScanner scanner;
	final ProgressDialog progressDialog;
	final Timer timer;
	KmlExportTask(WifiScanner wifiScanner, ProgressDialog progressDialog, Timer timer) {
		this.scanner = wifiScanner;
		this.progressDialog = progressDialog;
		this.timer = timer;
	}

	@Override
	public final void run() {
		synchronized (ApDatabase.getLock()) {
			try {
				WifiScanner.kmlFile.delete();
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(WifiScanner.kmlFile));
				out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<name>WiFi Access Points</name>\n".getBytes());

				ApCursorReader cr = WifiScanner.logDatabase.openReader();
				WifiScanner.prepareExport(scanner);
				ScanRecord record = null;
				// readNext returns null after the last row, which ends the loop.
				while ((record = cr.readNext()) != null) {
					scanner.exportCount++;
					if ((scanner.exportCount % 20) == 1) {
						scanner.uiHandler.post(new KmlProgressUpdater(this));
					}
					String ssid = record.ssid;
					if (ssid == null) {  ssid = "Hidden"; }
					// Escapes the name for XML text, doing "&" first so the later entities are not
					// escaped twice; a null SSID becomes "Hidden".
					ssid = WifiScanner.replaceAll(WifiScanner.replaceAll(WifiScanner.replaceAll(WifiScanner.replaceAll(ssid, "&", "&amp;"), "<", "&lt;"), ">", "&gt;"), "\"", "&quot;");
					// KML coordinates put longitude first, then latitude.
					out.write(("<Placemark>\n<name>" + ssid + "</name>\n<description>BSSID: " + record.bssid + "\nCapabilities: " + record.capabilities
							+ "\nSignal: " + record.level + " dBm\nFrequency: " + record.frequency + " MHz</description>\n<Point><coordinates>"
							+ record.longitude + "," + record.latitude + "</coordinates></Point>\n</Placemark>\n").getBytes());
				}
				out.write("</Document>\n</kml>\n".getBytes());
				out.flush();
				out.close();
			} catch (final IOException io) {
				Log.e("WIFITracker", io.getMessage(), io);
			}
			scanner.uiHandler.post(new KmlShareRunnable(this));

			timer.cancel();
		}
	}
}
