/*
 * Background loop that triggers wifi scans while the scanner's scanning flag is set, pausing 100
 * ms between rounds, or 5 s when the slowerScanRate preference is on. Each round calls
 * readTorqueLocation, starts a scan and processes results: a full refresh is posted to the handler
 * at most every 500 ms, otherwise processing runs directly on this thread. stopRunning or a
 * cleared scanning flag ends it.
 */
package org.soltetec.wifiscanner;

public final class ScanQueueThread extends Thread {
    final WifiScanner scanner;
    private volatile boolean running = true;

    public ScanQueueThread(WifiScanner scanner) {
        this.scanner = scanner;
    }

    public final void stopRunning() {
        this.running = false;
    }

    @Override
    public final void run() {
        setName("WifiScanner scan queuer thread");
        while (this.running) {
            if (this.scanner.prefs.getBoolean("slowerScanRate", false)) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e2) {
                }
            }
            if (WifiScanner.scanning) {
                this.scanner.readTorqueLocation();
                this.scanner.startWifiScan();
                if (this.scanner.lastFullRefreshTime < System.currentTimeMillis() - 500) {
                    this.scanner.lastFullRefreshTime = System.currentTimeMillis();
                    this.scanner.uiHandler.post(new ScanStartRunnable(this));
                } else {
                    WifiScanner.wifiReceiver.processScanResults(false);
                }
            } else {
                this.running = false;
            }
        }
    }
}
