/*
 * Sets the export's progress dialog message to the number of rows counted so far;
 * PlainCsvExportTask posts it every twentieth row.
 */
package org.soltetec.wifiscanner;

final class PlainCsvProgressUpdater implements Runnable {
	final PlainCsvExportTask parent;

	PlainCsvProgressUpdater(PlainCsvExportTask plainCsvExportTask) {
		this.parent = plainCsvExportTask;
	}

	@Override
	public final void run() {
		// Runs on the UI thread and reads the counter as it is when this runs.
		parent.progressDialog.setMessage("Converted " + parent.scanner.exportCount + " APs");
	}
}
