/*
 * Timer task that serves the KML file once over HTTP: it waits for a single connection on the
 * given server socket, writes a fixed response header, then the file's bytes, and finally cancels
 * the timer so the task never repeats. Failures are logged under the WIFI tag.
 */
package org.soltetec.wifiscanner;

import android.util.Log;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

final class HttpFileServerTask extends TimerTask {
    final WifiScanner scanner;
    private ServerSocket serverSocket;
    private Timer timer;

    public HttpFileServerTask(WifiScanner scanner, ServerSocket serverSocket, Timer timer) {
        this.scanner = scanner;
        this.serverSocket = serverSocket;
        this.timer = timer;
    }

    @Override
    public final void run() {
        // The server socket, the client's socket and the file are closed on every path.
        try (ServerSocket server = this.serverSocket; Socket client = server.accept(); FileInputStream fis = new FileInputStream(WifiScanner.kmlFile)) {
            OutputStream out = client.getOutputStream();
            // A blank line ends the header; with no Content-Length, closing the connection marks
            // the end of the body.
            String resp = "HTTP/1.1 200 OK\nConnection: close\nContent-Type: application/vnd.google-earth.kml+xml; charset=UTF-8\nX-Content-Type-Options: nosniff\n\n";
            out.write(resp.getBytes());
            byte[] buffer = new byte[1000];
            while (fis.available() > 0) {
                int read = fis.read(buffer);
                out.write(buffer, 0, read);
            }
            out.flush();
            out.close();
            this.serverSocket.close();
        } catch (Throwable e) {
            Log.e("WIFI", e.getMessage(), e);
        }
        this.timer.cancel();
    }
}
