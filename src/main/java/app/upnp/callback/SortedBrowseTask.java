/*
 * Browses a container's direct children into a ContentListAdapter3, then tells a handler what kind
 * of content arrived. received runs on the UI thread and adds containers, then items, as
 * BrowseEntry rows, merging or sorting them as the flags say. It then posts MSG_ITEMS,
 * MSG_CONTAINERS or MSG_EMPTY. received reads handler and category when it runs, so setHandler and
 * setCategory must be called before the response arrives.
 */
package app.upnp.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.quavorio.musiclife.adapter.ContentListAdapter3;
import com.quavorio.musiclife.util.AppUtils;
import com.wireme.activity.BrowseEntry;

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
import org.fourthline.cling.support.model.item.MusicTrack;

public class SortedBrowseTask extends Browse {
    private static Logger logger = Logger.getLogger(BrowseAction.class.getName());

    private Activity activity;
    private Service service;
    private Container container;

    private Handler handler;

    private ContentListAdapter3 listener;

    private boolean sortEnabled = false;

    /**
     * False by default, and nothing in this class changes it. When true, each response is merged
     * into the sets below and the merged sets replace it.
     */
    private boolean accumulate = false;

    private Set<Item> accumulatedItems = new HashSet();
    private Set<Container> accumulatedContainers = new HashSet();

    /**
     * What-codes sent to the handler: 0 for items with music, 1 for containers with an album
     * artist, and 2 for everything else, including failures.
     */
    private int MSG_ITEMS = 0;
    private int MSG_CONTAINERS = 1;
    private int MSG_EMPTY = 2;


    /**
     * Compared case-insensitively with "Genre" in received. null counts as not Genre.
     */
    private String category;

    /**
     * Becomes true once any MusicTrack item is added and is never reset, so later received calls
     * on the same task still see it.
     */
    private boolean hasMusicTrack = false;

    public SortedBrowseTask(Activity activity, Service service, Container container, ContentListAdapter3 listener) {
        // Requests direct children with filter "*" from index 0, with null passed as the count,
        // sorted ascending by upnp:originalTrackNumber.
        super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN, "*", 0, null, new SortCriterion(true, "upnp:originalTrackNumber"));
        this.activity = activity;
        this.service = service;
        this.container = container;

        this.listener = listener;
    }

    public SortedBrowseTask(Activity activity, Service service, Container container, ContentListAdapter3 listener, boolean sortEnabled) {
        this(activity, service, container, listener);
        this.sortEnabled = sortEnabled;
    }

    @Override
    public void updateStatus(Status status) {
    }

    @Override
    public void received(final ActionInvocation invocation, final DIDLContent didl) {
        logger.fine("Received browse action DIDL descriptor, creating tree nodes");

        // Adapter changes must run on Android's main thread, while Cling calls received on its own
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Containers first
                    List<Container> containers = didl.getContainers();
                    if (accumulate) {
                        accumulatedContainers.addAll(containers);
                        containers.clear();
                        containers.addAll(accumulatedContainers);
                    }

                    // sortEnabled wins. Without it, AppUtils sorting is used only in accumulate
                    // mode; otherwise server order is kept.
                    if (sortEnabled)
                        sortContainers(containers);
                    else if (accumulate)
                        AppUtils.sortContainersByTitle(containers);

                    for (Container childContainer : containers) {

                        logger.fine("add child container " + childContainer.getTitle());
                        listener.addItem(new BrowseEntry(childContainer, service));

                    }

                    // Followed by items
                    List<Item> items = didl.getItems();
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
                    // Items follow all containers in the adapter.
                    for (Item childItem : items) {

                        logger.fine("add child item" + childItem.getTitle());
                        listener.addItem(new BrowseEntry(childItem, service));

                        if (childItem instanceof MusicTrack)
                            hasMusicTrack = true;

                    }

                    if (handler != null) {
                        Message msg = new Message();

                        // Items win whenever any item was shown and a MusicTrack has ever been
                        // seen, even if containers arrived too. Otherwise a non-empty container
                        // list decides: the first container's album artist must be non-null and
                        // non-empty, and category must not be "Genre". For example, album artist
                        // "X" with category null gives MSG_CONTAINERS, while category "genre"
                        // gives MSG_EMPTY.
                        if ((null != items && items.size() > 0) && hasMusicTrack) {
                            msg.what = MSG_ITEMS;
                            handler.sendMessage(msg);

                        } else if (null != containers && containers.size() > 0) {
                            if (null != containers.get(0).getAlbumArtist() && !"".equalsIgnoreCase(containers.get(0).getAlbumArtist()) && !"Genre".equalsIgnoreCase(category)) {
                                msg.what = MSG_CONTAINERS;
                            } else {
                                msg.what = MSG_EMPTY;
                            }


                            handler.sendMessage(msg);

                        } else {
                            msg.what = MSG_EMPTY;
                            handler.sendMessage(msg);
                        }

                    }

                } catch (Exception ex) {
                    // Posts MSG_EMPTY here, and the failure call below posts another, so an
                    // exception gives the handler two messages.
                    logger.fine("Creating DIDL tree nodes failed: " + ex);
                    invocation.setFailure(
                            new ActionException(
                                    ErrorCode.ACTION_FAILED,
                                    "Can't create list childs: " + ex, ex));
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = MSG_EMPTY;
                        handler.sendMessage(msg);
                    }
                    failure(invocation, null);
                }

            }
        });

    }

    /**
     * Called by Cling on a failed browse; it ignores the response and posts MSG_EMPTY if a handler
     * is set.
     */
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = MSG_EMPTY;
            handler.sendMessage(msg);
        }

    }


    /**
     * Orders items by title with a leading "a ", "an " or "the " removed, matched
     * case-insensitively, then compares case-sensitively. "The End" sorts as "End".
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
     * Same title order for containers. "A Tribe" and "Abba" compare as "Tribe" and "Abba", so Abba
     * comes first.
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
     * null turns off every message, including the failure ones.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Only the "Genre" check in received reads this value.
     */
    public void setCategory(String categoryType) {
        category = categoryType;
    }


}
