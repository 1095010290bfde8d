/*
 * Runnable that updates the export progress dialog's message with the scanner's running count of
 * converted access points.
 */
package org.soltetec.wifiscanner;

final class KmlProgressUpdater implements Runnable {
	final KmlExportTask parent;

	KmlProgressUpdater(KmlExportTask kmlExportTask) {
		this.parent = kmlExportTask;
	}

	@Override
	public final void run() {
		parent.progressDialog.setMessage("Converted " + parent.scanner.exportCount + " APs");
	}
}
