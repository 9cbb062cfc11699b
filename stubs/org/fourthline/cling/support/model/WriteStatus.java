// Stand-in for Cling's WriteStatus: the DIDL-Lite upnp:writeStatus values.
package org.fourthline.cling.support.model;

public enum WriteStatus {
    WRITABLE,
    PROTECTED,
    NOT_WRITABLE,
    UNKNOWN,
    MIXED
}
