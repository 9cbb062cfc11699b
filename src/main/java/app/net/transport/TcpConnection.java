/*
 * Keeps one TCP link to a device on port 50000 and frames the bytes that pass over it. connect
 * opens the socket on a pooled thread and calls onConnected; subclasses then drive receiveOnce and
 * heartBeat. Outgoing frames wait in a queue, and only its head is written: each receiveOnce call
 * removes the head and writes the next one, so sends go out one per receive cycle. Received chunks
 * are split into START…END frames, and frames that are not heartbeats go to the registered
 * listeners. Status is reported as Handler messages 2019–2024, so setHandler must be called before
 * connect.
 */
package app.net.transport;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import app.common.context.AppContext;
import app.remote.control.Config;
import lib.core.remote.listener.DataListener;
import app.net.util.Connectivity;
import app.remote.control.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TcpConnection implements CommandSink {
	protected Handler mHandler = null;
	// socket通信相关变量
	public Socket mSocket = null;
	/**
	 * Set only by a successful connect; readBytes and sendAsync do nothing while these are null.
	 */
	private OutputStream mOutputStream = null;
	private InputStream mInputStream = null;
	// 执行发送命令的线程池
	protected ExecutorService mExecutor = Executors.newFixedThreadPool(5);
	// 存放待发送的命令的列表
	private Vector<byte[]> mSendCmds = new Vector<byte[]>();
	// 存放接收到的字符的列表
	private List<Byte> mReceiveCmds = new ArrayList<Byte>();
	// 判断心跳是否超时
	private boolean mIsHeartbeatOutime = false;
	// 心跳计数
	protected int mHeartBeatNum = 0;
	// 网络监听列表
	private List<DataListener> listeners = new ArrayList<DataListener>();
	/**
	 * Stored before the connect task runs, so getIp returns it even if the connection later fails.
	 */
	private String mIp; // 需要连接的ip

	/**
	 * Runs on a pool thread after the streams are open and the heartbeat state is reset.
	 */
	abstract void onConnected();

	@Override
	public void connect(final String ip) {
		if (ip == null || TextUtils.isEmpty(ip)) {
			return;
		}
		this.mIp = ip;
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Any earlier socket is closed first, so reconnecting drops the old link before
				// opening a new one.
				closeStreams();
				mSocket = new Socket();
				try {
					// With this timeout, a read that gets no data for 30 s throws, and readBytes
					// reports that as message 2024.
					mSocket.setSoTimeout(30000);
					InetSocketAddress inetSocketAddress = new InetSocketAddress(
							ip, 50000);
					mSocket.connect(inetSocketAddress);
					mOutputStream = mSocket.getOutputStream();
					mInputStream = mSocket.getInputStream();
					mHandler.sendEmptyMessage(2019);
					// Re-arms the timeout flag so heartBeat can report a timeout again on this new
					// connection.
					mIsHeartbeatOutime = false;
					resetHeartBeat();
					onConnected();
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2020);
					Logger2.log("connect device", "fail");
				}

			}
		});
	}

	/**
	 * 重置心跳次数
	 */
	protected void resetHeartBeat() {
		mHeartBeatNum = 0;
	}

	/**
	 * 从输入流中读取数据，并返回字节数组
	 */
	protected byte[] readBytes() {
		if (mInputStream != null) {
			// At most 5 KiB is taken per call; a longer burst arrives over several calls.
			byte[] buffer = new byte[5 * 1024];
			int len = 0;
			// 读取数据
			try {
				// If read throws, len stays 0, so an empty array is returned rather than null;
				// callers ignore chunks of five bytes or fewer.
				len = mInputStream.read(buffer);
			} catch (IOException e) {
				mHandler.sendEmptyMessage(2024);
				e.printStackTrace();
				Logger2.log("receive command", "fail");
			}
			// -1 means the peer closed its side of the stream.
			if (len == -1) {
				return null;
			}
			byte[] bytes = new byte[len];
			System.arraycopy(buffer, 0, bytes, 0, len);
			return bytes;
		}
		return null;
	}

	/**
	 * 将接收到的字节数组转为字节的列表
	 */
	private List<Byte> toByteList(byte[] receives) {
		// Returns null, not an empty list, for null or empty input.
		List<Byte> bytes_list = null;
		if (receives != null && receives.length > 0) {
			bytes_list = new ArrayList<Byte>();
			for (int i = 0; i < receives.length; i++) {
				bytes_list.add(receives[i]);
			}
		}
		return bytes_list;
	}

	/**
	 * Linear scan that returns the first matching index, or -1 if there is none.
	 */
	private int indexOfStart(List<Byte> bytes_list) {
		if (bytes_list != null && !bytes_list.isEmpty()) {
			for (int i = 0; i < bytes_list.size(); i++) {
				if (bytes_list.get(i) == Commands.START) {
					return i;
				}
			}
		}
		return -1;
	}

	private int indexOfEnd(List<Byte> bytes_list) {
		if (bytes_list != null && !bytes_list.isEmpty()) {
			for (int i = 0; i < bytes_list.size(); i++) {
				if (bytes_list.get(i) == Commands.END) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 心跳监听
	 */
	protected void heartBeat() {
		// Each call counts one beat with no reply, and receiveOnce sets the count back to 0. From
		// 0, calls one and two send a heartbeat; call three sees 3 > 2 and disconnects.
		mHeartBeatNum++;
		Logger2.log("heartBeatOnce()", "mHeartBeatNum = " + mHeartBeatNum);
		// The flag makes message 2021 and the broadcast fire only once per connection, until
		// connect clears it.
		if (mHeartBeatNum > 2 && !mIsHeartbeatOutime) {
			disconnect();
			mHandler.sendEmptyMessage(2021);
			AppContext
					.get()
					.sendBroadcast(
							new Intent("HEART_BEAT_ERROR"));
			Logger2.log("receive command",
					"do not receive heartbeat in 30 seconds");
			mIsHeartbeatOutime = true;
		} else {
			if (Connectivity.isNetworkAvailable()) {
				send(Commands.heartbeat());
			} else {
				// The count still rises while the network is down, so a long outage also leads to
				// disconnect.
				mHandler.sendEmptyMessage(2022);
			}
		}
	}

	@Override
	public void send(byte[] buffer) {
		// buffer must be non-null; frames of five bytes or fewer are dropped.
		if (Config.sendDisabled || buffer.length <= 5) {
			return;
		}
		mSendCmds.add(buffer);
		// Writes only when the queue was empty. For example, with [A] queued, A is written;
		// send(B) makes [A,B], and B waits for receiveOnce.
		if (mSendCmds.size() == 1) {
			sendAsync(buffer);
		}
	}

	/**
	 * 异步的发送消息
	 */
	private void sendAsync(final byte[] send) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (mOutputStream != null && send != null && send.length > 0) {
						mOutputStream.write(send);
						mOutputStream.flush();
						// Byte 2 holds the command code; send's length filter ensures it exists.
						if (send[2] == Commands.HEARTBEAT[0]) {
							Logger2.log("send command", "heartbeat");
						} else {
							Logger2.logBytes("send command", send);
						}

					}
				} catch (IOException e) {
					mHandler.sendEmptyMessage(2023);
					e.printStackTrace();
					Logger2.log("send command", "fail");
				}
			}
		});
	}

	protected void receiveOnce() {
		// Reports 2022 but still tries the read.
		if (!Connectivity.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(2022);
		}
		byte[] receives = readBytes();
		// Only chunks longer than five bytes reset the heartbeat count or reach listeners.
		if (receives != null && receives.length > 5) {
			resetHeartBeat();
			Logger2.log("receiveMsgOnce()", "mHeartBeatNum = " + mHeartBeatNum);
			if (receives[2] == Commands.HEARTBEAT[0]) {
				Logger2.log("receive command", "receive heartbeat");
			} else {
				Logger2.logBytes("receive command", receives);
			}
			byte ac = (byte) (receives[3] & 0xff);
			// Byte 3 must be zero; otherwise the whole chunk is logged and discarded.
			if (ac != 0x00) {
				Logger2.log("receive command", "ac is  not correct , ac = 0x"
						+ Integer.toHexString(ac));
			} else {
				List<byte[]> commands = splitFrames(receives);
				if (commands != null && !commands.isEmpty()) {
					for (byte[] command : commands) {
						// 分发到指令监听器
						if (command[2] != Commands.HEARTBEAT[0]) {
							dispatchToListeners(command);
						}
					}
				}
			}
		}

		// The queue moves forward on every call, even when nothing valid was read, so each call
		// counts as finishing the head command.
		if (mSendCmds.size() >= 1) {
			// 删除列表中的第一个元素
			mSendCmds.remove(0);
			if (mSendCmds.size() > 0) {
				byte[] send = mSendCmds.get(0);
				sendAsync(send);
			}
		}

	}

	/**
	 * 拆分接收到的数据帧
	 */
	private List<byte[]> splitFrames(byte[] receives) {
		// A frame starts at a START byte at index s, and the byte at s+4 gives the payload length
		// L, so END is expected at s+L+5. For example, START at 0 with byte 4 = 2 expects END at
		// 7, giving an 8-byte frame. If that byte is not END, the frame stays open and is not
		// added.
		if (receives == null || receives.length == 0) {
			return null;
		}
		List<byte[]> frames = new ArrayList<byte[]>();
		List<Byte> frame = null;
		boolean is_frame_start = false;
		int start_frame_index = 0;
		int end_frame_index = 0;
		for (int i = 0; i < receives.length; i++) {
			byte b = (byte) (receives[i] & 0xff);
			if (b == Commands.START && !is_frame_start) {
				frame = new ArrayList<Byte>();
				is_frame_start = true;
				start_frame_index = i;
			}
			if (frame != null) {
				frame.add(b);
			}
			if (is_frame_start && i == start_frame_index + 4) {
				end_frame_index = start_frame_index + b + 4 + 1;
			}

			if (is_frame_start && i == end_frame_index && b == Commands.END) {
				frames.add(toByteArray(frame));
				is_frame_start = false;
			}

		}
		return frames;
	}

	/**
	 * True for lists of at least seven bytes that begin with START and end with END.
	 */
	private boolean isCompleteFrame(List<Byte> commands) {
		return commands != null && commands.size() >= 7
				&& commands.get(0) == Commands.START
				&& commands.get(commands.size() - 1) == Commands.END;
	}

	/**
	 * Same check as isCompleteFrame, but on an array.
	 */
	private boolean isFrameComplete(byte[] command) {
		return command != null && command.length >= 7 && command[0] == Commands.START
				&& command[command.length - 1] == Commands.END;
	}

	/**
	 * Returns null for a null or empty list.
	 */
	private byte[] toByteArray(List<Byte> frame) {
		if (frame == null || frame.isEmpty()) {
			return null;
		}
		byte[] bytes = new byte[frame.size()];
		for (int i = 0; i < frame.size(); i++) {
			bytes[i] = frame.get(i);
		}
		return bytes;
	}

	// --------------------------------------------------------------------
	@Override
	public void disconnect() {
		// Subclass cleanup runs first, then the queue, the listeners and the socket. Listeners
		// must be added again after a reconnect.
		releaseResources();
		mSendCmds.clear();
		clearListeners();
		closeStreams();
	}

	/**
	 * 释放资源
	 */
	protected abstract void releaseResources();

	/**
	 * 清空Receiver集合
	 */
	private void clearListeners() {
		if (listeners != null) {
			listeners.clear();
		}
	}

	/**
	 * 关闭流，socket等资源
	 */
	private void closeStreams() {
		try {
			if (mOutputStream != null) {
				mOutputStream.close();
			}
			if (mInputStream != null) {
				mInputStream.close();
			}
			if (mSocket != null) {
				mSocket.close();
				// Setting mSocket to null makes isSocketConnected return false after a close.
				mSocket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断socket是否连接
	 */
	private boolean isSocketConnected() {
		if (mSocket != null) {
			return mSocket.isConnected();
		} else {
			return false;
		}
	}

	/**
	 * 分发消息到监听器中
	 */
	private void dispatchToListeners(byte[] command) {
		// Runs on whichever thread called receiveOnce; null entries are skipped.
		if (listeners != null) {
			for (DataListener listener : listeners) {
				if (listener != null) {
					// 执行监听方法
					listener.onData(command);
				}
			}
		}
	}

	@Override
	public void addDataListener(DataListener listener) {
		if (listeners == null) {
			return;
		}
		// Duplicates are allowed, so a listener added twice gets each frame twice; remove takes
		// out one occurrence.
		listeners.add(listener);
	}

	@Override
	public void removeDataListener(DataListener listener) {
		if (listeners == null) {
			return;
		}
		listeners.remove(listener);
	}

	public String getIp() {
		return this.mIp;
	}

	/**
	 * Appends the bytes in order; null or empty input is ignored.
	 */
	private void appendToBuffer(byte[] receives) {
		if (mReceiveCmds == null || receives == null || receives.length <= 0) {
			return;
		}
		for (int i = 0; i < receives.length; i++) {
			mReceiveCmds.add(receives[i]);
		}
	}

	@Override
	public void setHandler(Handler handler) {
		// Every status path calls mHandler without a null check, so this must run before connect,
		// send or receiveOnce.
		this.mHandler = handler;
	}

}
