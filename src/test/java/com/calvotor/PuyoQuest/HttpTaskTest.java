package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The engine's downloads against a loopback server, started on the main activity as the engine starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HttpTaskTest.ShadowHttpTask.class, HttpTaskTest.ShadowAsyncLoaderTask.class})
public class HttpTaskTest {
    static final List<String> callbacks = new ArrayList<String>();
    static final ByteArrayOutputStream progress = new ByteArrayOutputStream();

    @Implements(HttpTask.class)
    public static class ShadowHttpTask extends ShadowPausedAsyncTask {
        @Implementation
        protected void native_callback_accessStart(int handle, int responseCode, int length) {
            callbacks.add(handle + ":start:" + responseCode + ":" + length);
        }

        @Implementation
        protected void native_callback_accessing(int handle, byte[] bytes, int length) {
            progress.write(bytes, 0, length);
        }

        @Implementation
        protected void native_callback_accessFinished(int handle, byte[] bytes, int length, String passcode) {
            callbacks.add(handle + ":finished:" + new String(bytes, 0, length, StandardCharsets.ISO_8859_1) + ":" + passcode);
        }

        @Implementation
        protected void native_callback_accessFailed(int handle, int error) {
            callbacks.add(handle + ":failed:" + error);
        }
    }

    @Implements(AsyncLoaderTask.class)
    public static class ShadowAsyncLoaderTask extends ShadowPausedAsyncTask {
        @Implementation
        protected void native_callback_loadFinished(int callbackId, byte[] bytes, int length) {
            callbacks.add(callbackId + ":loaded:" + new String(bytes, 0, length, StandardCharsets.UTF_8));
        }

        @Implementation
        protected void native_callback_loadFailed(int callbackId) {
            callbacks.add(callbackId + ":loadFailed");
        }
    }

    private HttpServer server;
    private String base;
    private final List<String> requests = new ArrayList<String>();
    private ActivityController<NativeActivitySmap> controller;
    private Activity activity;

    @Before
    public void start() throws Exception {
        callbacks.clear();
        progress.reset();
        controller = Robolectric.buildActivity(NativeActivitySmap.class).setup();
        activity = controller.get();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body
                        + " auth=" + exchange.getRequestHeaders().getFirst("Authorization"));
            }
            byte[] answer = ("answer to " + body + exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            int status = 200;
            if (path.equals("/missing")) {
                status = 404;
                answer = new byte[0];
            } else if (path.equals("/gz")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write("unzipped".getBytes(StandardCharsets.UTF_8));
                }
                answer = zipped.toByteArray();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            exchange.getResponseHeaders().add("Content-MD5", "md5-" + answer.length);
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
        controller.pause().stop().destroy();
    }

    private static String awaitLast(int count) throws InterruptedException {
        for (int i = 0; i < 500 && callbacks.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, callbacks.size());
        return callbacks.get(count - 1);
    }

    @Test
    public void getAndPostReportStartProgressAndTheBodyWithItsMd5() throws Exception {
        new HttpTask(activity, "agent", 3, false, false).execute(base + "/get", "a=1");
        assertEquals("3:finished:answer to a=1:md5-13", awaitLast(2));
        assertEquals("3:start:200:13", callbacks.get(0));
        assertEquals("answer to a=1", progress.toString("UTF-8"));

        callbacks.clear();
        new HttpTask(activity, "agent", 4, true, false).execute(base + "/post", "b=2");
        assertEquals("4:finished:answer to b=2null:md5-17", awaitLast(2));
        assertEquals("POST /post b=2 auth=null", requests.get(1));

        callbacks.clear();
        progress.reset();
        String big = "c=" + "x".repeat(30000);
        new HttpTask(activity, "agent", 10, true, false).execute(base + "/post", big);
        awaitLast(2);
        assertEquals("answer to " + big + "null", progress.toString("UTF-8"));
    }

    @Test
    public void gzipIsDecodedNotFoundAndNoNetworkFailAndLengthOnlyGivesTheLength() throws Exception {
        new HttpTask(activity, "agent", 5, false, false).execute(base + "/gz", "");
        assertTrue(awaitLast(2).startsWith("5:finished:unzipped:md5-"));

        callbacks.clear();
        new HttpTask(activity, "agent", 6, false, false).execute(base + "/missing", "");
        assertEquals("6:failed:3", awaitLast(1));

        callbacks.clear();
        new HttpTask(activity, "agent", 7, false, true).execute(base + "/len", "");
        assertEquals("7:finished:\u000e\u0000\u0000\u0000:", awaitLast(2));

        callbacks.clear();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new HttpTask(activity, "agent", 8, false, false).execute(base + "/get", "");
        assertEquals("8:failed:12", awaitLast(1));
        assertEquals(3, requests.size());
    }

    @Test
    public void authTaskSendsItsAuthorizationHeader() throws Exception {
        new AuthHttpTask(activity, "agent", 9, false, "Bearer xyz").execute(base + "/me", "");
        assertEquals("9:finished:answer to null:md5-14", awaitLast(2));
        assertEquals("GET /me  auth=Bearer xyz", requests.get(0));
    }

    @Test
    public void urlLoaderDeliversTheBodyOrTheFailureUnderItsCallbackId() throws Exception {
        new UrlAsyncLoader(activity, base + "/file?n=1", 11).Start();
        assertEquals("11:loaded:answer to n=1", awaitLast(1));
        new UrlAsyncLoader(activity, base + "/missing", 12).Start();
        assertEquals("12:loadFailed", awaitLast(2));
    }
}
