// Stand-in for the seamless LoggingUtil used with Cling: puts one handler in place of the root
// logger's handlers.
package org.seamless.util.logging;

import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LoggingUtil {
    public static void resetRootHandler(Handler... handlers) {
        Logger root = LogManager.getLogManager().getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        for (Handler h : handlers) root.addHandler(h);
    }
}
