// Stand-in for Cling's Browse callback: ContentDirectory Browse; the DIDL-Lite Result is parsed and
// handed to received(), with status updates (LOADING, then OK or NO_CONTENT).
package org.fourthline.cling.support.contentdirectory.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionArgumentValue;
import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;

public abstract class Browse extends ActionCallback {

    public enum Status {
        NO_CONTENT("No Content"),
        LOADING("Loading..."),
        OK("OK");

        private final String defaultMessage;

        Status(String defaultMessage) {
            this.defaultMessage = defaultMessage;
        }

        public String getDefaultMessage() { return defaultMessage; }
    }

    public Browse(Service service, String containerId, BrowseFlag flag) {
        this(service, containerId, flag, "*", 0, null);
    }

    @SuppressWarnings("unchecked")
    public Browse(Service service, String objectID, BrowseFlag flag, String filter, long firstResult, Long maxResults,
                  SortCriterion... orderBy) {
        super(new ActionInvocation(service.getAction("Browse")));
        getActionInvocation().setInput("ObjectID", objectID);
        getActionInvocation().setInput("BrowseFlag", flag.toString());
        getActionInvocation().setInput("Filter", filter);
        getActionInvocation().setInput("StartingIndex", new UnsignedIntegerFourBytes(firstResult));
        getActionInvocation().setInput("RequestedCount",
                new UnsignedIntegerFourBytes(maxResults == null ? getDefaultMaxResults() : maxResults));
        getActionInvocation().setInput("SortCriteria", SortCriterion.toString(orderBy));
    }

    public long getDefaultMaxResults() {
        return 999;
    }

    @Override
    public void run() {
        updateStatus(Status.LOADING);
        super.run();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void success(ActionInvocation invocation) {
        ActionArgumentValue result = invocation.getOutput("Result");
        DIDLContent didl;
        try {
            // Unlike Cling, this stub has no receivedRaw hook, and it parses Result even when
            // NumberReturned is 0 or Result is absent.
            didl = new DIDLParser().parse(result == null || result.getValue() == null ? "" : result.getValue().toString());
        } catch (Exception ex) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Can't parse DIDL XML response: " + ex, ex));
            failure(invocation, null);
            return;
        }
        received(invocation, didl);
        // NO_CONTENT follows the parsed count here, whereas Cling chooses it when NumberReturned
        // is 0 or Result is empty.
        updateStatus(didl.getCount() == 0 ? Status.NO_CONTENT : Status.OK);
    }

    public abstract void received(ActionInvocation actionInvocation, DIDLContent didl);

    public abstract void updateStatus(Status status);
}
