package lib.core.remote.listener;

/**
 * Receives each complete reply frame read from the receiver.
 */
public interface DataListener {
    void onData(byte[] bytes);
}
