// Stand-in for Cling's AndroidUpnpServiceImpl: an Android Service that runs the UPnP stack while
// bound; its binder is the AndroidUpnpService.
// Setting: the search also goes by unicast to the "host:port" list (comma separated) in the app's
// default shared preference "upnp.search.hosts", or else in the system property of that name.
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {
    protected UpnpService upnpService;
    protected Binder binder = new Binder();
    private WifiManager.MulticastLock multicastLock;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                multicastLock = wifi.createMulticastLock(getClass().getSimpleName());
                multicastLock.acquire();
            }
        } catch (RuntimeException ex) {
            multicastLock = null;
        }
        upnpService = new UpnpServiceImpl(createConfiguration());
    }

    protected UpnpServiceConfiguration createConfiguration() {
        String hosts = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString(UpnpServiceConfiguration.SEARCH_HOSTS_PROPERTY, null);
        return hosts != null ? new UpnpServiceConfiguration(hosts) : new UpnpServiceConfiguration();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        if (multicastLock != null && multicastLock.isHeld()) multicastLock.release();
        super.onDestroy();
    }

    protected class Binder extends android.os.Binder implements AndroidUpnpService {
        public UpnpService get() { return upnpService; }

        public UpnpServiceConfiguration getConfiguration() { return upnpService.getConfiguration(); }

        public Registry getRegistry() { return upnpService.getRegistry(); }

        public ControlPoint getControlPoint() { return upnpService.getControlPoint(); }
    }
}
