/*
 * Serves one accepted client socket with two threads that the constructor starts. The read thread
 * hands each chunk of up to 1024 bytes to the listener, and the write thread writes byte arrays
 * from writeQueue in order. When either loop ends it closes the socket and calls release, which
 * detaches this connection from its SocketServer. The read thread also interrupts the writer so
 * that both stop. close shuts the socket, joins both threads and drops the references.
 */
package com.calvotor.PuyoQuest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class SocketConnection {
	public interface DataListener {
		public void onDataReceived(int id, byte[] buffer, int size);
	}

	int id = 0;
	private SocketServer owner = null;
	Socket socket = null;
	/**
	 * Unbounded queue filled by send and the server's broadcast and drained by the write thread;
	 * add never blocks.
	 */
	BlockingQueue<byte[]> writeQueue = new LinkedBlockingQueue<byte[]>();
	private Thread readThread = null;
	Thread writeThread = null;
	private Object ownerLock = new Object();

	DataListener listener = null;

	private static void writeLoop(SocketConnection connection) {
		DebugLog.logDebug("start socket write thread");
		try {
			OutputStream os = connection.socket.getOutputStream();
			while (true) {
				// take blocks until data arrives, and an interrupt ends the loop through
				// InterruptedException without logging.
				byte[] send = connection.writeQueue.take();
				DebugLog.logDebug("start send " + send.length + "byte");
				os.write(send);
				DebugLog.logDebug("end send " + send.length + "byte");
			}
		} catch (InterruptedException e) {
		} catch (IOException e) {
			DebugLog.logException(e);
		}
		DebugLog.logDebug("end socket write thread");
		try {
			connection.socket.close();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		// Queued data that was not sent is discarded once the writer stops.
		connection.writeQueue.clear();
		connection.release();
	}

	private static void readLoop(SocketConnection connection) {
		DebugLog.logDebug("start socket read thread");
		try {
			InputStream is = connection.socket.getInputStream();
			// The buffer is reused on every read, so only the first size bytes are new and a
			// listener must copy any bytes it keeps.
			byte[] bs = new byte[1024];
			while (true) {
			    int size = is.read(bs);
			    // read returns -1 at end of stream, which ends the loop, and a size of 0 is
			    // treated the same way.
			    if (size <= 0 ) {
			    	break;
			    }
			    DebugLog.logDebug("read data " + size + "byte");
			    if (connection.listener != null) {
			    	// The listener runs on the read thread, so a slow listener delays the next
			    	// read.
			    	connection.listener.onDataReceived(connection.id, bs, size);
			    }
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		DebugLog.logDebug("end socket read thread");
		// The interrupt wakes the writer from take so it also closes the socket and releases.
		connection.writeThread.interrupt();
		try {
			connection.socket.close();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		connection.release();
	}

	/**
	 * Instance form of readLoop with the same steps; the constructor starts the static forms.
	 */
	private void runReadLoop() {
		DebugLog.logDebug("start socket read thread");
		try {
			InputStream is = socket.getInputStream();
			byte[] bs = new byte[1024];
			while (true) {
				int size = is.read(bs);
				if (size <= 0) {
					break;
				}
				DebugLog.logDebug("read data " + size + "byte");
				if (listener != null) {
					listener.onDataReceived(id, bs, size);
				}
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		DebugLog.logDebug("end socket read thread");
		writeThread.interrupt();
		try {
			socket.close();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		release();
	}

	/**
	 * Instance form of writeLoop with the same steps.
	 */
	private void runWriteLoop() {
		DebugLog.logDebug("start socket write thread");
		try {
			OutputStream os = socket.getOutputStream();
			while (true) {
				byte[] send = writeQueue.take();
				DebugLog.logDebug("start send " + send.length + "byte");
				os.write(send);
				DebugLog.logDebug("end send " + send.length + "byte");
			}
		} catch (InterruptedException e) {
		} catch (IOException e) {
			DebugLog.logException(e);
		}
		DebugLog.logDebug("end socket write thread");
		try {
			socket.close();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		writeQueue.clear();
		release();
	}

	public SocketConnection(int id, SocketServer owner, Socket socket) {
		this.id = id;
		this.owner = owner;
		this.socket = socket;
		readThread = new Thread(new Runnable() {
			@Override
			public final void run() {
				readLoop(SocketConnection.this);
			}
		});
		writeThread = new Thread(new Runnable() {
			@Override
			public final void run() {
				writeLoop(SocketConnection.this);
			}
		});
		readThread.start();
		writeThread.start();
	}

	private void setListener(DataListener listener) {
		this.listener = listener;
	}

	private void clearListener() {
		listener = null;
	}

	private void send(byte[] data) {
		if (data != null) {
			writeQueue.add(data);
		}
	}

	private void notifyListener(byte[] buffer, int size) {
		if (listener != null) {
			listener.onDataReceived(id, buffer, size);
		}
	}

	final void release() {
		// ownerLock and the cleared owner make detachConnection run at most once, although both
		// loops call release.
		synchronized (ownerLock) {
			if (owner != null) {
				owner.detachConnection(this);
			}
			owner = null;
		}
	}

	public final void close() {
		try {
			// Closing the socket first makes a blocked read fail, so the read thread can finish
			// before it is joined.
			socket.close();
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		if (writeThread != null) {
			writeThread.interrupt();
			try {
				// close must not run on either connection thread, since a thread that joins itself
				// waits forever.
				writeThread.join();
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		}
		if (readThread != null) {
			try {
				readThread.join();
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		}

		socket = null;
		writeThread = null;
		readThread = null;
	}
}
