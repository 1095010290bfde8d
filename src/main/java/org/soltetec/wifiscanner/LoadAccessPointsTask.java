/*
 * Reloads every logged access point onto the map in the background behind a progress dialog.
 * onPreExecute shows the dialog, doInBackground removes the existing markers, then reads records
 * from the log database under its lock and hands each to the scanner's postResult, and
 * onPostExecute dismisses the dialog.
 */
package org.soltetec.wifiscanner;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

public final class LoadAccessPointsTask extends AsyncTask {
    ProgressDialog dialog;
    private Context context;
    final WifiScanner scanner;

    public LoadAccessPointsTask(WifiScanner scanner, Context context) {
        this.scanner = scanner;
        this.context = context;
    }

    private Boolean loadAccessPoints() {
        try {
            // Old markers leave the map and the lookup is emptied first, so reloaded records start
            // from an empty set.
            for (com.google.android.gms.maps.model.Marker elem : this.scanner.bssidMap.values()) {
                elem.remove();
            }
            this.scanner.bssidMap.clear();
            synchronized (ApDatabase.getLock()) {
                ApCursorReader i = WifiScanner.logDatabase.openReader();
                int count = 0;
                long uiUpdateTime = 0;
                while (true) {
                    ScanRecord scanRecord = i.readNext();
                    if (scanRecord == null) {
                        break;
                    }
                    this.scanner.postResult(scanRecord);
                    count++;
                    // Throttles progress messages to one per 700 ms; the first record always posts
                    // because the deadline starts at 0.
                    if (SystemClock.uptimeMillis() > uiUpdateTime) {
                        uiUpdateTime = SystemClock.uptimeMillis() + 700;
                        this.scanner.uiHandler.post(new LoadProgressUpdater(this, count));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The result is true even after a caught failure.
        return true;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadAccessPoints();
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    protected final void onPreExecute() {
        this.dialog = new ProgressDialog(this.context);
        this.dialog.setTitle("Loading wifi accesspoint data");
        this.dialog.setMessage("Please wait");
        this.dialog.show();
    }
}
