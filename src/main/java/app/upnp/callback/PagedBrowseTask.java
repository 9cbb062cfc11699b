/*
 * Browses a container's direct children, turns them into BrowseEntry rows, and pages them into an
 * AlbumRecyclerAdapter. received runs on the UI thread and merges each response into running sets
 * of containers and items. It sorts them, rebuilds nodes with containers before items, and passes
 * nodes to showFirstPage. showFirstPage copies them into pendingNodes and resets pageEnd to 20,
 * and each later showNextPage call appends the next 10 or 15 entries. The handler from setHandler
 * gets MSG_EMPTY after every received run and every failure.
 */
package app.upnp.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.adapter.AlbumRecyclerAdapter;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

public class PagedBrowseTask extends Browse {
    /**
     * Logs under BrowseAction's class name, not this class's.
     */
    private static Logger logger = Logger.getLogger(BrowseAction.class.getName());

    private Activity activity;
    private Service service;
    private Container container;

    private Handler handler;

    private AlbumRecyclerAdapter listener;

    /**
     * Chooses sortContainers and sortItems over the AppUtils title sorts. Only the five-argument
     * constructor sets it.
     */
    private boolean sortEnabled = false;

    /**
     * True by default, so each response is added into accumulatedContainers and accumulatedItems.
     * A later received call then shows the union of everything seen so far, with repeats by equals
     * and hashCode collapsed.
     */
    private boolean accumulate = true;

    private Set<Item> accumulatedItems = new HashSet();
    private Set<Container> accumulatedContainers = new HashSet();


    /**
     * Entries built by the latest received call, containers then items. The list is cleared at the
     * start of each call, and getNodes exposes this same list.
     */
    private List<BrowseEntry> nodes = new ArrayList();
    /**
     * The full list being paged. pageEnd counts how many of these entries have been handed to the
     * adapter.
     */
    private List<BrowseEntry> pendingNodes = new ArrayList();

    private final int MSG_EMPTY = 0;


    /**
     * Reassigned from didl on each received call; in accumulate mode they are cleared and refilled
     * with the merged sets.
     */
    List<Container> containers;
    List<Item> items;

    /**
     * pageStart is the first index of the slice showNextPage last appended.
     */
    private int pageStart = 0;
    /**
     * Exclusive end of what has been shown. showFirstPage and setPendingNodes reset it to 20.
     */
    private int pageEnd = 20;

    /**
     * showNextPage recomputes this from a preference on every call.
     */
    private int pageSize = 15;

    public PagedBrowseTask(Activity activity, Service service, Container container, AlbumRecyclerAdapter listener) {
        // The request matches the other browse tasks, but the server is asked to sort by dc:title
        // ascending, then upnp:originalTrackNumber ascending.
        super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN, "*", 0, null, new SortCriterion(true, "dc:title"), new SortCriterion(true, "upnp:originalTrackNumber"));
        this.activity = activity;
        this.service = service;
        this.container = container;

        this.listener = listener;
    }

    public PagedBrowseTask(Activity activity, Service service, Container container, AlbumRecyclerAdapter listener, boolean sortEnabled) {
        this(activity, service, container, listener);
        this.sortEnabled = sortEnabled;
    }

    @Override
    public void updateStatus(Status status) {
    }

    @Override
    public void received(final ActionInvocation invocation, final DIDLContent didl) {
        LogUtils.debug("Received browse action DIDL descriptor, creating tree nodes");

        // Adapter and list changes must happen on Android's main thread, while Cling calls
        // received on its own thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Containers first

                    nodes.clear();
                    containers = didl.getContainers();
                    // With no containers in this response, the accumulated containers are not
                    // shown again on this call.
                    if (null != containers && containers.size() > 0) {

                        if (accumulate) {
                            // Clearing and refilling swaps the response for the whole merged set.
                            // If one page brings {A, B} and the next {B, C}, the list holds A, B,
                            // C in HashSet order, and the sort below then fixes that order.
                            accumulatedContainers.addAll(containers);
                            containers.clear();
                            containers.addAll(accumulatedContainers);
                        }

                        if (sortEnabled)
                            sortContainers(containers);
                        else if (accumulate)
                            AppUtils.sortContainersByTitle(containers);
                        for (int i = 0; i < containers.size(); i++) {

                            LogUtils.debug("add child container " + containers.get(i).getTitle());

                            nodes.add(new BrowseEntry(containers.get(i), service));

                            int currentPageEnd = pageEnd;

                        }
                    }
                    // Followed by items
                    items = didl.getItems();
                    // The items follow the same merge-then-sort path as the containers, and their
                    // entries go after all container entries.
                    if (null != items && items.size() > 0) {
                        if (accumulate) {
                            accumulatedItems.addAll(items);
                            items.clear();
                            items.addAll(accumulatedItems);
                        }
                        if (sortEnabled) {
                            sortItems(items);
                        } else if (accumulate) {
                            AppUtils.sortItemsByTitle(items);
                        }
                        for (int i = 0; i < items.size(); i++) {

                            logger.fine("add child item getItem(i):" + items.get(i).getTitle());
                            nodes.add(new BrowseEntry(items.get(i), service));

                        }

                    }

                    // showFirstPage returns early on an empty list, so an empty response leaves
                    // pendingNodes and the adapter unchanged.
                    showFirstPage(nodes);

                } catch (Exception ex) {
                    // On an exception, entries added so far stay in nodes, and the failure is
                    // recorded on the invocation as ACTION_FAILED.
                    logger.fine("Creating DIDL tree nodes failed: " + ex);
                    invocation.setFailure(
                            new ActionException(
                                    ErrorCode.ACTION_FAILED,
                                    "Can't create list childs: " + ex, ex));

                    // This failure call posts one MSG_EMPTY, and the finally block posts another.
                    // An exception therefore gives the handler two messages, while success gives
                    // one.
                    failure(invocation, null);
                } finally {
                    LogUtils.debug("will send message to the handler. ");
                    // Runs on success and failure alike, so the message says that a response was
                    // handled, not whether it held data.
                    notifyHandler();

                }

            }
        });

    }

    /**
     * Called by Cling on a failed browse and from received's catch block. It ignores the response
     * and only notifies the handler.
     */
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        LogUtils.debug("failed to get item from server. ");
        notifyHandler();
    }


    /**
     * Orders items by title with a leading "a ", "an " or "the " removed, matched
     * case-insensitively. The remaining text is compared case-sensitively, and a null left title
     * ties.
     */
    private void sortItems(List<Item> items) {

        Collections.sort(items, new Comparator<Item>() {

            @Override
            public int compare(Item lhs, Item rhs) {

                String str1 = lhs.getTitle();
                if (str1 != null) {
                    if (str1.toLowerCase().startsWith("a ")) {

                        str1 = str1.substring(2, str1.length());

                    } else if (str1.toLowerCase().startsWith("an ")) {

                        str1 = str1.substring(3, str1.length());

                    } else if (str1.toLowerCase().startsWith("the ")) {
                        str1 = str1.substring(4, str1.length());
                    }
                }

                String str2 = rhs.getTitle();
                if (str2 != null) {
                    if (str2.toLowerCase().startsWith("a ")) {

                        str2 = str2.substring(2, str2.length());

                    } else if (str2.toLowerCase().startsWith("an ")) {

                        str2 = str2.substring(3, str2.length());

                    } else if (str2.toLowerCase().startsWith("the ")) {
                        str2 = str2.substring(4, str2.length());
                    }
                }

                if (str1 != null)
                    return str1.compareTo(str2);
                else
                    return 0;

            }
        });
    }

    /**
     * Does nothing without a handler; otherwise it queues a message with what = MSG_EMPTY.
     */
    private void notifyHandler() {
        if (handler != null) {
            Message msg = new Message();
            msg.what = MSG_EMPTY;
            handler.sendMessage(msg);
        }

    }

    /**
     * More than 20 entries go to the adapter in one setItems call; 20 or fewer are added one at a
     * time with addItem. With 30 nodes, setItems receives all 30 and pageEnd is 20. With 12 nodes,
     * 12 addItem calls are made.
     */
    public void showFirstPage(List<BrowseEntry> nodes) {
        if ((null == nodes) || (nodes.size() == 0)) {
            return;

        }

        pendingNodes.clear();
        pendingNodes.addAll(nodes);
        pageEnd = 20;

        if (pendingNodes.size() > pageEnd) { // normal case.

            listener.setItems(pendingNodes);

        } else { // corner case: everything fits on the first page.

            for (int i = 0; i < pendingNodes.size(); i++) {

                listener.addItem(pendingNodes.get(i));

            }

        }

    }

    /**
     * A true "ListDataShowedType" preference gives pages of 10; false gives 15. With 42 pending
     * entries and pageEnd 20, a 15-entry call adds indices 20 to 34 and sets pageEnd to 35. The
     * next call adds 35 to 41 and sets pageEnd to 42, and later calls add nothing.
     */
    public void showNextPage() {
        if (AppPrefs.getBooleanFromContext(MusicLifeApplication.getAppContext(), "ListDataShowedType"))
            pageSize = 10;
        else
            pageSize = 15;
        // Does nothing once pageEnd has reached the size of pendingNodes.
        if (pendingNodes.size() > pageEnd) {
            pageStart = pageEnd;
            // Caps the slice at the list end so the loop never indexes past it.
            if ((pageEnd + pageSize) > pendingNodes.size()) {
                pageEnd = pendingNodes.size();

            } else {
                pageEnd = pageEnd + pageSize;

            }
            for (int i = pageStart; i < pageEnd; i++) {

                LogUtils.debug("add child container " + pendingNodes.get(i));
                listener.addItem(pendingNodes.get(i));

            }

        }

    }

    private void sortContainers(List<Container> containers) {

        Collections.sort(containers, new Comparator<Container>() {

            @Override
            public int compare(Container lhs, Container rhs) {

                String str1 = lhs.getTitle();
                if (str1 != null) {
                    if (str1.toLowerCase().startsWith("a ")) {

                        str1 = str1.substring(2, str1.length());

                    } else if (str1.toLowerCase().startsWith("an ")) {

                        str1 = str1.substring(3, str1.length());

                    } else if (str1.toLowerCase().startsWith("the ")) {
                        str1 = str1.substring(4, str1.length());
                    }
                }

                String str2 = rhs.getTitle();
                if (str2 != null) {
                    if (str2.toLowerCase().startsWith("a ")) {

                        str2 = str2.substring(2, str2.length());

                    } else if (str2.toLowerCase().startsWith("an ")) {

                        str2 = str2.substring(3, str2.length());

                    } else if (str2.toLowerCase().startsWith("the ")) {
                        str2 = str2.substring(4, str2.length());
                    }
                }

                if (str1 != null)
                    return str1.compareTo(str2);
                else
                    return 0;

            }
        });

    }

    /**
     * Replaces the paged list without touching the adapter and resets pageEnd to 20, so the next
     * showNextPage appends from index 20.
     */
    public void setPendingNodes(List<BrowseEntry> nodes) {
        pendingNodes.clear();
        pendingNodes.addAll(nodes);
        pageEnd = 20;
    }

    /**
     * Returns the field itself, which the next received call clears and rebuilds.
     */
    public List<BrowseEntry> getNodes() {
        return nodes;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * How many pending entries have been shown so far, as the exclusive end index.
     */
    public int getPageEnd() {
        return pageEnd;
    }

}
