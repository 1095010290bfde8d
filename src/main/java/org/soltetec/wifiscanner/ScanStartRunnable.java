/*
 * Runs result processing with the true flag, as posted by the scan queue thread for its throttled
 * full refresh.
 */
package org.soltetec.wifiscanner;

final class ScanStartRunnable implements Runnable {
    final ScanQueueThread queue;

    ScanStartRunnable(ScanQueueThread queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        WifiScanner.wifiReceiver.processScanResults(true);
    }
}
