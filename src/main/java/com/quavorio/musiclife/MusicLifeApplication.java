/*
 * Process-wide Android application object that holds shared app objects and starts them up.
 * onCreate publishes the static instance and context, makes sure a client ID exists, and starts a
 * background thread that creates the playlist manager and media server, with one delayed retry. It
 * then binds MediaPlayerService, whose connection callback fills in the player service field, and
 * reads the phone flag. Other objects, such as the UPnP service, player controller, device
 * registry and cast listeners, are only stored through setters, so their getters return null until
 * those setters run. releaseServices undoes the binding and frees the player objects.
 */
package com.quavorio.musiclife;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import app.cast.impl.CastControllerImpl;
import app.cast.impl.CastPlayerImpl;
import app.mediaserver.MediaServer;

import shared.common.legal.ui.dialog.LegalDialogHelper;
import app.common.context.AppContext;

import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.presenter.NotifyView;
import com.quavorio.musiclife.storage.PlaylistStore;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.mediaplayer.MediaPlayerService;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.support.model.item.Item;

public class MusicLifeApplication
		extends MultiDexApplication {

	/**
	 * Static reference set in onCreate; getInstance returns null before the first onCreate.
	 */
	private static MusicLifeApplication instance;

	private static Context appContext;

	/**
	 * Only stored and returned here; callers set it through setInitialized.
	 */
	private boolean initialized = false;

	/**
	 * Defaults to true until initPhoneFlag reads the resource at the end of onCreate.
	 */
	private boolean isPhone = true;

	private NotifyView deviceRegistry;

	private AndroidUpnpService upnpService;

	private PlaylistManager playlistManager;

	private boolean casting = false;

	private boolean foreground = true;

	private MediaServer mediaServer;

	private MediaPlayerController playerController;

	private MediaPlayerService mediaPlayerService;

	private CastControllerImpl castStateListener;

	private CastPlayerImpl castSessionListener;

	/**
	 * A new random UUID is written only when the stored value is null or empty, so an existing ID
	 * is kept as long as AppPrefs keeps it.
	 */
	private void ensureClientUniqueId() {

		if (!TextUtils.isEmpty(AppPrefs
				.getString("ClientUniqueId")))
			return;

		AppPrefs.putString(
				"ClientUniqueId",
				UUID.randomUUID().toString());
		return;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static MusicLifeApplication getInstance() {
		return instance;
	}

	private void initPhoneFlag() {
		// check if phone or tablet
		isPhone = getResources().getBoolean(R.bool.is_phone);
	}

	/**
	 * Copies each browse entry's Item into a list and stores it under "playlist-audio". It needs
	 * playlistManager and playerController to be set. A null or empty list returns early, so
	 * nothing is saved and saveDefaultCurrentItem is also skipped.
	 */
	private void savePlaylist() {

		PlaylistStore store = new PlaylistStore(appContext,
				"playlist-audio");
		List<BrowseEntry> items = playlistManager.getItems();
		if ((items == null) || (items.size() == 0))
			return;
		List<Item> playlistItems = new ArrayList<Item>();
		for (int i = 0; i < items.size(); i++) {
			playlistItems.add(items.get(i).getItem());
		}

		store.savePlayList(playlistItems);
		LogUtils.debug("saved play list: " + playlistItems.size());
		playerController.saveDefaultCurrentItem();
	}

	public CastPlayerImpl getCastSessionListener() {
		return castSessionListener;
	}

	public NotifyView getDeviceRegistry() {
		return deviceRegistry;
	}

	public MediaPlayerController getPlayerController() {
		return playerController;
	}

	public MediaPlayerService getMediaPlayerService() {
		return mediaPlayerService;
	}

	public MediaServer getMediaServer() {
		return mediaServer;
	}

	public PlaylistManager getPlaylistManager() {
		return playlistManager;
	}

	public AndroidUpnpService getUpnpService() {
		return upnpService;
	}

	public boolean isCasting() {
		return casting;
	}

	public boolean isPhone() {
		return isPhone;
	}

	public boolean isForeground() {
		return foreground;
	}

	/**
	 * The binder is cast to MediaPlayerService.LocalBinder, so the bound service must return that
	 * type. mediaPlayerService stays null until the connection arrives and is cleared again on
	 * disconnect.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder binder) {

			MediaPlayerService.LocalBinder playerBinder = (MediaPlayerService.LocalBinder) binder;
			mediaPlayerService = playerBinder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mediaPlayerService = null;
		}
	};

	private void bindPlayerService() {
		Intent intent = new Intent(this, MediaPlayerService.class);
		// Uses appContext, so this must run after onCreate has assigned it; BIND_AUTO_CREATE
		// creates the service for the binding if needed.
		appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void setForeground(boolean isForeground) {
		foreground = isForeground;
	}

	/**
	 * Steps run in order: finish the bound service, release the player controller, then unbind.
	 * The null checks let this run before setup has completed.
	 */
	public void releaseServices() {

		if (getMediaPlayerService() != null) {
			getMediaPlayerService().finishService();
		}

		if (playerController != null) {
			playerController.release();
		}

		// unbindService throws IllegalArgumentException when the connection is not bound, for
		// example on a second call; that case is ignored.
		try {
			appContext.unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			// ignore
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		LogUtils.debug("MusicLifeApplication onCreate.");
		AppContext.init(this);

		// Set before anything below, since bindPlayerService and the background thread use
		// appContext.
		instance = this;
		appContext = this;

		ensureClientUniqueId();

		LegalDialogHelper.INSTANCE.init(appContext);
		// playlistManager and mediaServer are assigned on this thread, so getters called soon
		// after onCreate can still return null.
		new Thread(new Runnable() {
			@Override
			public void run() {

				playlistManager = new PlaylistManager(appContext);

				try {
					LogUtils.debug("start create MediaServer.");
					mediaServer = new MediaServer(appContext);
				} catch (ValidationException e) {
					e.printStackTrace();

					// retry once after a short delay
					if (mediaServer == null) {
						// One retry 800 ms later; if it also throws, the error is only printed and
						// mediaServer stays null.
						Timer myTimer = new Timer();
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								try {
									mediaServer = new MediaServer(appContext);
								} catch (ValidationException e) {
									e.printStackTrace();
								}
							}
						}, 800);
					}
				}
			}
		}).start();

		bindPlayerService();
		initPhoneFlag();
	}

	@Override
	public void onTerminate() {
		releaseServices();
		super.onTerminate();
	}

	public CastControllerImpl getCastStateListener() {
		return castStateListener;
	}

	/**
	 * A null argument is ignored, so this setter never clears an existing service reference.
	 */
	public void setUpnpService(AndroidUpnpService upnpService) {
		if (upnpService == null)
			return;

		this.upnpService = upnpService;
	}

	public void setPlaylistManager(PlaylistManager playlistManager) {
		this.playlistManager = playlistManager;
	}

	public void setPlayerController(MediaPlayerController controller) {
		this.playerController = controller;
	}

	public void setMediaServer(MediaServer server) {
		this.mediaServer = server;
	}

	public void setMediaPlayerService(MediaPlayerService service) {
		this.mediaPlayerService = service;
	}

	public void setDeviceRegistry(NotifyView deviceRegistry) {
		this.deviceRegistry = deviceRegistry;
	}

	public void setInitialized(boolean b) {
		initialized = b;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Both listeners are replaced together; the arguments are stored in the reverse order of the
	 * parameters, which has no effect.
	 */
	public void setCastListeners(CastControllerImpl castStateListener,
			CastPlayerImpl castSessionListener) {
		this.castSessionListener = castSessionListener;
		this.castStateListener = castStateListener;
	}
}
