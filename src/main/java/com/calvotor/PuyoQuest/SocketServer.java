/*
 * Runs a TCP server on one port. startThread starts a single accept thread that wraps each
 * accepted client in a SocketConnection with the next id, sets this server as its listener and
 * adds it to connections under connectionLock. Data from any client fans out through
 * onDataReceived to every registered listener, and broadcast queues bytes on every connection.
 * stop closes all connections, then closes the server socket so accept throws and the thread ends,
 * and joins it. Connections also leave the list through detachConnection when their threads end.
 */
package com.calvotor.PuyoQuest;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class SocketServer implements SocketConnection.DataListener {
	/**
	 * Only increased, and only under connectionLock, so ids start at 1 and are not reused within
	 * one server.
	 */
	int clientCount = 0;
	int port = 0;
	ServerSocket serverSocket = null;
	Thread acceptThread = null;
	List<SocketConnection> connections = new LinkedList<SocketConnection>();

	/**
	 * threadLock orders startThread against stop; connectionLock guards connections and
	 * clientCount.
	 */
	Object threadLock = new Object();
	Object connectionLock = new Object();

	private List<SocketConnection.DataListener> listeners = Collections.synchronizedList(
			new LinkedList<SocketConnection.DataListener>());

	public SocketServer(int port) {
		this.port = port;
	}

	/**
	 * Static form of the accept loop, with the same steps as the loop that startThread runs.
	 */
	private static void runServer(SocketServer owner) {
		try {
			DebugLog.logDebug("start server [" + owner.port + "]");
			owner.serverSocket = new ServerSocket(owner.port);
			while (true) {
				Socket clientSocket = owner.serverSocket.accept();
				synchronized (owner.connectionLock) {
					int id = ++owner.clientCount;
					SocketConnection connection = new SocketConnection(
							id, owner, clientSocket);
					connection.listener = owner;
					owner.connections.add(connection);
				}
			}
		} catch (SocketException e) {
			// 正常終了時も例外発生する(ソケットの強制クローズ)
			DebugLog.logDebug("stop server [" + owner.port + "]" + ":" + e.getLocalizedMessage());
		} catch (IOException e) {
			DebugLog.logException(e);
		} finally {
			if (owner.serverSocket != null) {
				try {
					owner.serverSocket.close();
				} catch (IOException e) {
					DebugLog.logException(e);
				}
			}
		}
	}

	/**
	 * Instance form of the same accept loop.
	 */
	private void acceptConnections() {
		try {
			DebugLog.logDebug("start server [" + port + "]");
			serverSocket = new ServerSocket(port);
			while (true) {
				Socket clientSocket = serverSocket.accept();
				synchronized (connectionLock) {
					int id = ++clientCount;
					SocketConnection connection = new SocketConnection(
							id, this, clientSocket);
					connection.listener = this;
					connections.add(connection);
				}
			}
		} catch (SocketException e) {
			// 正常終了時も例外発生する(ソケットの強制クローズ)
			DebugLog.logDebug("stop server [" + port + "]" + ":" + e.getLocalizedMessage());
		} catch (IOException e) {
			DebugLog.logException(e);
		} finally {
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					DebugLog.logException(e);
				}
			}
		}
	}

	private void startThread() {
		synchronized (threadLock) {
			// A call while an accept thread exists does nothing, so one server holds at most one
			// accept loop at a time.
			if (acceptThread != null) {
				return;
			}
			acceptThread = new Thread(new Runnable() {
				@Override
				public final void run() {
					SocketServer owner = SocketServer.this;
					try {
						DebugLog.logDebug("start server [" + owner.port + "]");
						owner.serverSocket = new ServerSocket(owner.port);
						while (true) {
							// accept blocks until a client connects or stop closes the server
							// socket.
							Socket clientSocket = owner.serverSocket.accept();
							synchronized (owner.connectionLock) {
								int id = ++owner.clientCount;
								// The connection starts its own threads in its constructor, before
								// listener is set on the next line.
								SocketConnection connection = new SocketConnection(
										id, owner, clientSocket);
								connection.listener = owner;
								owner.connections.add(connection);
							}
						}
					} catch (SocketException e) {
						// 正常終了時も例外発生する(ソケットの強制クローズ)
						DebugLog.logDebug("stop server [" + owner.port + "]" + ":" + e.getLocalizedMessage());
					} catch (IOException e) {
						DebugLog.logException(e);
					} finally {
						if (owner.serverSocket != null) {
							try {
								owner.serverSocket.close();
							} catch (IOException e) {
								DebugLog.logException(e);
							}
						}
					}
				}
			});
			acceptThread.start();
		}
	}

	@Override
	public final void onDataReceived(int id, byte[] buffer, int size) {
		// Runs on the sending connection's read thread, and every listener gets the same shared
		// buffer and size.
		for (SocketConnection.DataListener listener : listeners) {
			listener.onDataReceived(id, buffer, size);
		}
	}

	private void addListener(SocketConnection.DataListener listener) {
		listeners.add(listener);
	}

	private void removeListener(SocketConnection.DataListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Walks connections under connectionLock, so accept or detach on another thread waits.
	 */
	private void broadcast(byte[] data) {
		synchronized (connectionLock) {
			for (SocketConnection connection : connections) {
				// A null array adds nothing to any queue.
				if (data != null) {
					connection.writeQueue.add(data);
				}
			}
		}
	}

	private void notifyListeners(int id, byte[] buffer, int size) {
		for (SocketConnection.DataListener listener : listeners) {
			listener.onDataReceived(id, buffer, size);
		}
	}

	private void removeConnection(SocketConnection connection) {
		synchronized (connectionLock) {
			// close runs only for a connection that was still in the list.
			if (connections.remove(connection)) {
				connection.close();
			}
		}
	}

	public final void detachConnection(SocketConnection connection) {
		synchronized (connectionLock) {
			// Called from SocketConnection.release; removing a connection that is already gone
			// does nothing.
			connections.remove(connection);
		}
	}

	private void stop() {
		synchronized (threadLock) {
			// Each close() detaches the connection from the list, so the walk runs over a copy, taken
			// under connectionLock so that an accept on another thread cannot change it meanwhile.
			List<SocketConnection> open;
			synchronized (connectionLock) {
				open = new ArrayList<SocketConnection>(connections);
			}
			for (SocketConnection connection : open) {
				connection.close();
			}
			synchronized (connectionLock) {
				// Cleared after the closes, dropping any connection that the closing threads had
				// not yet detached.
				connections.clear();
			}
			if (acceptThread != null) {
				try {
					// Closing serverSocket makes accept throw SocketException, which ends the
					// accept loop so the join below returns.
					if (serverSocket != null) {
						serverSocket.close();
					}
				} catch (Exception e) {
					DebugLog.logException(e);
				}
				try {
					acceptThread.join();
				} catch (Exception e) {
					DebugLog.logException(e);
				}
				// Clearing both lets a later startThread open the server again.
				serverSocket = null;
				acceptThread = null;
			}
		}
	}
}
