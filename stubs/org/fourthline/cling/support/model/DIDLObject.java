// Stand-in for Cling's DIDLObject: the common part of a DIDL-Lite item or container (id, parent,
// title, creator, class, resources, properties, desc blocks). This app's Cling also keeps the
// album artist and getAlbum_art() here.
package org.fourthline.cling.support.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {
    protected String id;
    protected String parentID;
    protected String title;
    protected String creator;
    protected boolean restricted = true;
    protected WriteStatus writeStatus;
    protected Class clazz;
    protected List<Res> resources = new ArrayList<>();
    protected List<Property> properties = new ArrayList<>();
    protected List<DescMeta> descMetadata = new ArrayList<>();
    protected String albumArtist;

    protected DIDLObject() { }

    protected DIDLObject(String id, String parentID, String title, String creator, boolean restricted,
                         WriteStatus writeStatus, Class clazz, List<Res> resources, List<Property> properties,
                         List<DescMeta> descMetadata) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        this.restricted = restricted;
        this.writeStatus = writeStatus;
        this.clazz = clazz;
        if (resources != null) this.resources = resources;
        if (properties != null) this.properties = properties;
        if (descMetadata != null) this.descMetadata = descMetadata;
    }

    public String getId() { return id; }
    public DIDLObject setId(String id) { this.id = id; return this; }
    public String getParentID() { return parentID; }
    public DIDLObject setParentID(String parentID) { this.parentID = parentID; return this; }
    public String getTitle() { return title; }
    public DIDLObject setTitle(String title) { this.title = title; return this; }
    public String getCreator() { return creator; }
    public DIDLObject setCreator(String creator) { this.creator = creator; return this; }
    public boolean isRestricted() { return restricted; }
    public DIDLObject setRestricted(boolean restricted) { this.restricted = restricted; return this; }
    public WriteStatus getWriteStatus() { return writeStatus; }
    public DIDLObject setWriteStatus(WriteStatus writeStatus) { this.writeStatus = writeStatus; return this; }
    public Class getClazz() { return clazz; }
    public DIDLObject setClazz(Class clazz) { this.clazz = clazz; return this; }
    public List<Res> getResources() { return resources; }
    public DIDLObject setResources(List<Res> resources) { this.resources = resources; return this; }
    public DIDLObject addResource(Res resource) { resources.add(resource); return this; }
    public Res getFirstResource() { return resources.isEmpty() ? null : resources.get(0); }
    public List<Property> getProperties() { return properties; }
    public DIDLObject setProperties(List<Property> properties) { this.properties = properties; return this; }
    public List<DescMeta> getDescMetadata() { return descMetadata; }
    public DIDLObject setDescMetadata(List<DescMeta> descMetadata) { this.descMetadata = descMetadata; return this; }
    public String getAlbumArtist() { return albumArtist; }
    public void setAlbumArtist(String albumArtist) { this.albumArtist = albumArtist; }

    /** The first upnp:albumArtURI as a string, or null (this app's Cling). */
    public String getAlbum_art() {
        URI art = getFirstPropertyValue(Property.UPNP.ALBUM_ART_URI.class);
        return art != null ? art.toString() : null;
    }

    public DIDLObject addProperty(Property property) {
        if (property != null) properties.add(property);
        return this;
    }

    public DIDLObject replaceFirstProperty(Property property) {
        for (int i = 0; i < properties.size(); i++) {
            if (properties.get(i).getClass() == property.getClass()) {
                properties.set(i, property);
                return this;
            }
        }
        return addProperty(property);
    }

    public boolean hasProperty(java.lang.Class<? extends Property> propertyClass) {
        for (Property p : properties) if (propertyClass.isInstance(p)) return true;
        return false;
    }

    @SuppressWarnings("unchecked")
    public <V> Property<V> getFirstProperty(java.lang.Class<? extends Property<V>> propertyClass) {
        for (Property p : properties) if (propertyClass.isInstance(p)) return p;
        return null;
    }

    public <V> V getFirstPropertyValue(java.lang.Class<? extends Property<V>> propertyClass) {
        Property<V> p = getFirstProperty(propertyClass);
        return p == null ? null : p.getValue();
    }

    @SuppressWarnings("unchecked")
    public <V> List<V> getPropertyValues(java.lang.Class<? extends Property<V>> propertyClass) {
        List<V> values = new ArrayList<>();
        for (Property p : properties) if (propertyClass.isInstance(p)) values.add((V) p.getValue());
        return values;
    }

    @Override public boolean equals(Object o) {
        // Any two DIDLObjects with the same non-null id are equal here, even a Container and an
        // Item, whereas Cling's equals also requires the same class.
        return o instanceof DIDLObject && id != null && id.equals(((DIDLObject) o).id);
    }
    @Override public int hashCode() { return id == null ? 0 : id.hashCode(); }

    /** The upnp:class of an object, e.g. "object.item.audioItem.musicTrack". */
    public static class Class {
        protected String value;
        protected String friendlyName;
        protected boolean includeDerived;

        public Class() { }

        public Class(String value) {
            this.value = value;
        }

        public Class(String value, String friendlyName) {
            this(value);
            this.friendlyName = friendlyName;
        }

        public Class(String value, String friendlyName, boolean includeDerived) {
            this(value, friendlyName);
            this.includeDerived = includeDerived;
        }

        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
        public String getFriendlyName() { return friendlyName; }
        public void setFriendlyName(String friendlyName) { this.friendlyName = friendlyName; }
        public boolean isIncludeDerived() { return includeDerived; }
        public void setIncludeDerived(boolean includeDerived) { this.includeDerived = includeDerived; }

        @Override public boolean equals(Object o) {
            return o instanceof Class && value != null && value.equals(((Class) o).value);
        }
        @Override public int hashCode() { return value == null ? 0 : value.hashCode(); }
        @Override public String toString() { return value; }
    }

    /** A DIDL-Lite property element; its XML name is prefix:descriptorName. */
    public abstract static class Property<V> {
        protected V value;
        protected final String prefix;
        protected final String descriptorName;

        protected Property(String prefix, String descriptorName) {
            this(null, prefix, descriptorName);
        }

        protected Property(V value, String prefix, String descriptorName) {
            this.value = value;
            this.prefix = prefix;
            this.descriptorName = descriptorName;
        }

        public V getValue() { return value; }
        public void setValue(V value) { this.value = value; }
        public String getDescriptorName() { return descriptorName; }
        public String getPrefix() { return prefix; }

        @Override public String toString() { return prefix + ":" + descriptorName + "=" + value; }

        /** Dublin Core properties ("dc:" prefix). */
        public static class DC {
            public static final String NAMESPACE_URI = "http://purl.org/dc/elements/1.1/";

            public static class LANGUAGE extends Property<String> {
                public LANGUAGE() { super("dc", "language"); }
                public LANGUAGE(String value) { super(value, "dc", "language"); }
            }

            public static class DATE extends Property<String> {
                public DATE() { super("dc", "date"); }
                public DATE(String value) { super(value, "dc", "date"); }
            }

            public static class DESCRIPTION extends Property<String> {
                public DESCRIPTION() { super("dc", "description"); }
                public DESCRIPTION(String value) { super(value, "dc", "description"); }
            }
        }

        /** UPnP properties ("upnp:" prefix). */
        public static class UPNP {
            public static final String NAMESPACE_URI = "urn:schemas-upnp-org:metadata-1-0/upnp/";

            public static class ALBUM extends Property<String> {
                public ALBUM() { super("upnp", "album"); }
                public ALBUM(String value) { super(value, "upnp", "album"); }
            }

            public static class ARTIST extends Property<PersonWithRole> {
                public ARTIST() { super("upnp", "artist"); }
                public ARTIST(PersonWithRole value) { super(value, "upnp", "artist"); }
            }

            public static class GENRE extends Property<String> {
                public GENRE() { super("upnp", "genre"); }
                public GENRE(String value) { super(value, "upnp", "genre"); }
            }

            public static class ALBUM_ART_URI extends Property<URI> {
                public ALBUM_ART_URI() { super("upnp", "albumArtURI"); }
                public ALBUM_ART_URI(URI value) { super(value, "upnp", "albumArtURI"); }
            }

            public static class ORIGINAL_TRACK_NUMBER extends Property<Integer> {
                public ORIGINAL_TRACK_NUMBER() { super("upnp", "originalTrackNumber"); }
                public ORIGINAL_TRACK_NUMBER(Integer value) { super(value, "upnp", "originalTrackNumber"); }
            }
        }

        /** Samsung "sec:" properties; TYPE carries its value as an attribute. */
        public static class SEC {
            public static final String NAMESPACE_URI = "http://www.sec.co.kr/";

            public static class TYPE extends Property<DIDLAttribute> {
                public TYPE() { super("sec", "type"); }
                public TYPE(DIDLAttribute value) { super(value, "sec", "type"); }
            }
        }
    }
}
