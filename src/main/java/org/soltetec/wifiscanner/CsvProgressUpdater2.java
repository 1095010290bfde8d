package org.soltetec.wifiscanner;

final class CsvProgressUpdater2 implements Runnable {
	final CsvExportTask2 parent;

	CsvProgressUpdater2(CsvExportTask2 csvExportTask2) {
		this.parent = csvExportTask2;
	}

	@Override
	public final void run() {
		// Runs on the UI thread and reads the counter as it is when this runs.
		parent.progressDialog.setMessage("Converted " + parent.scanner.lastTimestamp + " APs");
	}
}
