/*
 * Stand-in for the app's backend (AppConfig.serverHost: config, server list, IP location and
 * connection report endpoints), for the VPN servers it lists (a TCP and a UDP endpoint that
 * the tunnel stand-in connects to) and for the speed test's download server (SpeedActivity's
 * test URL, system property flashboy.speedTestUrl). It is a stand-in that runs on this machine (127.0.0.1), not
 * the real service: the answers come from the data files in stubs/start/stubs/server/data and
 * from the caller's own requests, and the VPN endpoint only exchanges plain traffic.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    /** The endpoint paths of AppConfig (first..fourth), repeated here so no app class is needed. */
    public static final String CONFIG_PATH = "/Y/PxPmrtIv/tk";
    public static final String VPS_PATH = "/ajr8R/iaVmrtIv";
    public static final String IP_PATH = "/FPJ/5/vXwmrtIv/79k9";
    public static final String REPORT_PATH = "/m/f/c/UBjmrtIv";
    /** The speed test's download: bytes until the client stops reading or closes, at most DOWNLOAD_LIMIT_MS. */
    public static final String DOWNLOAD_PATH = "/speedtest";

    /** Folder of config.json, vpslist.json and iplocation.json; system property flashboy.standin.data. */
    public static final String DATA_PROPERTY = "flashboy.standin.data";
    /** File each received report is appended to (one JSON a line) when set; system property flashboy.standin.reports. */
    public static final String REPORTS_PROPERTY = "flashboy.standin.reports";

    private static final int CHUNK = 8 * 1024;
    private static final int CHUNK_PAUSE_MS = 20;
    private static final int UDP_REPLY = 1024;
    private static final long DOWNLOAD_LIMIT_MS = 30_000;

    private final Path dataDir;
    private final Path reportFile;
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final HttpServer http;
    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private volatile boolean running = true;

    private StandInServer(int httpPort, int tcpPort, int udpPort) throws IOException {
        dataDir = Paths.get(System.getProperty(DATA_PROPERTY, "stubs/start/stubs/server/data"));
        String reportsPath = System.getProperty(REPORTS_PROPERTY);
        reportFile = reportsPath == null || reportsPath.isEmpty() ? null : Paths.get(reportsPath);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket(tcpPort, 50, loopback);
        udp = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handle);
        // A download in progress must not hold up the other endpoints.
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "standin-http");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the backend and the VPN endpoint; a port of 0 takes any free port. */
    public static StandInServer start(int httpPort, int tcpPort, int udpPort) throws IOException {
        StandInServer server = new StandInServer(httpPort, tcpPort, udpPort);
        // HttpServer's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = daemon("standin-http-start", server.http::start);
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        daemon("standin-tcp-accept", server::acceptLoop);
        daemon("standin-udp", server::udpLoop);
        return server;
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    public int getUdpPort() {
        return udp.getLocalPort();
    }

    /** "http://127.0.0.1:PORT", the value for the app's serverHost setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getHttpPort();
    }

    /** The value for the app's speedTestUrl setting. */
    public String getDownloadUrl() {
        return getBaseUrl() + DOWNLOAD_PATH;
    }

    /** The bodies of the connection reports received so far, oldest first. */
    public List<String> reports() {
        return Collections.unmodifiableList(reports);
    }

    public void stop() {
        running = false;
        http.stop(0);
        closeQuietly(tcp);
        udp.close();
        for (Socket client : clients) closeQuietly(client);
    }

    // ---- backend ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            boolean get = "GET".equals(method);
            switch (path) {
                case CONFIG_PATH -> answer(ex, get ? 200 : 405, get ? read("config.json") : null);
                case VPS_PATH -> answer(ex, get ? 200 : 405, get ? read("vpslist.json")
                        .replace("{udp}", String.valueOf(getUdpPort()))
                        .replace("{tcp}", String.valueOf(getTcpPort())) : null);
                case IP_PATH -> answer(ex, get ? 200 : 405, get ? ipLocation(ex) : null);
                case DOWNLOAD_PATH -> {
                    if (get) download(ex);
                    else answer(ex, 405, null);
                }
                case REPORT_PATH -> {
                    if (!"POST".equals(method)) {
                        answer(ex, 405, null);
                    } else {
                        answer(ex, 200, "{\"code\":200,\"received\":" + record(ex) + "}");
                    }
                }
                default -> answer(ex, 404, null);
            }
        }
    }

    /** The VPN endpoint's stream over HTTP, for at most DOWNLOAD_LIMIT_MS. */
    private void download(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, 0);
        send(ex.getResponseBody(), System.currentTimeMillis() + DOWNLOAD_LIMIT_MS);
    }

    private String read(String name) throws IOException {
        return Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8);
    }

    /** The caller's own address as query, the rest from its iplocation.json entry (flat objects) or "default". */
    private String ipLocation(HttpExchange ex) throws IOException {
        String address = ex.getRemoteAddress().getAddress().getHostAddress();
        String table = read("iplocation.json");
        String entry = entry(table, address);
        if (entry == null) entry = entry(table, "default");
        String rest = entry == null ? "}" : entry.substring(1).trim();
        return "{\"query\":\"" + address + "\"" + (rest.equals("}") ? "" : ",") + rest;
    }

    private static String entry(String table, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\\{[^{}]*\\})").matcher(table);
        return m.find() ? m.group(1) : null;
    }

    /** Keeps the report body and appends it to the report file if one is set; returns the count. */
    private int record(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        synchronized (reports) {
            reports.add(body);
            if (reportFile != null) {
                Files.writeString(reportFile, body.replace('\n', ' ') + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            return reports.size();
        }
    }

    private static void answer(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = (json != null ? json : "{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---- VPN endpoint ----

    private void acceptLoop() {
        while (running) {
            try {
                Socket client = tcp.accept();
                clients.add(client);
                daemon("standin-tcp-read", () -> drain(client));
                daemon("standin-tcp-send", () -> stream(client));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** Reads and discards what the client sends until it closes. */
    private void drain(Socket client) {
        byte[] buf = new byte[CHUNK];
        try (InputStream in = client.getInputStream()) {
            while (running && in.read(buf) >= 0) {
                // discarded
            }
        } catch (IOException ignored) {
        } finally {
            close(client);
        }
    }

    /** Streams to the client until the socket closes. */
    private void stream(Socket client) {
        try {
            send(client.getOutputStream(), Long.MAX_VALUE);
        } catch (IOException ignored) {
        } finally {
            close(client);
        }
    }

    /** Sends CHUNK bytes every CHUNK_PAUSE_MS (a few hundred KiB/s) until a write fails (the peer closed) or until. */
    private void send(OutputStream out, long until) {
        byte[] chunk = new byte[CHUNK];
        try {
            while (running && System.currentTimeMillis() < until) {
                out.write(chunk);
                out.flush();
                Thread.sleep(CHUNK_PAUSE_MS);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /** Answers every datagram (the first is the client's hello) with one UDP_REPLY-byte datagram. */
    private void udpLoop() {
        byte[] buf = new byte[2048];
        byte[] reply = new byte[UDP_REPLY];
        while (running) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void close(Socket client) {
        clients.remove(client);
        closeQuietly(client);
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    private static Thread daemon(String name, Runnable task) {
        Thread t = new Thread(task, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Runs it by hand: args [httpPort tcpPort udpPort], defaults 18080 11940 11941; Ctrl-C ends it. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 11940;
        int udpPort = args.length > 2 ? Integer.parseInt(args[2]) : 11941;
        StandInServer s = start(httpPort, tcpPort, udpPort);
        System.out.println("Stand-in backend on " + s.getBaseUrl() + " (data " + s.dataDir.toAbsolutePath() + ")");
        System.out.println("  GET  " + CONFIG_PATH + "  config.json");
        System.out.println("  GET  " + VPS_PATH + "  vpslist.json (udp/tcp ports filled in)");
        System.out.println("  GET  " + IP_PATH + "  IP location of the caller");
        System.out.println("  GET  " + DOWNLOAD_PATH + "  speed test download (" + s.getDownloadUrl() + ")");
        System.out.println("  POST " + REPORT_PATH + "  connection report" + (s.reportFile != null ? " -> " + s.reportFile : ""));
        System.out.println("Stand-in VPN endpoint on 127.0.0.1: tcp " + s.getTcpPort() + ", udp " + s.getUdpPort());
        Thread.currentThread().join();
    }
}
