package com.wireme.activity;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.mediaplayer.LocalRenderer;
import com.quavorio.musiclife.util.LogUtils;

import app.mediaserver.MediaServer;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.ValidationException;

/**
 * The app's UPnP service. Besides running the control point it registers the app's own local
 * devices: the embedded MediaServer and this phone as a renderer.
 */
public class WireUpnpService extends AndroidUpnpServiceImpl {

    @Override
    public void onCreate() {
        super.onCreate();
        MediaServer mediaServer = MusicLifeApplication.getInstance().getMediaServer();
        if (mediaServer != null) {
            upnpService.getRegistry().addDevice(mediaServer.getDevice());
        }
        try {
            upnpService.getRegistry().addDevice(new LocalRenderer(this).getDevice());
        } catch (ValidationException e) {
            LogUtils.error("WireUpnpService", "local renderer not registered: " + e.getMessage());
        }
    }
}
