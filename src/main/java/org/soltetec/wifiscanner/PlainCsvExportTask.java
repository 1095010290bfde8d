/*
 * Exports all stored access points as comma-separated text under a ten-column header, running once
 * on a Timer thread. Holding the ApDatabase lock, it recreates the file, reads rows through
 * ApCursorReader, posts PlainCsvProgressUpdater every twentieth row and writes one line per
 * record. Each line carries the 2.4 GHz channel derived from the frequency. Then, still inside the
 * lock, it posts PlainCsvShareRunnable and cancels its own timer.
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
 * Writes every stored access point to the CSV export file, then posts the share step to the UI
 * thread.
 */
final class PlainCsvExportTask extends TimerTask {
	final WifiScanner scanner;
	final ProgressDialog progressDialog;
	final Timer timer;
	PlainCsvExportTask(WifiScanner wifiScanner, ProgressDialog progressDialog, Timer timer) {
		this.scanner = wifiScanner;
		this.progressDialog = progressDialog;
		this.timer = timer;
	}

	@Override
	public final void run() {
		// The database lock is held for the whole export, so nothing else using that lock can run
		// until the file is done.
		synchronized (ApDatabase.getLock()) {
			// Export all data!
			try {
				// Deleted first so no earlier export is left behind.
				WifiScanner.exportCsvFile.delete();

				// If the file cannot be created, the loop never runs and control passes to the
				// IOException handler.
				FileOutputStream fos = new FileOutputStream(WifiScanner.exportCsvFile);
				BufferedOutputStream out = new BufferedOutputStream(fos);

				// Output the header
				out.write("Unix time,BSSID,Signal strength(-dBm),SSID,Longitude,Latitude,GPS Accuracy,AP Capabilities, Channel, Frequency\n".getBytes());



				// Only marks the file for removal when the VM exits; the share step can still read
				// it now.
				WifiScanner.exportCsvFile.deleteOnExit();

				// Prepare for export to CSV

        ApCursorReader cr = WifiScanner.logDatabase.openReader();
        WifiScanner.prepareExport(scanner);
        ScanRecord record = null;
         // readNext returns null after the last row, which ends the loop.
         while ((record = cr.readNext()) != null) {
            // exportCount is the row counter shown in the progress message.
            scanner.exportCount++;

            // Progress is posted on rows 1, 21, 41 and so on, which keeps the number of UI posts
            // low.
            if ((scanner.exportCount % 20) == 1) {
              scanner.uiHandler.post(new PlainCsvProgressUpdater(this));
            }

            // Example: level -60, ssid "a,b" and frequency 2412 give -60 in the signal column, "a
            // b" as SSID, "1" as channel and 2412 as frequency; the level keeps its sign as
            // stored.
            try {

              String capabilities = "";
              String frequency = "";


              String myLevel = "";

              // 2437 becomes the text "2437" and selects channel "6"; 5180 matches nothing and
              // leaves "-".
              frequency = Integer.toString(record.frequency);
              capabilities = record.capabilities;

              String channel = "-";

              // 2.4 GHz centre frequencies in MHz: 2412 + 5·(n−1) for channels 1 to 13, 2484 for
              // channel 14; anything else gives "-".
              if (frequency.equals("2412")) {  channel = "1"; }
              else if (frequency.equals("2417")) {  channel = "2"; }
              else if (frequency.equals("2422")) {  channel = "3"; }
              else if (frequency.equals("2427")) {  channel = "4"; }
              else if (frequency.equals("2432")) {  channel = "5"; }
              else if (frequency.equals("2437")) {  channel = "6"; }
              else if (frequency.equals("2442")) {  channel = "7"; }
              else if (frequency.equals("2447")) {  channel = "8"; }
              else if (frequency.equals("2452")) {  channel = "9"; }
              else if (frequency.equals("2457")) {  channel = "10"; }
              else if (frequency.equals("2462")) {  channel = "11"; }
              else if (frequency.equals("2467")) {  channel = "12"; }
              else if (frequency.equals("2472")) {  channel = "13"; }
              else if (frequency.equals("2484")) {  channel = "14"; }

              if (!capabilities.toUpperCase().contains("WEP")){
                if (!capabilities.toUpperCase().contains("WPA")){	
                  myLevel = "";
                }else {
                  myLevel = "1";
                }
              }else{
                myLevel = "2";
              }

              // Commas in the SSID become spaces so the column count holds. Any row that throws
              // while being formatted is skipped and the export carries on.
              out.write((Long.toString(record.time) + "," + record.bssid + "," + record.level + "," + (record.ssid == null ? "Hidden" : record.ssid).replace(",", " ") + "," + Double.toString(record.longitude) + "," + Double.toString(record.latitude) + "," + Integer.toString(record.accuracy) + "," + record.capabilities + "," + channel + "," + Integer.toString(record.frequency) + "\n").getBytes());
            } catch (final Throwable ix) {
              // Skip
            }

          }
				// Tidy up                                     
				out.flush();
				out.close();
			} catch (final IOException io) {
				Log.e("WIFITracker", io.getMessage(), io);
			}
			// Posted even after an IOException, so the progress dialog is always dismissed.
			// Cancelling the timer ends its thread.
			scanner.uiHandler.post(new PlainCsvShareRunnable(this));

			timer.cancel();
		}

	}

}
