/*
 * Runs on the UI thread after the export: dismisses the progress dialog, then opens a chooser to
 * send the CSV file through a content URI that ExportFileProvider maps back to the file.
 */
package org.soltetec.wifiscanner;

import android.content.Intent;
import android.net.Uri;

/**
 * Closes the progress dialog and offers the CSV file through a chooser.
 */
final class KismetCsvShareRunnable implements Runnable {
    final KismetCsvExportTask task;

    KismetCsvShareRunnable(KismetCsvExportTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.dialog.dismiss();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/csv");
        // The absolute path begins with "/", so it becomes the URI path right after the authority.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://org.soltetec.wifiscanner.fileprovider" + WifiScanner.kismetCsvFile.getAbsolutePath()));
        this.task.scanner.startActivity(Intent.createChooser(shareIntent, "Send:"));
    }
}
