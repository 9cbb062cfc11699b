/*
 * Answers UPnP ContentDirectory Browse requests from the ArtCache map of MediaEntry objects and
 * renders the reply as DIDL-Lite with DIDLParser. A metadata browse returns the entry itself. A
 * children browse returns one page of the entry's container, with sub-containers listed before
 * items. Any failure while building the reply is reported as CANNOT_PROCESS.
 */
package app.mediaserver;

import com.quavorio.musiclife.util.LogUtils;

import org.fourthline.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.fourthline.cling.support.contentdirectory.ContentDirectoryErrorCode;
import org.fourthline.cling.support.contentdirectory.ContentDirectoryException;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.BrowseResult;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * The ContentDirectory of the phone's media server: answers Browse from the ArtCache tree as
 * DIDL-Lite.
 */
public class MediaServerService extends AbstractContentDirectoryService {

    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
                               long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
        LogUtils.debug("browse " + objectID + " " + browseFlag);
        // Id "0" goes through getRoot, so the root container is built on the first browse even
        // when ArtCache is still empty. Any other id that is not in the map ends in
        // NO_SUCH_OBJECT.
        MediaEntry entry = "0".equals(objectID) ? ArtCache.getRoot() : ArtCache.get(objectID);
        if (entry == null) {
            throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
        }
        try {
            DIDLContent didl = new DIDLContent();
            if (browseFlag == BrowseFlag.METADATA) {
                if (entry.isItem()) {
                    didl.addItem(entry.getItem());
                } else {
                    didl.addContainer(entry.getContainer());
                }
                // Both counts are 1 because the reply holds only the one object that was asked
                // for.
                return new BrowseResult(new DIDLParser().generate(didl), 1, 1);
            }
            if (entry.isItem()) {
                // An item has no children, so a children browse of it returns an empty DIDL
                // document with zero counts.
                return new BrowseResult(new DIDLParser().generate(didl), 0, 0);
            }
            List<DIDLObject> children = new ArrayList<DIDLObject>();
            children.addAll(entry.getContainer().getContainers());
            children.addAll(entry.getContainer().getItems());
            // maxResults 0 means no limit. With 10 children, firstResult 4 and maxResults 3 give
            // end 7 and return children 4 to 6, with count 3 and total 10. A firstResult of 12
            // skips the loop and returns count 0.
            long end = maxResults == 0 ? children.size() : Math.min(children.size(), firstResult + maxResults);
            long count = 0;
            for (long i = firstResult; i < end; i++) {
                DIDLObject child = children.get((int) i);
                if (child instanceof Container) {
                    didl.addContainer((Container) child);
                } else {
                    didl.addItem((Item) child);
                }
                count++;
            }
            return new BrowseResult(new DIDLParser().generate(didl), count, children.size());
        } catch (Exception e) {
            // Failures in the cast or in DIDL generation become this error reply, which carries
            // the cause's text.
            throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
        }
    }
}
