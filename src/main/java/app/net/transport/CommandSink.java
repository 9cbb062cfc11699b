package app.net.transport;

import android.os.Handler;

import lib.core.remote.listener.DataListener;

/**
 * Where the remote screens send their command frames. Replies go to the data listeners, link
 * events (2019 connected ... 2024) to the handler.
 */
public interface CommandSink {
    void connect(String ip);

    void send(byte[] buffer);

    void disconnect();

    void addDataListener(DataListener listener);

    void removeDataListener(DataListener listener);

    void setHandler(Handler handler);
}
