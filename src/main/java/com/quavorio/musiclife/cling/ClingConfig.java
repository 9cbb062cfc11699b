/*
 * Keeps process-wide static state for choosing where music plays: UPnP render devices from the
 * Cling library, media-router cast routes, the current device or route, a deviceType code, and
 * volume, solo and cast flags. The select and init methods pick a device or route, classify it as
 * a DEVICE_TYPE_* code, point ApiConstants at the device host for supported models, save the
 * choice through AppUtils, and post the display name to the device registry's handler.
 * applyDeviceProfile and updateRouteState then set the flags. Nothing resets between calls, so
 * each method reads castItemSelected, deviceType and both lists as earlier calls left them.
 */
package com.quavorio.musiclife.cling;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import androidx.mediarouter.media.MediaRouter;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.network.ServiceClient;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.network.ApiConstants;
import com.wireme.activity.BrowseEntry;
import com.wireme.activity.RenderDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;

/**
 * This class is a static class used by cling apis.It contains configs related
 * to cling and some values associated at run time used by Cling
 *
 */
public class ClingConfig {

	/**
	 * Position of the current selection in a combined list with renderItems first and
	 * routeInfoDisplays after. A route at index i gets i + renderItems.size(), so with 3 render
	 * items the route at index 1 is 4. selectRender and selectRouteInfoAt first store the raw
	 * index they were given. For a render device that index already fits the combined order. For a
	 * route, setCurrentCastRender replaces it once the route is found.
	 */
	public static int renderPosition;

	public final static String PLAYLIST_AUDIO_TYPE = "playlist-audio";
	public final static String ITEM_AUDIO_TYPE = "item-audio";
	public final static String DEVICE_AUDIO_TYPE = "device-audio";
	public final static String SAVED_PLAYLISTS_NAME_KEY = "saved-playlists-name";

	/**
	 * Global key-value store filled by putCache and read by getCachedValue. putCache skips null
	 * keys and values, so a null read means the key is absent or the key was null.
	 */
	public static HashMap<String, Object> cache = new HashMap<String, Object>();

	/**
	 * Codes held in deviceType. UNKNOWN is the starting value, and while it holds, selectRender
	 * takes neither branch and changes nothing.
	 */
	public static final int DEVICE_TYPE_UNKNOWN = -1;
	public static final int DEVICE_TYPE_MEDIA = 0;
	public static final int DEVICE_TYPE_LOCAL = 1;
	public static final int DEVICE_TYPE_CAST = 2;
	public static final int DEVICE_TYPE_SUPPORTED = 3;


	/**
	 * When true, selectRender and selectRenderDevice skip the render-device path, and
	 * isCurrentDeviceSupported inspects the current route instead of the device. Within this class
	 * only initRender assigns it, always to true, when it restores a cast route.
	 */
	public static boolean castItemSelected = false;
	/**
	 * Holds the getName() values of the routes in routeInfoDisplays. filterRouteInfos uses it to drop
	 * duplicates, and removeRouteInfo keeps it in step.
	 */
	public static Set<String> selectedRouteKeys = new HashSet<String>();
	/**
	 * UPnP renderers in display order, with addRenderAtStart putting entries at index 0.
	 * removeRenderItem, removeRenderDevice and clearRenders change it inside synchronized
	 * (renderItems).
	 */
	public static List<RenderDevice> renderItems = new ArrayList<RenderDevice>();
	/**
	 * Cast routes shown after the render devices. filterRouteInfos rebuilds it without duplicate
	 * names or supported models, while setRouteInfoDisplays copies a list in as it is.
	 */
	public static List<MediaRouter.RouteInfo> routeInfoDisplays = new ArrayList<MediaRouter.RouteInfo>();
	public static Object sharedLock;

	
	/**
	 * Volume, solo and cast flags written by applyDeviceProfile, updateRouteState and the setters,
	 * and read through the getters.
	 */
	private static boolean useLocalVolume = false;
	private static boolean soloMusic = false;
	private static boolean castActive = false;
	/**
	 * Classification of the current selection as one of the DEVICE_TYPE_* codes. The select
	 * methods read it to choose a branch and then rewrite it.
	 */
	private static int deviceType = DEVICE_TYPE_UNKNOWN;

	/**
	 * The chosen UPnP device and cast route. Selecting a device sets currentRouteInfo to null,
	 * while selecting a route leaves currentDevice as it was.
	 */
	private static Device currentDevice = null;
	private static MediaRouter.RouteInfo currentRouteInfo = null;
	/**
	 * Renderer entries kept for callers through the getters and setters; nothing else in this
	 * class reads them.
	 */
	private static BrowseEntry primaryRenderer = null;
	private static BrowseEntry secondaryRenderer = null;
	private static BrowseEntry tertiaryRenderer = null;

	/**
	 *
	 * @param item The RenderDevice to add in the list of renderItems
	 */
	public static void addRender(RenderDevice item) {

		// Adds only when the list's contains check finds no equal entry, so adding the same device
		// twice keeps one copy. New entries go to the end, after any placed by addRenderAtStart.
		Log.d("devon", "ClingConfig::addRender item");
		if (renderItems != null && !renderItems.contains(item)) {
			renderItems.add(item);
		}

	}

	/**
	 * Sets value of Cast enabled state, to be used in Application Logic
	 * 
	 * @param state
	 *            The value to be set
	 */
	public static void setCastActive(boolean state) {
		castActive = state;
		// Besides the field, the flag is passed to AppUtils.setGoogleCastEnabled. initRender reads
		// AppUtils.isGoogleCastEnabled to restore the flag.
		AppUtils.setGoogleCastEnabled(state);
	}

	/**
	 * Removes an item from the list of renders
	 * 
	 * @param item
	 *            The RenderDevice instance to remove in the renderItems list
	 * @see #addRender(RenderDevice)
	 * @see #clearRenders()
	 */
	public static void removeRenderItem(RenderDevice item) {
		Log.d("devon", "ClingConfig::removeRender item");
		if (renderItems != null) {
			synchronized (renderItems) {
				// List.remove drops only the first equal entry. removeRenderDevice instead drops
				// every entry that shares a UDN.
				renderItems.remove(item);
			}
		}
	}

	/**
	 * item must be non-null because item.getName() is read. Dropping its key lets a later
	 * filterRouteInfos accept a route with the same getName() again.
	 */
	public static void removeRouteInfo(MediaRouter.RouteInfo item) {

		if (routeInfoDisplays != null) {
			synchronized (routeInfoDisplays) {
				routeInfoDisplays.remove(item);
				if (selectedRouteKeys.contains(item.getName())) {
					selectedRouteKeys.remove(item.getName());

				}

			}
		}
	}

	/**
	 * Removes the render items whose device has the same UDN as the given
	 * device. Used when a Render goes offline
	 * 
	 * @param device
	 *            The device whose UDN is matched against the render items
	 * 
	 */
	public static void removeRenderDevice(Device device) {

		Log.d("devon", "ClingConfig::removeRender");
		if (device == null)
			return;

		if (renderItems != null) {
			synchronized (renderItems) {
				// Walks with an explicit Iterator so iterator.remove can drop every entry sharing
				// the UDN during the loop without a ConcurrentModificationException. If one device
				// is listed twice, both entries go.
				for (Iterator<RenderDevice> iterator = renderItems.iterator(); iterator.hasNext();) {
					RenderDevice renderDevice = iterator.next();

					if (device.getIdentity().getUdn()
							.equals(renderDevice.getDevice().getIdentity().getUdn())) {
						iterator.remove();

					}
				}
			}

		}
	}

	/**
	 * Sets the given device as current render, or re-applies the current cast
	 * route when a cast item is selected
	 * 
	 * @param device
	 *            The device to be set as render
	 * 
	 */
	public static synchronized void selectRenderDevice(Device device) {
		// device must be non-null, because its details are read for this log before any check.
		Log.d("devon", "ClingConfig::setRender2 = "
				+ device.getDetails().getFriendlyName());

		Log.d("devon", "ClingConfig::castItemSelected = " + castItemSelected);

		Log.d("devon", "ClingConfig::deviceType = " + deviceType);
		// Device path. It runs only when no cast item is selected, and the device argument is used
		// only here.
		if (castItemSelected == false) {

			currentDevice = device;
			Log.d("devon", "ClingConfig::setRender2 render size "
					+ currentDevice.getDetails().getFriendlyName());
			AppUtils.saveRenderDevice(currentDevice);

			// The profile sets the volume and cast flags before the player controller is told
			// about the new device.
			applyDeviceProfile(currentDevice);
			MusicLifeApplication.getInstance().getPlayerController().setPlayState(true, false);
			MusicLifeApplication.getInstance().getPlayerController()
					.setCurrentDevice(currentDevice);
			if (currentDevice.getType().getType()
					.equals("MediaDevice")) {
				deviceType = DEVICE_TYPE_MEDIA;
			} else {

				if (isSupportedModel(currentDevice.getDetails()
						.getModelDetails().getModelName())) {
					deviceType = DEVICE_TYPE_SUPPORTED;
					if (currentDevice != null && currentDevice.getIdentity() != null) {
						// The descriptor URL is read by casting the identity to
						// RemoteDeviceIdentity, so this path expects a remote device.
						if(((RemoteDeviceIdentity) getCurrentDevice()
								.getIdentity()).getDescriptorURL().getHost() != null)
						{
						ApiConstants.INSTANCE.setContextPath(((RemoteDeviceIdentity) currentDevice.getIdentity())
								.getDescriptorURL().getHost());
							ApiConstants.INSTANCE.setBaseUrl("http://" + ((RemoteDeviceIdentity) currentDevice.getIdentity())
									.getDescriptorURL().getHost() + "/");
						}
					}
				} else {
					deviceType = DEVICE_TYPE_LOCAL;
					MusicLifeApplication.getInstance().getPlayerController().stopLocal();
				}

			}
			Log.d("devon",
					"ClingConfig::setRender2 one deviceType= " + deviceType);
			// Clearing the route makes getCurrentRouteInfo report no cast route once a device is
			// chosen.
			currentRouteInfo = null;
			
			Log.d("devon", "ClingConfig::Connected::setRender2::before showRenderMessage");
			sendRenderMessage(AppUtils.getDeviceDisplayName(currentDevice));

			

			} else if (deviceType == DEVICE_TYPE_CAST
				|| (deviceType == DEVICE_TYPE_SUPPORTED && routeInfoDisplays != null)) {
			// Cast path. It is reached when a cast item is selected and deviceType is CAST, or
			// SUPPORTED with a route list. Without a current route it returns having changed
			// nothing, and the device argument is ignored.
			if(currentRouteInfo == null)return;
			setCurrentCastRender(currentRouteInfo);

			// For a supported-model route, findHostByName looks for the render item with the same
			// friendly name. A host makes the route SUPPORTED and redirects the API, and no host
			// makes it CAST. Other routes are CAST. In every case updateRouteState runs only when
			// the description is non-null and is not Ready to Cast in any letter case.
			if (isSupportedModel(currentRouteInfo.getDescription())) {
				String castIpAddress = findHostByName(currentRouteInfo.getName());

				String castBaseUrl = "http://" + castIpAddress + "/";

				// An empty host means no single render item shares the route's getName() value, so the
				// route is treated as plain cast and the API URL is left alone.
				if (castIpAddress.equals("")) {
					deviceType = DEVICE_TYPE_CAST;
					if (currentRouteInfo.getDescription() != null
							&& !currentRouteInfo.getDescription().equalsIgnoreCase(
							"Ready to Cast"))
						updateRouteState(currentRouteInfo);

				} else {
					deviceType = DEVICE_TYPE_SUPPORTED;
					if (currentRouteInfo.getDescription() != null
							&& !currentRouteInfo.getDescription().equalsIgnoreCase(
							"Ready to Cast"))
						updateRouteState(currentRouteInfo);
					ApiConstants.INSTANCE.setContextPath(castIpAddress);
					ApiConstants.INSTANCE.setBaseUrl(castBaseUrl);
				}
			} else {
				deviceType = DEVICE_TYPE_CAST;
				if (currentRouteInfo.getDescription() != null
						&& !currentRouteInfo.getDescription().equalsIgnoreCase(
						"Ready to Cast"))
					updateRouteState(currentRouteInfo);

			}

		}
	}

	/**
	 * True after applyDeviceProfile matched the isRygelDevice check, a supported model or one of
	 * its listed names. updateRouteState and other profiles set it false.
	 */
	public static boolean getUseLocalVolume() {
		return useLocalVolume;
	}

	/**
	 * Set true only by applyDeviceProfile for the last model name in its list. Every other profile
	 * or route update sets it false.
	 */
	public static boolean getSoloMusic() {
		return soloMusic;
	}

	/**
	 * Returns the currently selected Render Item
	 * 
	 * @return Current selected Device
	 * 
	 */
	public static synchronized Device getCurrentDevice() {
		// Synchronized on the class, as are selectRender and selectRenderDevice, which write this
		// field.
		return currentDevice;
	}

	public static synchronized MediaRouter.RouteInfo getCurrentRouteInfo() {
		return currentRouteInfo;
	}

	public static BrowseEntry getTertiaryRenderer() {
		return tertiaryRenderer;
	}

	/**
	 * Initialize the Current Render Device when first starting, from the saved
	 * cast route or the saved render device, otherwise from the first item of
	 * renderItems
	 */
	public static void initRender() {

		// Order of precedence: a saved cast route wins and returns early. Otherwise a saved render
		// device is used. If both are null, the first render item is used as MEDIA.
		Log.d("devon", "ClingConfig::initRender.");

		currentDevice = AppUtils.getSelectedRenderDevice();
		currentRouteInfo = AppUtils.getSelectedCastDevice();
		// A restored route goes through the same classification as a selected one, but also sets
		// castItemSelected. The exception is a supported-model route with no unique host, which
		// becomes CAST and leaves the flag as it was.
		if (currentRouteInfo != null) {
			LogUtils.debug("Render ", "init render from routeInfo");
			setCurrentCastRender(currentRouteInfo);
			if (isSupportedModel(currentRouteInfo.getDescription())) {
				String castIpAddress = findHostByName(currentRouteInfo.getName());

				String castBaseUrl = "http://" + castIpAddress + "/";

				if (castIpAddress.equals("")) {
					deviceType = DEVICE_TYPE_CAST;
					if (currentRouteInfo.getDescription() != null
							&& !currentRouteInfo.getDescription().equalsIgnoreCase(
									"Ready to Cast"))
						updateRouteState(currentRouteInfo);
				} else {
					deviceType = DEVICE_TYPE_SUPPORTED;
					if (currentRouteInfo.getDescription() != null
							&& !currentRouteInfo.getDescription().equalsIgnoreCase(
									"Ready to Cast"))
						updateRouteState(currentRouteInfo);
					castItemSelected = true;
					ApiConstants.INSTANCE.setContextPath(castIpAddress);
					ApiConstants.INSTANCE.setBaseUrl(castBaseUrl);
				}
			} else {
				deviceType = DEVICE_TYPE_CAST;
				castItemSelected = true;
				if (currentRouteInfo.getDescription() != null
						&& !currentRouteInfo.getDescription().equalsIgnoreCase(
								"Ready to Cast"))
					updateRouteState(currentRouteInfo);
			}
			// castActive is forced true here and then replaced, via setCastActive below, by what
			// AppUtils.isGoogleCastEnabled returns. The persisted flag therefore wins over
			// updateRouteState's result.
			castActive = true;
			// First-match position rule, as in updateRenderPosition. With no matching route,
			// renderPosition keeps the value setCurrentCastRender gave it.
			for (int i = 0; i < routeInfoDisplays.size(); i++) {
				if (routeInfoDisplays.get(i) != null) {

					if (routeInfoDisplays.get(i).getId().equalsIgnoreCase(
							currentRouteInfo.getId())) {
						renderPosition = i + renderItems.size();

						break;
					}
				}

			}

			Log.d("devon", "ClingConfig::addCurrentCastRender initRender ="
					+ currentRouteInfo.getName());
			Log.d("devon", "ClingConfig::addCurrentCastRender initRender getid ="
					+ currentRouteInfo.getId());
			setCastActive(AppUtils.isGoogleCastEnabled());
			AppUtils.saveCastDevice(currentRouteInfo);
			Log.d("devon", "ClingConfig::Connected::initRender::before showRenderMessage");
			sendRenderMessage(currentRouteInfo.getName());
			return;

		} else {
			if (currentDevice != null) {
				LogUtils.debug("Render init render "
						+ currentDevice.getDetails().getFriendlyName());
				// Classifies like selectRenderDevice, except that a supported model only gets a
				// base URL and LOCAL does not call stopLocal.
				if (currentDevice.getType().getType()
						.equals("MediaDevice")) {
					deviceType = DEVICE_TYPE_MEDIA;
				} else {

					if (isSupportedModel(currentDevice.getDetails()
							.getModelDetails().getModelName())) {
						if(currentDevice != null && currentDevice.getIdentity() != null) {
						((RemoteDeviceIdentity) getCurrentDevice()
								.getIdentity()).getDescriptorURL().getHost();
						}
						ApiConstants.INSTANCE.setBaseUrl("http://" + ((RemoteDeviceIdentity) currentDevice.getIdentity())
								.getDescriptorURL().getHost() + "/");
						deviceType = DEVICE_TYPE_SUPPORTED;

					} else {
						deviceType = DEVICE_TYPE_LOCAL;
					}

				}

				MusicLifeApplication.getInstance().getPlayerController()
						.setCurrentDevice(currentDevice);
				Log.d("devon", "ClingConfig::Connected::initRender::before showRenderMessage 2");
				sendRenderMessage(AppUtils.getDeviceDisplayName(currentDevice));

			}


		}

		// Fallback when nothing was restored. The first render item becomes current and is treated
		// as MEDIA whatever its type.
		if (currentDevice == null) {
			if (renderItems != null && renderItems.size() > 0) {
				if (renderItems.get(0) != null) {
					LogUtils.debug("Render init render is null      ");
					currentDevice = renderItems.get(0).getDevice();
					deviceType = DEVICE_TYPE_MEDIA;
					MusicLifeApplication.getInstance().getPlayerController()
							.setCurrentDevice(currentDevice);
					Log.d("devon", "ClingConfig::Connected::initRender::before showRenderMessage 3");
					sendRenderMessage(AppUtils.getDeviceDisplayName(currentDevice));
					
					
				}
			}
		}
		// Runs only for the device and fallback paths, since the route path returned above. With a
		// null device it leaves the flags untouched.
		applyDeviceProfile(currentDevice);

	}

	public static boolean getCastActive() {
		return castActive;
	}

	/**
	 * Recomputes renderPosition for the current route after either list changes. The first id
	 * match wins, compared case-insensitively. Example: with 2 render items and the route at index
	 * 0, renderPosition becomes 2. Without a current route or a match, it stays as it was.
	 */
	public static void updateRenderPosition() {
		Log.d("devon", "ClingConfig::setRenderPosition item");
		LogUtils.debug("Robin position Enter " + renderPosition);
		if (routeInfoDisplays != null) {
			if (currentRouteInfo != null
					&& currentRouteInfo.getId() != null) {
				for (int i = 0; i < routeInfoDisplays.size(); i++) {
					if (routeInfoDisplays.get(i) != null) {

						if (routeInfoDisplays.get(i).getId()
								.equalsIgnoreCase(currentRouteInfo.getId())) {
							renderPosition = i + renderItems.size();
							LogUtils.debug("Robin position " + renderPosition);
							break;

						}
					}

				}
			}

		}

	}

	public static void addRenderAtStart(RenderDevice item) {

		// Inserting at index 0 shifts every other render item by one, so stored positions no
		// longer name the same entry until they are recomputed. Duplicates found by contains are
		// skipped, as in addRender.
		if (renderItems != null && !renderItems.contains(item)) {
			Log.d("devon",
					"Start::ClingConfig::addRenderInPosition item adding local device to 0th position");

			renderItems.add(0, item);

		}

	}

	/**
	 * Makes item the current route. castActive is set directly, renderPosition becomes the route's
	 * combined index, the route is saved through AppUtils, its name is posted to the handler, and
	 * the player controller is given the route. item must be non-null. deviceType is left for the
	 * caller to set afterwards.
	 */
	public static void setCurrentCastRender(MediaRouter.RouteInfo item) {
		Log.d("devon", "ClingConfig::addCurrentCastRender =" + item.getName());
		Log.d("devon", "ClingConfig::addCurrentCastRender getid =" + item.getId());
		currentRouteInfo = item;
		castActive = true;
		// There is no break, so the last entry whose getId() matches sets the position.
		for (int i = 0; i < routeInfoDisplays.size(); i++) {
			if (routeInfoDisplays.get(i) != null) {

				if (routeInfoDisplays.get(i).getId()
						.equalsIgnoreCase(item.getId())) {
					renderPosition = i + renderItems.size();
				}
			}

		}
		AppUtils.saveCastDevice(currentRouteInfo);
		sendRenderMessage(currentRouteInfo.getName());

		

		MusicLifeApplication.getInstance().getPlayerController().setCurrentRouteInfo(item);

	}

	public static void setRouteInfoDisplays(
			List<MediaRouter.RouteInfo> routeinfo) {
		LogUtils.debug("Robin", "routeInfoDisplays size is: ");
		// Replaces the list wholesale, without the filtering of filterRouteInfos and without
		// updating selectedRouteKeys.
		if (routeInfoDisplays != null) {
			routeInfoDisplays.clear();

			routeInfoDisplays.addAll(routeinfo);
			LogUtils.debug("Robin",
					"routeInfoDisplays size is: " + routeInfoDisplays.size());
		}

	}

	/**
	 * Clears the list of render items in renderItems
	 * 
	 * @see #addRender(RenderDevice)
	 * @see #removeRenderDevice(Device)
	 */
	public static void clearRenders() {
		Log.d("devon", "ClingConfig::clearDisplays");
		if (renderItems != null) {
			synchronized (renderItems) {
				renderItems.clear();

			}

		}
	}

	/**
	 * Returns the descriptor host of the render item whose friendly name equals name, or the empty
	 * string. With one match, that item's host is returned. With several, the matches are checked
	 * again against currentRouteInfo's name, and only a single survivor is used. When name is that
	 * route's name, all matches survive, so friendly names A, B, A with name A give two survivors
	 * and an empty result. No match also gives the empty string.
	 */
	public static  String findHostByName(String name) {
		String castIpAddress ="";
		List<Integer> listCastHosts = new ArrayList<Integer>();
		int castHostsCount=0;
		int index=-1;
		for(RenderDevice item:renderItems) {
			index++;
			if(name.equals(item.getDevice().getDetails().getFriendlyName())){
				listCastHosts.add(index);
				castHostsCount++;
			}
		}
		if(castHostsCount==1) {
			castIpAddress = getDeviceHost(renderItems.get(listCastHosts.get(0))
					.getDevice());

		}else if(castHostsCount>1){
			int matchNames=0;
			List<Integer> listCastHostMatches = new ArrayList<Integer>();
			for(int i =0;i<listCastHosts.size();i++) {
				if(renderItems.get(listCastHosts.get(i)).getDevice().getDetails().getFriendlyName()
				.equals(currentRouteInfo.getName())) {
					matchNames++;
					listCastHostMatches.add(listCastHosts.get(i));
				}
			}


			if(matchNames==1) {
				castIpAddress = getDeviceHost(renderItems.get(listCastHostMatches.get(0))
					.getDevice());
			}
		}
		return castIpAddress;
	}


	/**
	 * Posts the display name to the device registry's handler in a Bundle under the key
	 * RenderName, with message code 34. A new Message is built on each call.
	 */
	private static void sendRenderMessage(String renderName) {
		Log.d("devon", "ClingConfig::Connected::showRenderMessage renderName ="+renderName);
		Message message = new Message();
		Bundle mBundle = new Bundle();
		mBundle.putString("RenderName", renderName);
		message.setData(mBundle);
		message.what = 34;
		MusicLifeApplication.getInstance().getDeviceRegistry().getHandler().sendMessage(message);
		

	}

	/**
	 * Takes a device, and verifies that is ours
	 * 
	 * @param device
	 *            The device to be verified
	 * @return Returns a bool result
	 */
	public static boolean isKnownRender(Device device) {
		// Accepts a device that passes the isRygelDevice check, or whose manufacturer string
		// exactly and case-sensitively matches one of the four listed names.
		if (device == null)
			return false;

		List<String> myManufacturers = Arrays.asList(new String[] { "NORVALE",
				"Q & T Westbury", "Brightfield Sound Works", "Corwin Ashby" });

		if (isRygelDevice(device))
			return true;
		if (myManufacturers.contains(device.getDetails().getManufacturerDetails()
				.getManufacturer()))
			return true;

		return false;
	}

	/**
	 * Selects a cast route directly, without looking at castItemSelected or the current
	 * deviceType. A null item is ignored.
	 */
	public static void selectRouteInfo(MediaRouter.RouteInfo item) {

		if (item != null) {

			// This call must come first. It sets currentRouteInfo to item, and findHostByName
			// reads currentRouteInfo when several render items share the name.
			setCurrentCastRender(item);

			if (isSupportedModel(item.getDescription())) {
				String castIpAddress = findHostByName(item.getName());

				String castBaseUrl = "http://" + castIpAddress + "/";

				if (castIpAddress.equals("")) {
					deviceType = DEVICE_TYPE_CAST;
					if (item.getDescription() != null
							&& !item.getDescription().equalsIgnoreCase("Ready to Cast"))
						updateRouteState(item);
				} else {
					deviceType = DEVICE_TYPE_SUPPORTED;
					if (item.getDescription() != null
							&& !item.getDescription().equalsIgnoreCase("Ready to Cast"))
						updateRouteState(item);
					ApiConstants.INSTANCE.setContextPath(castIpAddress);
					ApiConstants.INSTANCE.setBaseUrl(castBaseUrl);
				}
			} else {
				deviceType = DEVICE_TYPE_CAST;
				if (item.getDescription() != null
						&& !item.getDescription().equalsIgnoreCase("Ready to Cast"))
					updateRouteState(item);
			}
		}
	}

	public static void filterRouteInfos(List<MediaRouter.RouteInfo> routeinfo) {

		List<MediaRouter.RouteInfo> routeinfotemp = new ArrayList<MediaRouter.RouteInfo>();

		// Copies the input first, so passing routeInfoDisplays itself still works after the clear
		// below.
		routeinfotemp.addAll(routeinfo);
		if (routeInfoDisplays != null) {
			// Both collections are rebuilt together, so after this call selectedRouteKeys holds
			// exactly the names in routeInfoDisplays.
			selectedRouteKeys.clear();
			routeInfoDisplays.clear();

			for (int i = 0; i < routeinfotemp.size(); i++) {
				MediaRouter.RouteInfo item = routeinfotemp.get(i);
				// Keeps the first route for each getName() value and drops supported models. For getName()
				// values A, A, B, the first A and B are kept.
				if (!selectedRouteKeys.contains(item.getName())
						&& !isSupportedModel(item.getDescription())) {
					selectedRouteKeys.add(item.getName());
					routeInfoDisplays.add(item);
				}

			}

			LogUtils.debug("devon", "ClingConfig::cast::routeInfoDisplays size is: "
					+ routeInfoDisplays.size());

		}
	}

	/**
	 * A supported model turns cast on with remote volume. Any other non-null getDescription() is handled by the
	 * status switch.
	 */
	public static void updateRouteState(MediaRouter.RouteInfo item) {
		if (item != null) {
			if (item.getDescription() != null) {
				if (isSupportedModel(item.getDescription())) {
					setCastActive(true);
					setUseLocalVolume(false);
					soloMusic = false;

				} else {
					String description = item.getDescription();
					int index = -1;

					// Only the exact text Ready To cast selects case 0, which keeps cast on when
					// it already is. Every other description turns cast off. Both cases set remote
					// volume and clear soloMusic.
					switch (description) {
					case "Ready To cast":
						index = 0;
						break;
					default:
						break;

					}

					switch (index) {

					case 0:
						if (castActive == true) {
							setCastActive(true);
							setUseLocalVolume(false);
							soloMusic = false;

						}
						break;
					default:
						setCastActive(false);
						setUseLocalVolume(false);
						soloMusic = false;
						break;

					}

				}
			}

		}
	}

	/**
	 * @return the secondaryRenderer
	 */
	public static BrowseEntry getSecondaryRenderer() {
		return secondaryRenderer;
	}

	/**
	 * Takes a device, and verifies that it is Rygel
	 * 
	 * @param device
	 *            The device to be verified
	 * @return Returns a bool result
	 */
	private static boolean isRygelDevice(Device device) {

		// Checks for null at every level. Both the model name and the model number must match
		// exactly.
		return device != null && device.getDetails() != null
				&& device.getDetails().getModelDetails() != null
				&& "Rygel".equals(device.getDetails().getModelDetails().getModelName())
				&& "0.22.3".equals(device.getDetails().getModelDetails().getModelNumber());
	}

	/**
	 * @return the primaryRenderer
	 */
	public static BrowseEntry getPrimaryRenderer() {
		return primaryRenderer;
	}

	/**
	 * Takes a position number, and retrieves the device in the list, and sets
	 * it as current render
	 * 
	 * @param position
	 *            The item to be set as render
	 * @param device
	 *            The device to use instead of the one at position, or null
	 */
	public static synchronized void selectRender(int position, Device device) {
		// The first branch picks a render device: position is inside renderItems, no cast item is
		// selected, and deviceType is LOCAL, MEDIA or SUPPORTED. The second picks a route:
		// deviceType is CAST, or SUPPORTED with position inside routeInfoDisplays. SUPPORTED with
		// a position valid for both lists takes the first branch. Nothing happens with UNKNOWN, or
		// with castItemSelected true and deviceType LOCAL or MEDIA.
		LogUtils.debug("ClingConfig", "ClingConfig::setRender enter, and position is " + position);
		Log.d("devon",
				"Start::ClingConfig::setRender position =" + position);

		if (position >= 0
				&& position < renderItems.size()
				&& castItemSelected == false
				&& (deviceType == DEVICE_TYPE_LOCAL
						|| deviceType == DEVICE_TYPE_MEDIA || deviceType == DEVICE_TYPE_SUPPORTED)) {

			if (renderItems != null && renderItems.get(position) != null) {
				// A non-null device argument overrides the list entry, while renderPosition still
				// records position.
				if (device == null){
					currentDevice = renderItems.get(position).getDevice();
				}
				else{
					currentDevice = device;
				}
			Log.d("devon",
						"Start::ClingConfig::Set the current render possition ="
								+ position);
			Log.d("devon",
					"Start::ClingConfig::Set the current render is  ="
							+ currentDevice.getDetails().getFriendlyName());

			renderPosition = position;
		}
			// The device is saved and profiled before its type is worked out, so
			// applyDeviceProfile sees the new device.
			AppUtils.saveRenderDevice(currentDevice);
			applyDeviceProfile(currentDevice);
			MusicLifeApplication.getInstance().getPlayerController().setPlayState(true, false);
			MusicLifeApplication.getInstance().getPlayerController()
					.setCurrentDevice(currentDevice);
			if (currentDevice.getType().getType()
					.equals("MediaDevice")) {
				deviceType = DEVICE_TYPE_MEDIA;
			} else {

				if (isSupportedModel(currentDevice.getDetails()
						.getModelDetails().getModelName())) {
					deviceType = DEVICE_TYPE_SUPPORTED;
					Log.d("devon",
							"ClingConfig::Set deviceType =" + deviceType);
					if (currentDevice != null && currentDevice.getIdentity() != null) {
						if(((RemoteDeviceIdentity) currentDevice
								.getIdentity()).getDescriptorURL().getHost() != null) {
							ApiConstants.INSTANCE.setContextPath(((RemoteDeviceIdentity) currentDevice.getIdentity())
								.getDescriptorURL().getHost());
							ApiConstants.INSTANCE.setBaseUrl("http://" + ((RemoteDeviceIdentity) currentDevice.getIdentity())
									.getDescriptorURL().getHost() + "/");
							// After the API host changes, ServiceClient is asked to refresh its
							// base URL. The route branch below does the same.
							ServiceClient.Companion.getInstance().updateBaseUrl();
						}
					}
				} else {
					deviceType = DEVICE_TYPE_LOCAL;
					MusicLifeApplication.getInstance().getPlayerController().stopLocal();
				}

			}
			Log.d("devon",
					"ClingConfig::Set deviceType =" + deviceType);
			currentRouteInfo = null;
			Log.d("devon",
					"ClingConfig::Connected::before showRenderMessage when devicetype is DEVICE_TYPE_NORVALE, DEVICE_TYPE_LOCAL,DEVICE_TYPE_AVATAR ");
			sendRenderMessage(AppUtils.getDeviceDisplayName(currentDevice));


		} else if (deviceType == DEVICE_TYPE_CAST
				|| (deviceType == DEVICE_TYPE_SUPPORTED
						&& routeInfoDisplays != null && position >= 0 && position < routeInfoDisplays
						.size())) {

			// The route at position becomes current. setCurrentCastRender then replaces the raw
			// index with the combined index of the last route sharing its id.
			if (routeInfoDisplays != null
					&& routeInfoDisplays.get(position) != null) {

				currentRouteInfo = routeInfoDisplays
						.get(position);
				renderPosition = position;

			}
			if (currentRouteInfo != null) {
				setCurrentCastRender(currentRouteInfo);

				if (isSupportedModel(currentRouteInfo.getDescription())) {
					String castIpAddress = findHostByName(currentRouteInfo.getName());

					String castBaseUrl = "http://" + castIpAddress + "/";

					if (castIpAddress.equals("")) {
						deviceType = DEVICE_TYPE_CAST;
						if (currentRouteInfo.getDescription() != null
								&& !currentRouteInfo.getDescription().equalsIgnoreCase(
										"Ready to Cast"))
							updateRouteState(currentRouteInfo);

					} else {
						deviceType = DEVICE_TYPE_SUPPORTED;
						if (currentRouteInfo.getDescription() != null
								&& !currentRouteInfo.getDescription().equalsIgnoreCase(
										"Ready to Cast"))
							updateRouteState(currentRouteInfo);
						ApiConstants.INSTANCE.setContextPath(castIpAddress);
						ApiConstants.INSTANCE.setBaseUrl(castBaseUrl);
						ServiceClient.Companion.getInstance().updateBaseUrl();
					}
				} else {
					deviceType = DEVICE_TYPE_CAST;
					if (currentRouteInfo.getDescription() != null
							&& !currentRouteInfo.getDescription().equalsIgnoreCase(
									"Ready to Cast"))
						updateRouteState(currentRouteInfo);
				}

			}

		}

	}

	/**
	 * Exact, case-sensitive test against two model names. A null str throws NullPointerException
	 * from the string switch.
	 */
	private static boolean isSoloModel(String str) {

		int index = -1;
		switch (str) {

		case "Norvale Solo M":

			index = 0;
			break;
		case "AVR850":

			index = 1;
			break;

		default:
			break;

		}

		switch (index) {

		case 0:

			return true;

		case 1:

			return true;

		}

		return false;
	}

	public static void clearCache() {
		if (cache != null && cache.size() != 0) {

			cache.clear();

		}
	}

	/**
	 * Returns the descriptor URL host, or the empty string when the device, its identity or the
	 * host is null. The identity is cast to RemoteDeviceIdentity before the host is read.
	 */
	private static String getDeviceHost(Device device) {

		if(device!=null &&device.getIdentity()!=null &&((RemoteDeviceIdentity) device
				.getIdentity()).getDescriptorURL().getHost() != null){
		return ((RemoteDeviceIdentity) device
				.getIdentity()).getDescriptorURL().getHost();
		}else{
			return "";
		}
	}

	/**
	 * Stores any int without checking it against the DEVICE_TYPE_* codes. The next selectRender
	 * call branches on the stored value.
	 */
	public static void setDeviceType(int type) {
		deviceType = type;
	}

	/**
	 * Takes a string key, and returns an object retaining the data retrieved
	 * from said key
	 * 
	 * @param key
	 *            The key to be queried
	 * @return Returns an Object from the cache
	 */
	public static Object getCachedValue(String key) {
		// A null key returns null without touching the map.
		if (key == null) {
			return null;
		} else {
			return cache.get(key);
		}

	}

	/**
	 * Sets the secondaryRenderer to be used
	 * 
	 * @param secondaryRenderer
	 *            the secondaryRenderer to set
	 */
	public static void setSecondaryRenderer(BrowseEntry secondaryRenderer) {
		ClingConfig.secondaryRenderer = secondaryRenderer;
	}

	/**
	 * Sets the tertiaryRenderer to be used
	 * 
	 * @param internalRenderer
	 *            the tertiaryRenderer to set
	 */
	public static void setTertiaryRenderer(BrowseEntry internalRenderer) {
		ClingConfig.tertiaryRenderer = internalRenderer;
	}

	/**
	 * Stores a view as a form of global cache, based on a key. The key is used
	 * later to access the view
	 * 
	 * @param key
	 *            The key to get the cached object
	 * @param view
	 *            The object to cache
	 */
	public static void putCache(String key, Object view) {
		if (key == null || view == null) {
			return;
		} else {
			cache.put(key, view);
		}
	}

	public static int getDeviceType() {
		return deviceType;
	}

	/**
	 *
	 * @param position The position in routeInfoDisplays of the route to be selected
	 */
	public static void selectRouteInfoAt(int position) {

		// Works like the route branch of selectRender, but ignores deviceType and castItemSelected
		// and skips the ServiceClient refresh. An out-of-range position does nothing.
		if (routeInfoDisplays != null && position >= 0 && position < routeInfoDisplays.size()) {

			if (routeInfoDisplays != null
					&& routeInfoDisplays.get(position) != null) {

				currentRouteInfo = routeInfoDisplays
						.get(position);
				renderPosition = position;

			}
			if (currentRouteInfo != null) {
				setCurrentCastRender(currentRouteInfo);

				if (isSupportedModel(currentRouteInfo.getDescription())) {
					String castIpAddress = findHostByName(currentRouteInfo.getName());

					String castBaseUrl = "http://" + castIpAddress + "/";

					if (castIpAddress.equals("")) {
						deviceType = DEVICE_TYPE_CAST;
						if (currentRouteInfo.getDescription() != null
								&& !currentRouteInfo.getDescription().equalsIgnoreCase(
										"Ready to Cast"))
							updateRouteState(currentRouteInfo);

					} else {
						deviceType = DEVICE_TYPE_SUPPORTED;
						if (currentRouteInfo.getDescription() != null
								&& !currentRouteInfo.getDescription().equalsIgnoreCase(
										"Ready to Cast"))
							updateRouteState(currentRouteInfo);
						ApiConstants.INSTANCE.setContextPath(castIpAddress);
						ApiConstants.INSTANCE.setBaseUrl(castBaseUrl);
					}
				} else {
					deviceType = DEVICE_TYPE_CAST;
					if (currentRouteInfo.getDescription() != null
							&& !currentRouteInfo.getDescription().equalsIgnoreCase(
									"Ready to Cast"))
						updateRouteState(currentRouteInfo);
				}

			}

		}
	}

	
	public static boolean isSupportedModel(String str) {
		// Exact, case-sensitive match. A null str throws NullPointerException, which is why
		// callers check getDescription() first.
		switch (str) {
            case "NORVALE AVR5":
            case "NORVALE AVR10":
            case "NORVALE AVR11":
            case "NORVALE AVR20":
            case "NORVALE AVR21":
            case "NORVALE AVR30":
            case "NORVALE AVR31":
            case "NORVALE AV40":
            case "NORVALE AV41":
            case "NORVALE SA30":
            case "NORVALE SA45":
            case "NORVALE ST60":
            case "NORVALE Solo Uno":
            case "Tessaro 4305P":
            case "Tessaro HDI-2000es":
            case "Tessaro L75MS":
            case "Tessaro SA750":
            case "Tessaro Synthesis SDP-55":
            case "Tessaro Synthesis SDP-58":
            case "Tessaro Synthesis SDR-35":
            case "Tessaro Synthesis SDR-38":
            case "Corwin Ashby No5707":
                return true;
            default: return false;
		}
	}

	public static void setUseLocalVolume(boolean local) {
		useLocalVolume = local;
	}

	/**
	 * Sets the volume and solo flags for a device, and every branch that runs turns cast off
	 * through setCastActive(false). Local volume is on for the isRygelDevice check, supported
	 * models and six listed model names; only the sixth of these also sets soloMusic. Any other
	 * model gets remote volume. A null device, details or model details changes nothing.
	 */
	public static void applyDeviceProfile(Device device) {
		if (isRygelDevice(device)) {
			setUseLocalVolume(true);
			setCastActive(false);
			soloMusic = false;

		} else if (device != null && device.getDetails() != null
				&& device.getDetails().getModelDetails() != null) {

			if (isSupportedModel(device.getDetails().getModelDetails()
					.getModelName())) {

				setUseLocalVolume(true);
				setCastActive(false);
				soloMusic = false;

			} else {

				String modelName = device.getDetails()
						.getModelDetails().getModelName();

				int index = -1;

				// The first switch maps the name to an index, and the second applies the settings.
				// Indexes 0 to 4 give identical settings.
				switch (modelName) {


				case "CDS27":
					index = 0;
					break;
				case "UDP411":
					index = 1;
					break;
				case "Norvale Solo Movie":
					index = 2;
					break;
				case "CDS50":
					index = 3;
					break;
				case "No5101":
					index = 4;
					break;
				case "Norvale Solo Music":
					index = 5;
					break;
				default:
					break;

				}

				switch (index) {

				case 0:

					setUseLocalVolume(true);
					setCastActive(false);
					soloMusic = false;
					break;
				case 1:
					setUseLocalVolume(true);
					setCastActive(false);
					soloMusic = false;
					break;
				case 2:
					setUseLocalVolume(true);
					setCastActive(false);
					soloMusic = false;
					break;
				case 3:
					setUseLocalVolume(true);
					setCastActive(false);
					soloMusic = false;
					break;

				case 4:
					setUseLocalVolume(true);
					setCastActive(false);
					soloMusic = false;
					break;
				case 5:
					setUseLocalVolume(true);
					setCastActive(false);
					soloMusic = true;
					break;
				default:

					setUseLocalVolume(false);
					setCastActive(false);
					soloMusic = false;
					break;

				}
			}

		}

	}

	/**
	 * Checks the route's getDescription() when a cast item is selected, and the device model otherwise. Solo
	 * models count here although isSupportedModel rejects them.
	 */
	public static boolean isCurrentDeviceSupported() {
		if (castItemSelected == false) {
			if (currentDevice != null && currentDevice.getDetails() != null
					&& currentDevice.getDetails().getModelDetails() != null) {
				if (isSoloModel(currentDevice.getDetails()
						.getModelDetails().getModelName())
						|| isSupportedModel(currentDevice.getDetails()
								.getModelDetails().getModelName())) {
					return true;
				}
			}
		} else {

			if (currentRouteInfo != null && currentRouteInfo.getDescription() != null
					&& (isSoloModel(currentRouteInfo.getDescription())
					|| isSupportedModel(currentRouteInfo.getDescription()))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @param primaryRenderer the primaryRenderer to set
	 */
	public static void setPrimaryRenderer(BrowseEntry primaryRenderer) {
		ClingConfig.primaryRenderer = primaryRenderer;
	}

}
