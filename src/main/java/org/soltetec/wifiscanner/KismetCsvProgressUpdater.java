/*
 * Runs on the UI thread and shows exportCount as it is when it runs, which may be past the row
 * that posted it.
 */
package org.soltetec.wifiscanner;

/**
 * Posted to the UI thread; shows how many rows have been reached so far.
 */
final class KismetCsvProgressUpdater implements Runnable {
    final KismetCsvExportTask task;

    KismetCsvProgressUpdater(KismetCsvExportTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.dialog.setMessage("Converted " + this.task.scanner.exportCount + " APs");
    }
}
