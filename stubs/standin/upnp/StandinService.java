// Stand-in UPnP device part (for runs and tests on this machine): one service of a stand-in device.
// Declares its actions ("Name:in A,in B,out C"), answers them from a map of input strings, writes
// its SCPD, and tells subscribers its evented LastChange.
package standin.upnp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class StandinService {
    /** A UPnP action fault (code and description) sent back as a SOAP fault. */
    public static class Fault extends Exception {
        final int code;

        public Fault(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    final String type;
    final String id;
    final String path;
    private final Map<String, List<String[]>> actions = new LinkedHashMap<>();
    private StandinHost host;

    protected StandinService(String type, String id, String path, String... actionSpecs) {
        this.type = "urn:schemas-upnp-org:service:" + type + ":1";
        this.id = "urn:upnp-org:serviceId:" + id;
        this.path = path;
        for (String spec : actionSpecs) {
            int colon = spec.indexOf(':');
            List<String[]> args = new ArrayList<>();
            if (colon + 1 < spec.length()) {
                for (String arg : spec.substring(colon + 1).split(",")) args.add(arg.trim().split(" "));
            }
            actions.put(colon < 0 ? spec : spec.substring(0, colon), args);
        }
    }

    void attach(StandinHost host) { this.host = host; }

    /** Runs an action; returns its outputs in order. */
    protected abstract Map<String, String> invoke(String action, Map<String, String> in) throws Fault;

    /** The LastChange value sent to subscribers, or null if this service sends no events. */
    protected String lastChange() { return null; }

    /** Tells subscribers that the evented state changed. */
    protected void changed() {
        if (host != null) host.notifySubscribers(this);
    }

    boolean hasAction(String name) { return actions.containsKey(name); }

    Map<String, String> call(String action, Map<String, String> in) throws Fault {
        List<String[]> args = actions.get(action);
        if (args == null) throw new Fault(401, "Invalid Action");
        for (String[] a : args) {
            if (a[0].equals("in") && !in.containsKey(a[1])) throw new Fault(402, "Invalid Args: missing " + a[1]);
        }
        return invoke(action, in);
    }

    String scpd() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
        List<String> vars = new ArrayList<>();
        for (Map.Entry<String, List<String[]>> e : actions.entrySet()) {
            sb.append("<action><name>").append(e.getKey()).append("</name><argumentList>");
            for (String[] a : e.getValue()) {
                String var = "A_ARG_TYPE_" + a[1];
                if (!vars.contains(var)) vars.add(var);
                sb.append("<argument><name>").append(a[1]).append("</name><direction>").append(a[0])
                        .append("</direction><relatedStateVariable>").append(var).append("</relatedStateVariable></argument>");
            }
            sb.append("</argumentList></action>");
        }
        sb.append("</actionList><serviceStateTable>");
        if (lastChange() != null) {
            sb.append("<stateVariable sendEvents=\"yes\"><name>LastChange</name><dataType>string</dataType></stateVariable>");
        }
        for (String v : vars) {
            sb.append("<stateVariable sendEvents=\"no\"><name>").append(v).append("</name><dataType>string</dataType></stateVariable>");
        }
        return sb.append("</serviceStateTable></scpd>").toString();
    }

    static Map<String, String> out(String... namesAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) m.put(namesAndValues[i], namesAndValues[i + 1]);
        return m;
    }

    static String xml(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
