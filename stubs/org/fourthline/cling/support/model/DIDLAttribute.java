// Stand-in for Cling's DIDLAttribute: an XML attribute value (namespace, prefix, value).
package org.fourthline.cling.support.model;

public class DIDLAttribute {
    private final String namespaceURI;
    private final String prefix;
    private final String value;

    public DIDLAttribute(String namespaceURI, String prefix, String value) {
        this.namespaceURI = namespaceURI;
        this.prefix = prefix;
        this.value = value;
    }

    public String getNamespaceURI() { return namespaceURI; }
    public String getPrefix() { return prefix; }
    public String getValue() { return value; }

    @Override public String toString() { return value; }
}
