/*
 * Stand-in for the Open Wi-Fi database server that the app shares access points with and reads
 * them from. It keeps the access points uploaded to it (and those of a seed file), answers an
 * upload (GET .../wifitracker.php?v=1&1bssid=...) with OK!, and a query
 * (GET .../wifitrackerget.php?latitude=...&longitude=...) with the access points it holds within
 * 1 km, one a line: bssid, ssid, latitude, longitude, capabilities, rssi, radio, tab-separated.
 */
package openwifidb;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OpenWifiDbServer extends Thread {

  /** Access points by BSSID: bssid, ssid, latitude, longitude, capabilities, rssi, radio. */
  private final Map<String, String[]> accessPoints = new LinkedHashMap<String, String[]>();

  private final ServerSocket serverSocket;

  public OpenWifiDbServer(int port) throws IOException {
    serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    setDaemon(true);
    setName("Open Wi-Fi database stand-in");
  }

  public OpenWifiDbServer seed(File file) throws IOException {
    for (String line : Files.readAllLines(file.toPath())) {
      if (!line.trim().isEmpty()) {
        store(line.split("\t"));
      }
    }
    return this;
  }

  public synchronized List<String[]> accessPoints() {
    return new ArrayList<String[]>(accessPoints.values());
  }

  private synchronized void store(String[] ap) {
    accessPoints.put(ap[0], ap);
  }

  public void close() throws IOException {
    serverSocket.close();
  }

  @Override
  public void run() {
    while (!serverSocket.isClosed()) {
      try (Socket s = serverSocket.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        String request = in.readLine();
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
          // Headers are not needed.
        }
        String target = request.substring(request.indexOf(' ') + 1, request.lastIndexOf(' '));
        Map<String, String> params = new HashMap<String, String>();
        int q = target.indexOf('?');
        for (String pair : target.substring(q + 1).split("&")) {
          int eq = pair.indexOf('=');
          if (eq > 0) {
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
          }
        }
        String path = q < 0 ? target : target.substring(0, q);
        String body = path.endsWith("wifitrackerget.php") ? query(params) : upload(params);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + bytes.length
            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
      } catch (IOException | RuntimeException e) {
        if (!serverSocket.isClosed()) {
          e.printStackTrace();
        }
      }
    }
  }

  private String upload(Map<String, String> params) {
    for (int i = 1; params.containsKey(i + "bssid"); i++) {
      store(new String[] { params.get(i + "bssid"), params.get(i + "ssid"), params.get(i + "latitude"),
          params.get(i + "longitude"), params.get(i + "security"), params.get(i + "strength"), params.get(i + "frequency") });
    }
    return "OK!";
  }

  private String query(Map<String, String> params) {
    double lat = Double.parseDouble(params.get("latitude"));
    double lon = Double.parseDouble(params.get("longitude"));
    StringBuilder sb = new StringBuilder();
    for (String[] ap : accessPoints()) {
      if (metres(lat, lon, Double.parseDouble(ap[2]), Double.parseDouble(ap[3])) <= 1000) {
        sb.append(String.join("\t", ap)).append('\n');
      }
    }
    return sb.toString();
  }

  /** Great-circle distance in metres. */
  private static double metres(double lat1, double lon1, double lat2, double lon2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLon = Math.toRadians(lon2 - lon1);
    double a = Math.pow(Math.sin(dLat / 2), 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
    return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }
}
