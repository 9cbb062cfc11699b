package lib.core.remote.command;

import app.net.transport.CommandSink;
import app.net.transport.RemoteConnection;

/**
 * Hands out the one connection to the receiver that the dashboard and the remote screens share.
 */
public class CommandSinks {
    private static CommandSink instance;

    public static synchronized CommandSink getInstance() {
        if (instance == null) {
            instance = new RemoteConnection();
        }
        return instance;
    }
}
