package com.quavorio.musiclife.cling;

import com.wireme.activity.BrowseEntry;

import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.DIDLContent;

/**
 * Builds the DIDL-Lite metadata of an entry's item, as sent with SetAVTransportURI.
 */
public class MetaDataBuilder {

    public String build(BrowseEntry entry) throws Exception {
        DIDLContent content = new DIDLContent();
        content.addItem(entry.getItem());
        return new DIDLParser().generate(content);
    }
}
