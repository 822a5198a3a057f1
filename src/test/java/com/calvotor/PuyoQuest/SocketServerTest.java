/*
 * Starts a SocketServer on a free local port, connects real client sockets, and calls the server's
 * private methods by reflection. The tests check that a line sent by a client reaches a registered
 * listener, that broadcast writes to every client, and that stop closes every connection and
 * empties the server's connection list. Each test must call startWithClients first, because that
 * method sets the shared server field. The clients collected in the shared list are closed after
 * each test.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drives SocketServer through its private methods, the way the engine calls them over JNI. */
@RunWith(RobolectricTestRunner.class)
public class SocketServerTest {
    /**
     * Every client socket opened in a test; closeClients closes them all afterwards.
     */
    private final List<Socket> clients = new ArrayList<Socket>();
    private SocketServer server;

    /**
     * Looks up a declared method by name, with no parameters when type is null or one parameter of
     * that type otherwise. It then opens the method with setAccessible and invokes it on the
     * current server. Exceptions thrown by the target come back wrapped in
     * InvocationTargetException.
     */
    private Object call(String name, Class<?> type, Object arg) throws Exception {
        Method method = type == null
                ? SocketServer.class.getDeclaredMethod(name)
                : SocketServer.class.getDeclaredMethod(name, type);
        method.setAccessible(true);
        return type == null ? method.invoke(server) : method.invoke(server, arg);
    }

    private void startWithClients(int count) throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port number, which is released again for the
        // server to bind.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        server = new SocketServer(port);
        // startThread accepts connections in the background, so the first connect can be refused
        // until the server has bound.
        call("startThread", null, null);
        for (int i = 0; i < count; i++) {
            Socket client = null;
            // Retries a refused connect every 20 ms and rethrows the ConnectException once more
            // than 100 tries have failed, which is about two seconds.
            for (int tries = 0; client == null; tries++) {
                try {
                    client = new Socket("127.0.0.1", port);
                } catch (java.net.ConnectException e) {
                    if (tries > 100) throw e;
                    Thread.sleep(20);
                }
            }
            // A 5-second read timeout stops a missing reply from hanging the test.
            client.setSoTimeout(5000);
            clients.add(client);
        }
        // Connections are accepted on the server's thread, so this waits up to 250 × 20 ms = 5 s
        // for the count to be reached before asserting it exactly.
        for (int tries = 0; server.connections.size() < count && tries < 250; tries++) {
            Thread.sleep(20);
        }
        assertEquals(count, server.connections.size());
    }

    @After
    public void closeClients() throws Exception {
        for (Socket client : clients) {
            client.close();
        }
    }

    @Test
    public void aClientLineReachesTheListener() throws Exception {
        startWithClients(1);
        final BlockingQueue<String> received = new ArrayBlockingQueue<String>(4);
        // The listener runs on the server's reading thread, so each result is passed through a
        // blocking queue and polled with a timeout.
        call("addListener", SocketConnection.DataListener.class, new SocketConnection.DataListener() {
            @Override
            public void onDataReceived(int id, byte[] buffer, int size) {
                received.add(id + ":" + new String(buffer, 0, size));
            }
        });
        clients.get(0).getOutputStream().write("hello\n".getBytes());
        // The only client gets id 1, and the newline arrives inside the buffer, with size limiting
        // how many bytes are read from it.
        assertEquals("1:hello\n", received.poll(5, TimeUnit.SECONDS));
        call("stop", null, null);
    }

    @Test
    public void aBroadcastReachesEveryClient() throws Exception {
        startWithClients(2);
        // broadcast takes a byte array, so byte[].class must be passed as the parameter type.
        call("broadcast", byte[].class, "tick\n".getBytes());
        for (Socket client : clients) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            assertEquals("tick", in.readLine());
        }
        call("stop", null, null);
    }

    @Test
    public void stopClosesEveryClient() throws Exception {
        startWithClients(3);
        call("stop", null, null);
        for (Socket client : clients) {
            // A read returning -1 means end of stream, which shows that the server closed each
            // socket from its side.
            assertEquals(-1, client.getInputStream().read());
        }
        assertEquals(0, server.connections.size());
    }
}
