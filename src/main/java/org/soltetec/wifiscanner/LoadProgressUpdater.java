/*
 * Posted by the load task to show its running record count in the progress dialog, e.g. a count of
 * 42 reads "Please wait (42 points loaded)".
 */
package org.soltetec.wifiscanner;

final class LoadProgressUpdater implements Runnable {
    final int count;
    final LoadAccessPointsTask task;

    LoadProgressUpdater(LoadAccessPointsTask task, int count) {
        this.task = task;
        this.count = count;
    }

    @Override
    public final void run() {
        this.task.dialog.setMessage("Please wait (" + this.count + " points loaded)");
    }
}
