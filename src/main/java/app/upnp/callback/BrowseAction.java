/*
 * Sends a direct-children browse for one container. On success it moves to the UI thread, turns
 * the reply into entries (containers first, then items), optionally sorts and caches them, and
 * adds them to the adapter with a single refresh at the end. It then posts the done message. The
 * handler, cache, sort and local-device settings are read when the reply arrives, so they only
 * take effect if they are set before that.
 */
package app.upnp.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.quavorio.musiclife.adapter.ItemListAdapter;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.util.AppUtils;
import com.wireme.activity.BrowseEntry;

import java.util.List;
import java.util.logging.Logger;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

/**
 * Browse callback that lists a container's direct children, containers before items, into an
 * ItemListAdapter, and sends message 0 to the optional handler when done (also on failure).
 * The root's Album, Artist and Songs containers become ClingConfig's primary, secondary and
 * tertiary sources; with the cache on, each child is also cached under its id.
 */
public class BrowseAction extends Browse {
    private static Logger logger = Logger.getLogger(BrowseAction.class.getName());

    private Activity activity;
    private Service service;
    private ItemListAdapter<BrowseEntry> listener;
    private Handler handler;
    /**
     * Caching is on and title sorting is off unless a caller changes them.
     */
    private boolean cacheEnabled = true;
    private boolean sortEnabled = false;
    /**
     * The phone's own server lists tracks in album order; its tracks are put in title order.
     */
    private boolean localDevice = false;

    public BrowseAction(Activity activity, Service service, Container container, ItemListAdapter<BrowseEntry> listener) {
        // Asks for all properties ("*") from the first child onward, with the server asked to sort
        // ascending by original track number.
        super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN, "*", 0, null, new SortCriterion(true, "upnp:originalTrackNumber"));
        this.activity = activity;
        this.service = service;
        this.listener = listener;
    }

    public BrowseAction(Activity activity, Service service, Container container, ItemListAdapter<BrowseEntry> listener, boolean sortEnabled) {
        this(activity, service, container, listener);
        // Chains to the first constructor, so the browse request is the same and only the sort
        // flag differs.
        this.sortEnabled = sortEnabled;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    public void setLocalDevice(boolean localDevice) {
        this.localDevice = localDevice;
    }

    @Override
    public void updateStatus(Status status) {
    }

    @Override
    public void received(ActionInvocation invocation, final DIDLContent didl) {
        logger.fine("Received browse action DIDL descriptor, creating list entries");
        // The adapter and the shared config are touched only from the UI thread, so the activity
        // must still be alive when the reply arrives.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Container> containers = didl.getContainers();
                // With sorting off, containers keep the order the server returned.
                if (sortEnabled) {
                    AppUtils.sortContainersByTitle(containers);
                }
                for (Container childContainer : containers) {
                    BrowseEntry entry = new BrowseEntry(childContainer, service);
                    // The title checks run on every container browsed, not only the root, and are
                    // case-insensitive; a child titled "songs" at any level is passed to
                    // setTertiaryRenderer.
                    if ("Album".equalsIgnoreCase(childContainer.getTitle())) {
                        ClingConfig.setPrimaryRenderer(entry);
                    } else if ("Artist".equalsIgnoreCase(childContainer.getTitle())) {
                        ClingConfig.setSecondaryRenderer(entry);
                    } else if ("Songs".equalsIgnoreCase(childContainer.getTitle())) {
                        ClingConfig.setTertiaryRenderer(entry);
                    }
                    if (cacheEnabled) {
                        // Each entry is cached under its own object id, so browsing the same
                        // container again stores it again under the same key.
                        ClingConfig.putCache(childContainer.getId(), entry);
                    }
                    // Adding without a notify defers the redraw to the single notifyDataSetChanged
                    // after both loops.
                    listener.addWithoutNotify(entry);
                }
                List<Item> items = didl.getItems();
                // The local-device flag sorts only items, while containers are sorted only when
                // sortEnabled is true.
                if (sortEnabled || localDevice) {
                    AppUtils.sortItemsByTitle(items);
                }
                for (Item childItem : items) {
                    BrowseEntry entry = new BrowseEntry(childItem, service);
                    if (cacheEnabled) {
                        ClingConfig.putCache(childItem.getId(), entry);
                    }
                    listener.addWithoutNotify(entry);
                }
                listener.notifyDataSetChanged();
                // Sent after the list has been refreshed, so the receiver sees the new rows.
                sendDone();
            }
        });
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        logger.fine("Browse failed: " + defaultMsg);
        // Failure sends the same what = 0 as success and leaves the list untouched, so the
        // receiver cannot tell them apart by the message. Unlike success, this runs on the browse
        // callback's own thread.
        sendDone();
    }

    private void sendDone() {
        // With no handler set, completion is silent.
        if (handler != null) {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }
}
