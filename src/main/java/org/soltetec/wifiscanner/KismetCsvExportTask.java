/*
 * Exports all stored access points as a semicolon-separated netlist under a fixed header of 38
 * columns, running once on a Timer thread. It recreates the output file and writes the header.
 * Then, holding the ApDatabase lock, it reads rows through ApCursorReader, posts a
 * KismetCsvProgressUpdater every twentieth row and writes one line per record. Afterwards it
 * always posts KismetCsvShareRunnable to the UI handler and cancels its own timer. The export
 * thread increments exportCount on WifiScanner while the progress updater reads it on the UI
 * thread.
 */
package org.soltetec.wifiscanner;

import android.app.ProgressDialog;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Writes every logged record as a semicolon-separated row to the CSV file on a timer thread, then
 * posts the share step and cancels its timer.
 */
final class KismetCsvExportTask extends TimerTask {
    /**
     * scanner provides exportCount and uiHandler, the share runnable dismisses dialog, and timer
     * is the one running this task and is cancelled at the end.
     */
    final WifiScanner scanner;
    final ProgressDialog dialog;
    final Timer timer;

    KismetCsvExportTask(WifiScanner scanner, ProgressDialog dialog, Timer timer) {
        this.scanner = scanner;
        this.dialog = dialog;
        this.timer = timer;
    }

    @Override
    public final void run() {
        try {
            // Starts from a fresh file, so no rows from an earlier export remain.
            WifiScanner.kismetCsvFile.delete();
            // FileOutputStream creates the file again; if it cannot be opened, control jumps to
            // the IOException handler and no rows are written.
            OutputStream fos = new FileOutputStream(WifiScanner.kismetCsvFile);
            OutputStream bos = new BufferedOutputStream(fos);
            // The header ends with ";" and a newline, and every row written below ends the same
            // way.
            String netlistHeader = "Network;NetType;ESSID;BSSID;Info;Channel;Cloaked;Encryption;Decrypted;MaxRate;MaxSeenRate;Beacon;LLC;Data;Crypt;Weak;Total;Carrier;Encoding;FirstTime;LastTime;BestQuality;BestSignal;BestNoise;GPSMinLat;GPSMinLon;GPSMinAlt;GPSMinSpd;GPSMaxLat;GPSMaxLon;GPSMaxAlt;GPSMaxSpd;GPSBestLat;GPSBestLon;GPSBestAlt;DataSize;IPType;IP;\n";
            bos.write(netlistHeader.getBytes());
            // The file is also marked for removal when the VM exits.
            WifiScanner.kismetCsvFile.deleteOnExit();
            // The point loader takes this same lock, so the two never walk the records at once.
            synchronized (ApDatabase.getLock()) {
                // The reader is opened inside the lock, so the whole row walk is covered by it.
                ApCursorReader scanRecordCursor = WifiScanner.logDatabase.openReader();
                WifiScanner.prepareExport(this.scanner);
                while (true) {
                    // readNext returns null after the last row, which ends the loop.
                    ScanRecord scanRecord = scanRecordCursor.readNext();
                    if (scanRecord == null) {
                        break;
                    }
                    // exportCount is the running row number; it fills the Network column and the
                    // progress text.
                    this.scanner.exportCount++;
                    // Progress is posted on rows 1, 21, 41 and so on, to limit UI traffic.
                    if (this.scanner.exportCount % 20 == 1) {
                        this.scanner.uiHandler.post(new KismetCsvProgressUpdater(this));
                    }
                    try {
                        // The frequency is compared as decimal text: 2437 becomes "2437" and gives
                        // channel 6, while a value such as 5180 matches nothing and leaves channel
                        // at 0.
                        String freq = Integer.toString(scanRecord.frequency);
                        String capabilities = scanRecord.capabilities;
                        String ssid = scanRecord.ssid;
                        String bssid = scanRecord.bssid;
                        String level = Integer.toString(scanRecord.level);
                        String ts = Long.toString(scanRecord.time);
                        String lon = Double.toString(scanRecord.longitude);
                        String lat = Double.toString(scanRecord.latitude);
                        int channel = 0;
                        if (freq.equals("2412")) {
                            channel = 1;
                        } else if (freq.equals("2417")) {
                            channel = 2;
                        } else if (freq.equals("2422")) {
                            channel = 3;
                        } else if (freq.equals("2427")) {
                            channel = 4;
                        } else if (freq.equals("2432")) {
                            channel = 5;
                        } else if (freq.equals("2437")) {
                            channel = 6;
                        } else if (freq.equals("2442")) {
                            channel = 7;
                        } else if (freq.equals("2447")) {
                            channel = 8;
                        } else if (freq.equals("2452")) {
                            channel = 9;
                        } else if (freq.equals("2457")) {
                            channel = 10;
                        } else if (freq.equals("2462")) {
                            channel = 11;
                        } else if (freq.equals("2467")) {
                            channel = 12;
                        } else if (freq.equals("2472")) {
                            channel = 13;
                        } else if (freq.equals("2484")) {
                            channel = 14;
                        }
                        // Stays "None" when capabilities mention neither WEP nor WPA, for example
                        // "[ESS]".
                        String encryption = "None";
                        // A null SSID is exported as "Hidden".
                        if (ssid == null) {
                            ssid = "Hidden";
                        }
                        // "&" must be escaped first; otherwise the "&" in "&lt;", "&gt;" and
                        // "&quot;" would be escaped again into "&amp;lt;".
                        String ssid2 = WifiScanner.replaceAll(ssid, "&", "&amp;");
                        // Example: the name a<b&c is written as a&lt;b&amp;c.
                        String ssid3 = WifiScanner.replaceAll(ssid2, "<", "&lt;");
                        String ssid4 = WifiScanner.replaceAll(ssid3, ">", "&gt;");
                        String correctedSsid = WifiScanner.replaceAll(ssid4, "\"", "&quot;");
                        bssid.replaceAll(";", "");
                        // Checks run in order so the most specific wins: "[WPA2-PSK-CCMP]"
                        // contains WEP-less WPA and WPA2 and ends as WPA2.
                        if (capabilities.toUpperCase().contains("WEP")) {
                            encryption = "WEP";
                        }
                        if (capabilities.toUpperCase().contains("WPA")) {
                            encryption = "WPA";
                        }
                        if (capabilities.toUpperCase().contains("WPA2")) {
                            encryption = "WPA2";
                        }
                        // One timestamp fills both first and last seen, and the same lat/lon fills
                        // the min, max and best GPS columns.
                        String kismetEntry = (this.scanner.exportCount + ";infrastructure;") + correctedSsid + ";" + bssid + ";" + ("No;" + encryption + ";No;") + ("0.0;0;" + channel + ";0;0;0;0;;;") + (ts + ";") + (ts + ";" + level + ";0;0;") + (lat + ";" + lon + ";0;0;") + (lat + ";" + lon + ";0;0;") + (lat + ";" + lon + ";0;0;") + ("0;0.0.0.0;\n");
                        // getBytes uses the default charset, which on Android is UTF-8, so
                        // non-ASCII SSIDs are written as UTF-8.
                        bos.write(kismetEntry.getBytes());
                    } catch (Throwable e) {
                        // A row that fails to format is skipped.
                    }
                }
            }
            // Reached whenever no IOException escaped; rows that fail inside the loop are caught
            // there and do not stop the export.
            bos.flush();
            bos.close();
        } catch (IOException e3) {
            // After a logged I/O error the share step and the timer cancel still run.
            Log.e("WIFITracker", e3.getMessage(), e3);
        }
        // Posted after the lock is released, so the UI-side share does not hold up other tasks
        // that wait on that lock.
        this.scanner.uiHandler.post(new KismetCsvShareRunnable(this));
        // Cancelling from inside the task ends the timer thread after this single run.
        this.timer.cancel();
    }
}
