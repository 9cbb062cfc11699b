// Stand-in for Cling's TransportAction: AVTransport's CurrentTransportActions values.
package org.fourthline.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public enum TransportAction {
    Play, Stop, Pause, Seek, Next, Previous, Record;

    /** "Play,Stop,X_Custom" gives [Play, Stop]; unknown words are skipped. */
    public static TransportAction[] valueOfCommaSeparatedList(String s) {
        List<TransportAction> list = new ArrayList<>();
        if (s != null) {
            for (String part : s.split(",")) {
                for (TransportAction a : values()) {
                    if (a.name().equals(part.trim())) list.add(a);
                }
            }
        }
        return list.toArray(new TransportAction[0]);
    }
}
