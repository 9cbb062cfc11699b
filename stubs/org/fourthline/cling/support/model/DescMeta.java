// Stand-in for Cling's DescMeta: a DIDL-Lite <desc> block (id, type, namespace and its text).
package org.fourthline.cling.support.model;

public class DescMeta<M> {
    protected String id;
    protected String type;
    protected String nameSpace;
    protected M metadata;

    public DescMeta() { }

    public DescMeta(String id, String type, String nameSpace, M metadata) {
        this.id = id;
        this.type = type;
        this.nameSpace = nameSpace;
        this.metadata = metadata;
    }

    public String getId() { return id; }
    public String getType() { return type; }
    public String getNameSpace() { return nameSpace; }
    public M getMetadata() { return metadata; }
}
