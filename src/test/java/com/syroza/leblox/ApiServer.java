package com.syroza.leblox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Test helper: runs stubs/api_server.py on a free 127.0.0.1 port and points RestClient at it.
 * Usage: server = ApiServer.start() in @Before, server.stop() in @After.
 */
public final class ApiServer {
    public final String url;
    private final Process process;
    private String cookie;

    private ApiServer(String url, Process process) {
        this.url = url;
        this.process = process;
    }

    public static ApiServer start() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process p = new ProcessBuilder("python3", "stubs/api_server.py", "--port", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        ApiServer server = new ApiServer("http://127.0.0.1:" + port, p);
        for (int i = 0; ; i++) {
            try {
                server.call("GET", "/session", null);
                break;
            } catch (java.io.IOException e) {
                if (i > 100 || !p.isAlive()) { p.destroy(); throw e; }
                Thread.sleep(50);
            }
        }
        System.setProperty("leblox.api.url", server.url);
        System.setProperty("leblox.img.url", server.url);
        resetRestClient();
        return server;
    }

    public void stop() throws Exception {
        process.destroy();
        process.waitFor();
        resetRestClient();
    }

    /** Drops RestClient's singleton so the next call builds one for the current test's context. */
    static void resetRestClient() throws Exception {
        Field f = RestClient.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * One request from the test itself (not the app), with this helper's own session cookie;
     * form is url-encoded text or null. Returns the body, for any status.
     */
    public String call(String method, String path, String form) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) cookie = set.split(";")[0];
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        return body.toString("UTF-8");
    }

    /** Uploads a PNG as the picture of one of this helper's user's bloxes (multipart "file", as the app sends it). */
    public void upload(String pid, byte[] png) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/blox/" + pid + "/upload").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Cookie", cookie);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--part\r\nContent-Disposition: form-data; name=\"file\"; filename=\"blox.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(png);
            out.write("\r\n--part--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) throw new java.io.IOException("upload refused");
    }

    /** Runs the main looper until done returns true (loopj replies arrive there), for at most 10 s. */
    public static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
