// Stand-in for Cling's DIDLParser: reads DIDL-Lite XML (platform DOM parser) into DIDLContent and
// writes DIDLContent back as DIDL-Lite.
package org.fourthline.cling.support.contentdirectory;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.DIDLAttribute;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.WriteStatus;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.container.MusicAlbum;
import org.fourthline.cling.support.model.container.MusicArtist;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.fourthline.cling.transport.Http;
import org.w3c.dom.Element;

public class DIDLParser {
    public static final String NAMESPACE_URI = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";

    public DIDLContent parse(String xml) throws Exception {
        DIDLContent content = new DIDLContent();
        // Null or blank XML gives empty content in this stub, whereas Cling's parser throws on
        // null or empty input.
        if (xml == null || xml.trim().isEmpty()) return content;
        Element root = Http.parse(xml).getDocumentElement();
        for (Element e : Http.children(root, null)) {
            if ("container".equals(Http.name(e))) content.addContainer(readContainer(e));
            else if ("item".equals(Http.name(e))) content.addItem(readItem(e));
        }
        return content;
    }

    private Container readContainer(Element e) {
        String clazz = Http.text(e, "class");
        // Only MusicAlbum, MusicArtist and the plain Container are built in this stub, whereas
        // Cling's parser creates the matching subclass for each upnp:class it knows.
        Container c = MusicAlbum.CLASS.getValue().equals(clazz) ? new MusicAlbum()
                : MusicArtist.CLASS.getValue().equals(clazz) ? new MusicArtist() : new Container();
        readCommon(c, e);
        if (e.hasAttribute("childCount")) {
            try {
                c.setChildCount(Integer.valueOf(e.getAttribute("childCount")));
            } catch (NumberFormatException ignored) {
                // Left unset.
            }
        }
        c.setSearchable("1".equals(e.getAttribute("searchable")) || "true".equals(e.getAttribute("searchable")));
        return c;
    }

    private Item readItem(Element e) {
        // Likewise only MusicTrack or a plain Item is built here, so any other item class comes
        // back as a plain Item.
        Item item = MusicTrack.CLASS.getValue().equals(Http.text(e, "class")) ? new MusicTrack() : new Item();
        readCommon(item, e);
        if (e.hasAttribute("refID")) item.setRefID(e.getAttribute("refID"));
        return item;
    }

    private void readCommon(DIDLObject o, Element e) {
        o.setId(e.getAttribute("id"));
        o.setParentID(e.getAttribute("parentID"));
        o.setRestricted(!"0".equals(e.getAttribute("restricted")) && !"false".equals(e.getAttribute("restricted")));
        List<Res> resources = new ArrayList<>();
        for (Element child : Http.children(e, null)) {
            String name = Http.name(child);
            String text = child.getTextContent().trim();
            switch (name) {
                case "title": o.setTitle(text); break;
                case "creator": o.setCreator(text); break;
                case "class": o.setClazz(new DIDLObject.Class(text, child.hasAttribute("name") ? child.getAttribute("name") : null)); break;
                case "writeStatus":
                    try {
                        o.setWriteStatus(WriteStatus.valueOf(text));
                    } catch (IllegalArgumentException ignored) {
                        o.setWriteStatus(WriteStatus.UNKNOWN);
                    }
                    break;
                case "albumArtist": o.setAlbumArtist(text); break;
                case "res": resources.add(readRes(child)); break;
                case "album": o.addProperty(new DIDLObject.Property.UPNP.ALBUM(text)); break;
                case "genre": o.addProperty(new DIDLObject.Property.UPNP.GENRE(text)); break;
                case "artist":
                    o.addProperty(new DIDLObject.Property.UPNP.ARTIST(new PersonWithRole(text,
                            child.hasAttribute("role") ? child.getAttribute("role") : null)));
                    break;
                case "albumArtURI":
                    try {
                        o.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(text)));
                    } catch (IllegalArgumentException ignored) {
                        // A bad URI is left out.
                    }
                    break;
                case "originalTrackNumber":
                    try {
                        o.addProperty(new DIDLObject.Property.UPNP.ORIGINAL_TRACK_NUMBER(Integer.valueOf(text)));
                    } catch (NumberFormatException ignored) {
                        // A bad number is left out.
                    }
                    break;
                case "language": o.addProperty(new DIDLObject.Property.DC.LANGUAGE(text)); break;
                case "date": o.addProperty(new DIDLObject.Property.DC.DATE(text)); break;
                case "description": o.addProperty(new DIDLObject.Property.DC.DESCRIPTION(text)); break;
                case "type":
                    if (DIDLObject.Property.SEC.NAMESPACE_URI.equals(child.getNamespaceURI())) {
                        o.addProperty(new DIDLObject.Property.SEC.TYPE(new DIDLAttribute(DIDLObject.Property.SEC.NAMESPACE_URI,
                                "sec", child.hasAttribute("value") ? child.getAttribute("value") : text)));
                    }
                    break;
                // Elements not listed above are dropped here, desc blocks among them, whereas
                // Cling reads desc blocks into DescMeta and knows many more properties.
                default:
                    break;
            }
        }
        o.setResources(resources);
    }

    private Res readRes(Element e) {
        Res res = new Res();
        res.setValue(e.getTextContent().trim());
        if (e.hasAttribute("protocolInfo")) res.setProtocolInfo(new ProtocolInfo(e.getAttribute("protocolInfo")));
        if (e.hasAttribute("importUri")) {
            try {
                res.setImportUri(URI.create(e.getAttribute("importUri")));
            } catch (IllegalArgumentException ignored) {
                // Left unset.
            }
        }
        if (e.hasAttribute("duration")) res.setDuration(e.getAttribute("duration"));
        if (e.hasAttribute("resolution")) res.setResolution(e.getAttribute("resolution"));
        res.setSize(longAttr(e, "size"));
        res.setBitrate(longAttr(e, "bitrate"));
        res.setSampleFrequency(longAttr(e, "sampleFrequency"));
        res.setBitsPerSample(longAttr(e, "bitsPerSample"));
        res.setNrAudioChannels(longAttr(e, "nrAudioChannels"));
        return res;
    }

    private static Long longAttr(Element e, String name) {
        if (!e.hasAttribute(name)) return null;
        try {
            return Long.valueOf(e.getAttribute(name).trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public String generate(DIDLContent content) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("<DIDL-Lite xmlns=\"").append(NAMESPACE_URI).append("\" xmlns:dc=\"")
                .append(DIDLObject.Property.DC.NAMESPACE_URI).append("\" xmlns:upnp=\"")
                .append(DIDLObject.Property.UPNP.NAMESPACE_URI).append("\" xmlns:sec=\"")
                .append(DIDLObject.Property.SEC.NAMESPACE_URI).append("\">");
        for (Container c : content.getContainers()) {
            sb.append("<container");
            attr(sb, "id", c.getId());
            attr(sb, "parentID", c.getParentID());
            attr(sb, "restricted", c.isRestricted() ? "1" : "0");
            if (c.getChildCount() != null) attr(sb, "childCount", c.getChildCount().toString());
            attr(sb, "searchable", c.isSearchable() ? "1" : "0");
            sb.append('>');
            writeCommon(sb, c);
            sb.append("</container>");
        }
        for (Item i : content.getItems()) {
            sb.append("<item");
            attr(sb, "id", i.getId());
            attr(sb, "parentID", i.getParentID());
            attr(sb, "restricted", i.isRestricted() ? "1" : "0");
            if (i.getRefID() != null) attr(sb, "refID", i.getRefID());
            sb.append('>');
            writeCommon(sb, i);
            sb.append("</item>");
        }
        return sb.append("</DIDL-Lite>").toString();
    }

    private static void writeCommon(StringBuilder sb, DIDLObject o) {
        element(sb, "dc:title", o.getTitle());
        element(sb, "dc:creator", o.getCreator());
        if (o.getClazz() != null) element(sb, "upnp:class", o.getClazz().getValue());
        if (o.getWriteStatus() != null) element(sb, "upnp:writeStatus", o.getWriteStatus().name());
        element(sb, "upnp:albumArtist", o.getAlbumArtist());
        for (DIDLObject.Property p : o.getProperties()) {
            Object v = p.getValue();
            if (v == null) continue;
            String name = p.getPrefix() + ":" + p.getDescriptorName();
            if (v instanceof PersonWithRole && ((PersonWithRole) v).getRole() != null) {
                sb.append('<').append(name);
                attr(sb, "role", ((PersonWithRole) v).getRole());
                sb.append('>').append(Http.escape(((PersonWithRole) v).getName())).append("</").append(name).append('>');
            } else if (v instanceof DIDLAttribute) {
                sb.append('<').append(name);
                attr(sb, "value", ((DIDLAttribute) v).getValue());
                sb.append("/>");
            } else {
                element(sb, name, v.toString());
            }
        }
        // descMetadata is never written by this stub, unlike Cling's generate.
        for (Res r : o.getResources()) {
            sb.append("<res");
            if (r.getProtocolInfo() != null) attr(sb, "protocolInfo", r.getProtocolInfo().toString());
            if (r.getImportUri() != null) attr(sb, "importUri", r.getImportUri().toString());
            if (r.getSize() != null) attr(sb, "size", r.getSize().toString());
            if (r.getDuration() != null) attr(sb, "duration", r.getDuration());
            if (r.getBitrate() != null) attr(sb, "bitrate", r.getBitrate().toString());
            if (r.getSampleFrequency() != null) attr(sb, "sampleFrequency", r.getSampleFrequency().toString());
            if (r.getBitsPerSample() != null) attr(sb, "bitsPerSample", r.getBitsPerSample().toString());
            if (r.getNrAudioChannels() != null) attr(sb, "nrAudioChannels", r.getNrAudioChannels().toString());
            if (r.getResolution() != null) attr(sb, "resolution", r.getResolution());
            sb.append('>').append(Http.escape(r.getValue())).append("</res>");
        }
    }

    private static void attr(StringBuilder sb, String name, String value) {
        if (value != null) sb.append(' ').append(name).append("=\"").append(Http.escape(value)).append('"');
    }

    private static void element(StringBuilder sb, String name, String value) {
        if (value != null) sb.append('<').append(name).append('>').append(Http.escape(value)).append("</").append(name).append('>');
    }
}
