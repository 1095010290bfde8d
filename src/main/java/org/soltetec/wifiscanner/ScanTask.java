/*
 * Each run asks ScannerService to request one Wi-Fi scan, so scans follow the timer's period.
 */
package org.soltetec.wifiscanner;

import java.util.TimerTask;

/**
 * The periodic Wi-Fi scan that ScannerService schedules every second while scanning.
 */
final class ScanTask extends TimerTask {
	final ScannerService service;

	ScanTask(ScannerService scannerService) {
		this.service = scannerService;
	}

	@Override
	public final void run() {
		service.requestScan();
	}
}
