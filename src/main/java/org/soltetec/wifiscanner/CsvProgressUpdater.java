package org.soltetec.wifiscanner;

/**
 * Posted to the UI thread; shows how many rows have been reached so far.
 */
final class CsvProgressUpdater implements Runnable {
    final CsvExportTask task;

    CsvProgressUpdater(CsvExportTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.dialog.setMessage("Converted " + this.task.scanner.lastTimestamp + " APs");
    }
}
