/*
 * Browses one UPnP ContentDirectory container for its direct children and fills a
 * ContentListAdapter with them, containers first and then items. The Browse superclass sends the
 * request, and Cling calls received with the parsed DIDL content. received moves to the activity's
 * UI thread, drops repeated containers and items through HashSets, orders the containers, and adds
 * one BrowseEntry per child. An optional Handler, given through setHandler before the response
 * arrives, gets MSG_EMPTY messages from notifyFailure, both from the failure override and from
 * inside received.
 */
package app.upnp.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.quavorio.musiclife.adapter.ContentListAdapter;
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

public class DedupBrowseTask extends Browse {
    /**
     * The logger is named after BrowseAction's class, so this class's log lines appear under that
     * name rather than under its own.
     */
    private static Logger logger = Logger.getLogger(BrowseAction.class.getName());

    private Activity activity;
    private Service service;
    private Container container;
    private Handler handler;
    private ContentListAdapter listener;
    /**
     * When true, received orders containers with sortContainers, which ignores a leading article;
     * when false, it uses AppUtils.sortContainersByTitle because dedupe is set. Only the
     * five-argument constructor changes it.
     */
    private boolean sortEnabled = false;
    /**
     * Gates both HashSet passes in received. It starts true and nothing in this class changes it;
     * the lists that get shown are filled only inside those passes.
     */
    private boolean dedupe = true;

    /**
     * The what-code of every message this class posts to the handler.
     */
    private final int MSG_EMPTY = 0;

    public DedupBrowseTask(Activity activity, Service service, Container container, ContentListAdapter listener) {
        // Requests DIRECT_CHILDREN of the given container with filter "*", starting at index 0
        // with null passed as the result count, and asks the server to sort ascending by
        // upnp:originalTrackNumber. The container must be non-null because its id is read here.
        super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN, "*", 0, null, new SortCriterion(true, "upnp:originalTrackNumber"));
        this.activity = activity;
        this.service = service;
        this.container = container;
        this.listener = listener;
    }

    /**
     * Sends the same request as the four-argument constructor; sortEnabled only changes how
     * received orders containers.
     */
    public DedupBrowseTask(Activity activity, Service service, Container container, ContentListAdapter listener, boolean sortEnabled) {
        this(activity, service, container, listener);
        this.sortEnabled = sortEnabled;
    }

    /**
     * Browse reports status changes here; this class ignores them.
     */
    @Override
    public void updateStatus(Status status) {
    }

    @Override
    public void received(final ActionInvocation invocation, final DIDLContent didl) {
        logger.fine("Received browse action DIDL descriptor, creating tree nodes");

        // Cling calls received on its own thread, and adapter changes must run on Android's main
        // thread, so all list building happens in this Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Containers first
                    List<Container> containerVisitor = didl.getContainers();
                    // A fresh list receives the survivors, so the list returned by didl is only
                    // read.
                    List<Container> containers = new ArrayList();

                    if (dedupe) {
                        // HashSet.add returns false for an element that is already present by
                        // equals and hashCode, so only the first of each repeat is kept, in server
                        // order: [A, B, A] becomes [A, B].
                        Set containersHM = new HashSet();
                        for (Container childCon : containerVisitor) {
                            if (containersHM.add(childCon))
                                containers.add(childCon);
                        }

                        // containers is never null at this point, so this posts MSG_EMPTY whenever
                        // at least one container survived and a handler is set.
                        if ((containers != null) && (containers.size() > 0) && (handler != null)) {
                            notifyFailure();
                        }

                    }

                    // Sorting runs after the dedupe pass, so each distinct container appears once
                    // in the final order.
                    if (sortEnabled)
                        sortContainers(containers);
                    else if (dedupe)
                        AppUtils.sortContainersByTitle(containers);

                    // Containers reach the adapter before any item, so they come first in the
                    // list.
                    for (Container childContainer : containers) {

                        logger.fine("add child container " + childContainer.getTitle());
                        listener.addItem(new BrowseEntry(childContainer, service));

                    }

                    // Followed by items
                    List<Item> itemFrmServer = didl.getItems();
                    // items holds only what the dedupe pass copies into it.
                    List<Item> items = new ArrayList();

                    if (dedupe) {
                        Set itemsHM = new HashSet();
                        for (Item childItem : itemFrmServer) {
                            if (itemsHM.add(childItem))
                                items.add(childItem);
                        }
                    }
                    for (Item childItem : items) {

                        logger.fine("add child item" + childItem.getTitle());
                        listener.addItem(new BrowseEntry(childItem, service));

                    }


                } catch (Exception ex) {
                    // Any exception while building entries is recorded on the invocation as
                    // ACTION_FAILED. Entries that were already added stay in the adapter.
                    logger.fine("Creating DIDL tree nodes failed: " + ex);
                    invocation.setFailure(
                            new ActionException(
                                    ErrorCode.ACTION_FAILED,
                                    "Can't create list childs: " + ex, ex));
                    // Cling's two-argument failure builds a default message and calls the
                    // three-argument override below, which posts MSG_EMPTY.
                    failure(invocation, null);
                }

            }
        });

    }

    /**
     * Reached when Cling reports a failed browse and from received's catch block. It ignores the
     * response and message, only logging and posting MSG_EMPTY.
     */
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        LogUtils.debug("failed to get items.");
        notifyFailure();
    }


    /**
     * Orders items by title after removing a leading "a ", "an " or "the ", matched
     * case-insensitively. "The Wall" compares as "Wall" and "An Echo" as "Echo". The rest uses
     * case-sensitive String.compareTo, and a null left title compares equal to anything.
     */
    private void sortItems(List<Item> items) {

        Collections.sort(items, new Comparator<Item>() {

            @Override
            public int compare(Item lhs, Item rhs) {

                String str1 = lhs.getTitle();
                if (str1 != null) {
                    // "a " and "an " never both match, since "an x" has 'n' where "a " needs a
                    // space.
                    if (str1.toLowerCase().startsWith("a ")) {

                        // substring(2) removes exactly the article and one space, so "A  Day"
                        // compares as " Day".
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
     * Does nothing when no handler is set. A fresh Message carries only MSG_EMPTY and is queued on
     * the handler's looper.
     */
    private void notifyFailure() {
        if (handler != null) {
            Message msg = new Message();
            msg.what = MSG_EMPTY;
            handler.sendMessage(msg);
        }

    }

    /**
     * Applies the same article-stripping order to containers. "The Beatles", "Abba" and "A Tribe"
     * compare as "Beatles", "Abba" and "Tribe", giving Abba, The Beatles, A Tribe.
     */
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
     * Call this before the response arrives, because received and failure read handler only when
     * they run. null turns messages off.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
