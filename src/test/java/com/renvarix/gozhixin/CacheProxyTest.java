/*
 * Checks the bridge's caching proxy against a small HTTP origin on a free port. Each request path
 * is the URL-encoded origin URL. A 200 body must come back, be saved under the storage path and be
 * served from there afterwards. Errors pass through uncached, and non-http paths get 400. The hits
 * counter separates origin fetches from cache hits.
 */
package com.renvarix.gozhixin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CacheProxyTest extends StartedApp {

    private static final byte[] VIDEO = new byte[100000];

    private HttpServer origin;
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void startOrigin() throws Exception {
        // Refilled before each test with byte i equal to i mod 256 as a signed byte, so a shifted
        // or lost chunk changes the compared content.
        for (int i = 0; i < VIDEO.length; i++) {
            VIDEO[i] = (byte) i;
        }
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", exchange -> {
            hits.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/course/1.mp4");
            // A length of -1 tells HttpServer there is no body, which is used for the 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? VIDEO.length : -1);
            if (found) {
                exchange.getResponseBody().write(VIDEO);
            }
            exchange.close();
        });
        origin.start();
    }

    @After
    public void stopOrigin() {
        origin.stop(0);
    }

    private String originUrl(String path) {
        return "http://127.0.0.1:" + origin.getAddress().getPort() + path;
    }

    private HttpURLConnection get(String path) throws Exception {
        URL url = new URL("http://127.0.0.1:" + bridge.getProxyPort() + "/" + path);
        return (HttpURLConnection) url.openConnection();
    }

    private byte[] body(String url) throws Exception {
        HttpURLConnection conn = get(URLEncoder.encode(url, "UTF-8"));
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void fetchesCachesAndServesFromCache() throws Exception {
        String url = originUrl("/course/1.mp4");
        assertArrayEquals(VIDEO, body(url));
        File cached = new File(VideoPlayHepler.getStoragePath(), url.substring("http://".length()));
        // The file may appear after the client has read the body, so this waits up to about 2
        // seconds (100 × 20 ms).
        for (int i = 0; i < 100 && !cached.isFile(); i++) {
            Thread.sleep(20);
        }
        assertEquals(VIDEO.length, cached.length());

        assertArrayEquals(VIDEO, body(url));
        // A single origin request proves the second body came from the cache.
        assertEquals(1, hits.get());
    }

    @Test
    public void originErrorIsPassedOnAndNotCached() throws Exception {
        String url = originUrl("/course/missing.mp4");
        assertEquals(404, get(URLEncoder.encode(url, "UTF-8")).getResponseCode());
        File dir = new File(VideoPlayHepler.getStoragePath(), url.substring("http://".length())).getParentFile();
        String[] left = dir.list();
        // A missing directory and an empty one both mean nothing was cached.
        assertTrue(left == null || left.length == 0);
    }

    @Test
    public void requestThatIsNoUrlGets400() throws Exception {
        assertEquals(400, get("index.html").getResponseCode());
        // Neither a plain name nor an ftp URL is an http URL, so both are refused without
        // contacting the origin.
        assertEquals(400, get(URLEncoder.encode("ftp://127.0.0.1/1.mp4", "UTF-8")).getResponseCode());
        assertEquals(0, hits.get());
    }
}
