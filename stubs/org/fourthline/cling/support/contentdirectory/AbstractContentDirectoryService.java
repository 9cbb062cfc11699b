// Stand-in for Cling's AbstractContentDirectoryService: the ContentDirectory:1 service frame; the
// Browse action parses its arguments and asks the subclass's browse(...).
package org.fourthline.cling.support.contentdirectory;

import org.fourthline.cling.binding.annotations.UpnpAction;
import org.fourthline.cling.binding.annotations.UpnpInputArgument;
import org.fourthline.cling.binding.annotations.UpnpOutputArgument;
import org.fourthline.cling.binding.annotations.UpnpService;
import org.fourthline.cling.binding.annotations.UpnpServiceId;
import org.fourthline.cling.binding.annotations.UpnpServiceType;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.BrowseResult;
import org.fourthline.cling.support.model.SortCriterion;

@UpnpService(serviceId = @UpnpServiceId("ContentDirectory"), serviceType = @UpnpServiceType(value = "ContentDirectory", version = 1))
public abstract class AbstractContentDirectoryService {

    @UpnpAction(out = @UpnpOutputArgument(name = "SearchCaps"))
    public String getSearchCapabilities() {
        return "";
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "SortCaps"))
    public String getSortCapabilities() {
        return "";
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "Id"))
    public long getSystemUpdateID() {
        // Always 0 in this stub, whereas Cling reports a SystemUpdateID state variable that its
        // service can advance.
        return 0;
    }

    @UpnpAction(name = "Browse", out = {
            @UpnpOutputArgument(name = "Result", getterName = "getResult"),
            @UpnpOutputArgument(name = "NumberReturned", getterName = "getCount"),
            @UpnpOutputArgument(name = "TotalMatches", getterName = "getTotalMatches"),
            @UpnpOutputArgument(name = "UpdateID", getterName = "getContainerUpdateID")})
    public BrowseResult browse(@UpnpInputArgument(name = "ObjectID") String objectId,
                               @UpnpInputArgument(name = "BrowseFlag") String browseFlag,
                               @UpnpInputArgument(name = "Filter") String filter,
                               @UpnpInputArgument(name = "StartingIndex") long firstResult,
                               @UpnpInputArgument(name = "RequestedCount") long maxResults,
                               @UpnpInputArgument(name = "SortCriteria") String orderBy) throws ContentDirectoryException {
        BrowseFlag flag = BrowseFlag.valueOrNullOf(browseFlag);
        if (flag == null) {
            throw new ContentDirectoryException(402, "Invalid BrowseFlag: " + browseFlag);
        }
        // A SortCriteria string that fails to parse escapes unwrapped here, while Cling turns it
        // into a ContentDirectoryException with UNSUPPORTED_SORT_CRITERIA.
        return browse(objectId, flag, filter, firstResult, maxResults, SortCriterion.valueOf(orderBy));
    }

    public abstract BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
                                        long maxResults, SortCriterion[] orderby) throws ContentDirectoryException;
}
