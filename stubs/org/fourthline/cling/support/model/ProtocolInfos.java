// Stand-in for Cling's ProtocolInfos: a comma separated list of ProtocolInfo.
package org.fourthline.cling.support.model;

import java.util.ArrayList;

public class ProtocolInfos extends ArrayList<ProtocolInfo> {

    public ProtocolInfos(ProtocolInfo... infos) {
        for (ProtocolInfo i : infos) add(i);
    }

    public ProtocolInfos(String s) {
        if (s == null) return;
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty()) add(new ProtocolInfo(part));
        }
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        for (ProtocolInfo i : this) {
            if (sb.length() > 0) sb.append(',');
            sb.append(i);
        }
        return sb.toString();
    }
}
