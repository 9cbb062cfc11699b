/*
 * Keeps a TCP link to the receiver open. On each connect it starts a daemon reader thread and a
 * single-thread heartbeat scheduler. Reading ends when the socket changes or closes, or when a
 * read returns null. Releasing resources stops the heartbeat.
 */
package app.net.transport;

import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.remote.control.Config;

/**
 * The TCP link to the receiver: once connected it reads replies in a loop and beats the heartbeat
 * every Config.heartbeatIntervalMs.
 */
public class RemoteConnection extends TcpConnection implements HostedDevice {
	private ScheduledExecutorService heartbeatTimer;
	private volatile boolean endOfStream;

	@Override
	void onConnected() {
		// The socket is captured so that a reader started for an earlier connection exits once
		// mSocket is replaced.
		final Socket socket = mSocket;
		endOfStream = false;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				while (socket == mSocket && !socket.isClosed() && !endOfStream) {
					receiveOnce();
				}
			}
		}, "remote-read");
		reader.setDaemon(true);
		reader.start();
		// Any timer from a previous connection is stopped first, so only one heartbeat runs.
		stopHeartbeat();
		heartbeatTimer = Executors.newSingleThreadScheduledExecutor();
		heartbeatTimer.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				heartBeat();
			}
		}, Config.heartbeatIntervalMs, Config.heartbeatIntervalMs, TimeUnit.MILLISECONDS);
	}

	@Override
	protected byte[] readBytes() {
		byte[] bytes = super.readBytes();
		if (bytes == null) {
			// A null read sets this flag, which ends the reader loop.
			endOfStream = true;
		}
		return bytes;
	}

	@Override
	protected void releaseResources() {
		stopHeartbeat();
	}

	private void stopHeartbeat() {
		if (heartbeatTimer != null) {
			heartbeatTimer.shutdownNow();
			heartbeatTimer = null;
		}
	}
}
