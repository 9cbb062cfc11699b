/*
 * Static helpers used across the app: they look up and format network addresses, convert times and
 * sizes, sort titles, create wake and Wi-Fi locks, load artwork, and read and write user choices
 * through AppPrefs. The selected-device methods share state with ClingConfig. saveRenderDevice and
 * saveCastDevice both write the same "SelectedDeviceKey". getSelectedRenderDevice and
 * getSelectedCastDevice later match that key against ClingConfig.renderItems or
 * ClingConfig.routeInfoDisplays and record the index in ClingConfig.renderPosition.
 * sortAndFilterClingDevices rewrites ClingConfig.renderItems in place, so a position found before
 * it runs may no longer match. The preference-backed helpers read through
 * MusicLifeApplication.getAppContext(), so the application context must exist before they are
 * called.
 */
package com.quavorio.musiclife.util;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.wireme.activity.RenderDevice;
import app.mediaserver.MediaServer;
import androidx.mediarouter.media.MediaRouter;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

public class AppUtils {
	
	/**
	 * Both name constants hold the same text.
	 */
	public static final String  SERVER_NAME = "MSI MediaServer";
	public static final String MEDIA_SERVER_NAME = "MSI MediaServer";
	/**
	 * Preference keys shared by savePlayMode with getPlayMode, and by saveRepeatMode with
	 * getRepeatMode.
	 */
	public static final String PLAY_MODE_KEY    = "playMode";
	public static final String REPEAT_MODE_KEY   = "repeatMode";
	
	public static String resolveHostAddress(String hostname){
		try {
			// A hostname may need a name lookup here. On failure the stack trace is printed and an
			// empty string, not null, is returned.
			return InetAddress.getByName(hostname).getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static InetAddress getWifiInetAddress(Context context) throws UnknownHostException {
	    final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    final WifiInfo wifiInf = wifiManager.getConnectionInfo();
	    // WifiInfo gives the IPv4 address as an int with the first octet in the low byte, so the
	    // shifts read the bytes from low to high, the same layout formatIpAddress handles.
	    final int wifiIp = wifiInf.getIpAddress();
	    final String formatedWifiIp = String.format("%d.%d.%d.%d", (wifiIp & 0xff), (wifiIp >> 8 & 0xff), (wifiIp >> 16 & 0xff), (wifiIp >> 24 & 0xff));
	    // The argument is a dotted numeric literal, so getByName parses it rather than resolving a
	    // name.
	    return InetAddress.getByName(formatedWifiIp);
	}

	public static String randomAlphanumeric(int size) {
		StringBuffer sb = new StringBuffer();
		// The pool has 62 characters: digits, upper-case letters and lower-case letters. Each
		// position draws one independently, and a size of zero or less yields an empty string.
		String wordLetter = "1234567890QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm";
		Random r = new Random();
		for (int i = 0; i < size; i++) {
			sb.append(wordLetter.charAt(r.nextInt(wordLetter.length())));
		}
		return sb.toString();
	}
	
	public static String formatIpAddress(int ip) {
        // The low byte comes first, so 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + (ip >> 24 & 0xff);
    }
	
	public static void saveStreamingServiceProvider(String streamingServiceProvider){
		Log.d("arya","Utils::inside amazonsave StreamingSeviceProviderToSharePre ="+streamingServiceProvider);
		// The value is stored as a raw string. getStreamingServiceProviderMap expects it to be a
		// JSON object mapping strings to strings.
		AppPrefs.putStringInContext(MusicLifeApplication.getAppContext(), 
				"StreamingServiceProvider", streamingServiceProvider);
		
		
	}

	public static String getStreamingServiceProvider(){
		
		return AppPrefs.getStringFromContext(MusicLifeApplication.getAppContext(),"StreamingServiceProvider");
		
	}	
	
	public static LinkedHashMap<String, String> getStreamingServiceProviderMap(){
		Gson gson = new Gson();
		LinkedHashMap<String, String> map = null;
		
		String listStringValue = getStreamingServiceProvider();

		// Only a missing preference yields null here. Otherwise Gson builds a LinkedHashMap, which
		// keeps the key order of the stored JSON.
		if(listStringValue != null )
			map = gson.fromJson(listStringValue, new TypeToken<LinkedHashMap<String, String>>(){}.getType());
		return map ;
	}	
	
	public static String getThirdPartyUpnpSources(){
		
		// This value follows the same JSON map contract as the streaming provider value;
		// saveThirdPartyUpnpSources writes it.
		return AppPrefs.getStringFromContext(MusicLifeApplication.getAppContext(),"ThirdPartyUPNPSources");
		
	}
	
	public static LinkedHashMap<String, String> getThirdPartyUpnpSourceMap(){
		Gson gson = new Gson();
		LinkedHashMap<String, String> map = null;
		
		String listStringValue = getThirdPartyUpnpSources();

		if(listStringValue != null )
			map = gson.fromJson(listStringValue, new TypeToken<LinkedHashMap<String, String>>(){}.getType());
		return map ;
	}

	
	/**
	 * Reorders ClingConfig.renderItems in place and returns the list meant for display. Index 0 is
	 * never moved or classified. The rest are split into known renders, which keep their
	 * discovered order, and third-party devices, which are sorted by friendly name. renderItems
	 * always ends as the first item, then known renders, then sorted third-party devices. The
	 * returned list holds the known renders plus the third-party ones only when
	 * "ShowThrirdPartyUPNPDevices" is true. Example: [A, K2, Z, K1, M] becomes [A, K2, K1, M, Z],
	 * and the method returns [K2, K1] or [K2, K1, M, Z].
	 */
	public static List<RenderDevice> sortAndFilterClingDevices(){
		Log.d("arya","transformClingSetToArray");
		
		// The loop starts at 1 because the first entry stays in place and is neither logged here
		// nor classified.
		for(int i=1;i<ClingConfig.renderItems.size();i++){
			Log.d("arya","transformClingSetToArray all devices Cling config values before sorting ="+ClingConfig.renderItems.get(i).getDevice().getDetails().getFriendlyName());
		}
		List<RenderDevice> arcamDeivces      = new ArrayList<RenderDevice>();
		List<RenderDevice> thirdPartyDevices = new ArrayList<RenderDevice>();
		
		if(ClingConfig.renderItems!=null){
			for(int i=1;i<ClingConfig.renderItems.size();i++){
				// isKnownRender decides the split, and anything it rejects counts as third-party.
				if(ClingConfig.isKnownRender(ClingConfig.renderItems.get(i).getDevice())){
					arcamDeivces.add(ClingConfig.renderItems.get(i));
					Log.d("arya","transformClingSetToArray only arcam devices="+ClingConfig.renderItems.get(i));					
				}else{
					thirdPartyDevices.add(ClingConfig.renderItems.get(i));	
					Log.d("arya","transformClingSetToArray only thirdParty devices="+ClingConfig.renderItems.get(i));
			
					// The list is re-sorted after every addition, so it is in friendly-name order
					// once the loop ends. The comparator uses case-sensitive String order, so
					// upper-case names sort before lower-case ones.
					Collections.sort(thirdPartyDevices,new Comparator<RenderDevice>(){

						@Override
						public int compare(RenderDevice lhs,RenderDevice rhs) {

								return lhs.getDevice().getDetails().getFriendlyName().compareTo(rhs.getDevice().getDetails().getFriendlyName());
					
						}
						
					});
				}
				

			}	
		
			//Append the sorted third party devices when they are enabled
			if(AppPrefs.getBoolean("ShowThrirdPartyUPNPDevices")){
				arcamDeivces.addAll(thirdPartyDevices);
			}	
			
			//keep first device key the same and unsorted
			RenderDevice firstDeivce =ClingConfig.renderItems.get(0);
			
			// Clearing and refilling changes the shared list, so any index held elsewhere, such as
			// ClingConfig.renderPosition, still refers to the old order.
			ClingConfig.renderItems.clear();
			
			// The saved first entry goes back at index 0 before the sorted devices are added.
			ClingConfig.renderItems.add(firstDeivce);

			
			//Add All devices including third party devices sorted if 3party enabled
			for(int i=0;i<arcamDeivces.size();i++){
				ClingConfig.renderItems.add(arcamDeivces.get(i));
			}
			// Hidden third-party devices are still appended to renderItems; only the returned list
			// leaves them out.
			if(!AppPrefs.getBoolean("ShowThrirdPartyUPNPDevices")){
				for(int j=0;j<thirdPartyDevices.size();j++){
					ClingConfig.renderItems.add(thirdPartyDevices.get(j));
				}
			}
				
				
			Log.d("arya","transformClingSetToArray all devices size ="+arcamDeivces.size());
			for(int i=0;i<arcamDeivces.size();i++){
				Log.d("arya","transformClingSetToArray all devices="+arcamDeivces.get(i).getDevice().getDetails().getFriendlyName());
			}
			Log.d("arya","transformClingSetToArray all devices clincg config  size ="+ClingConfig.renderItems.size());
			for(int i=0;i<ClingConfig.renderItems.size();i++){
			Log.d("arya","transformClingSetToArray all devices after sorting="+ClingConfig.renderItems.get(i).getDevice().getDetails().getFriendlyName());
			}
			
		}	
		
		// The returned list holds the same RenderDevice objects that renderItems now holds.
		return 		arcamDeivces;
	}
	
	
	
	 /**
	  * 根据不同的网络状态获取IP地址
	  */
	public static String getLocalIpAddress(Context context ){
		// The active network alone decides the path. A missing or disconnected network, any type
		// other than mobile or Wi-Fi, or a SocketException all end in null.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()){
			if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){ // 当前使用2G/3G/4G网络
				 try {
					// On mobile data, interfaces are scanned in enumeration order and the first
					// non-loopback IPv4 address found is returned, whichever interface it belongs
					// to.
					Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
		            while (en.hasMoreElements()) {
		            	NetworkInterface nif = en.nextElement();
		            	Enumeration<InetAddress> inet = nif.getInetAddresses();
		                while (inet.hasMoreElements()) {
		                	InetAddress ip = inet.nextElement();		                
		                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
		                         return ip.getHostAddress();
		                    }
	                    }
	                }
		        } catch (SocketException e) {
		            e.printStackTrace();
		        }
			}
			else if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){ //当前使用无线网络
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// For Wi-Fi the address comes from WifiInfo rather than the interface list and is
				// formatted low byte first.
				return formatIpAddress( wifiInfo.getIpAddress());				
			}
		}			
		return null;					
	}
	
	public  static Device getSelectedRenderDevice(){
		Device selectedDevice =null;
		LogUtils.debug("get Render from SharedPrefernce.");
		// A null list returns null without reading the preference, and ClingConfig.renderPosition
		// is left as it was.
		if(ClingConfig.renderItems==null){
			LogUtils.debug("get Render from SharedPrefernce. null");
			return null;
		}
		
		String deviceKey = AppPrefs.getStringFromContext(MusicLifeApplication.getAppContext(), 
				 "SelectedDeviceKey");
		 
		// The whole list is scanned without breaking. If several entries share the key, the last
		// one wins and its index is stored in ClingConfig.renderPosition. With no match the result
		// is null and renderPosition is unchanged.
		for(int i=0;i<ClingConfig.renderItems.size();i++){
			 
			 RenderDevice renderDevice = ClingConfig.renderItems.get(i);
			 // UDN identifiers are matched ignoring case. Each link of the chain is null-checked,
			 // so incomplete devices are skipped instead of throwing.
			 if( renderDevice != null && deviceKey != null && renderDevice.getDevice() != null
					 && renderDevice.getDevice().getIdentity() != null
					 && renderDevice.getDevice().getIdentity().getUdn() != null
					 && renderDevice.getDevice().getIdentity().getUdn().getIdentifierString() != null
					 && renderDevice.getDevice().getIdentity().getUdn().getIdentifierString().equalsIgnoreCase(deviceKey)){
				 
				 selectedDevice = renderDevice.getDevice();
				 ClingConfig.renderPosition = i;
			 }
		 }
		
		return selectedDevice;
		
	}	
	
	public static void saveThirdPartyUpnpSources(String thirdPartySources){
		Log.d("arya","Utils::inside amazonsave StreamingSeviceProviderToSharePre ="+thirdPartySources);
		AppPrefs.putStringInContext(MusicLifeApplication.getAppContext(), 
				"ThirdPartyUPNPSources", thirdPartySources);
		
		
	}

	public  static String getServerAddress(Context context){
		String serverAddr = "";
		
		try {
			// Unlike getLocalIpAddress, this reads the Wi-Fi address whatever the active network
			// type is.
			InetAddress extinetAddress = getWifiInetAddress(context);
			
			serverAddr = extinetAddress.getHostAddress();
			
			// The result has the form of the dotted address, a colon, then MediaServer.HTTP_PORT.
			serverAddr += ":" + MediaServer.HTTP_PORT;
			
		} catch (Exception e) {
		}
		// Any exception leaves the empty string, so callers must treat "" as no address.
		return serverAddr;
	}
	

	public static WifiLock createWifiLock2(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The lock is returned unheld. The caller acquires it and later passes it to
		// releaseWifiLock.
		return wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
	}	

	public static String formatMillis(int totalMillis) {
        // Example: 3725000 ms gives hours 1, minutes 62 % 60 = 2 and seconds 5000 / 1000 = 5, so
        // "1:2:05". Minutes are never zero-padded, and the hour part is dropped when zero, so
        // 65000 gives "1:05".
        final long hours = totalMillis / 3600000;
        final long minutes = totalMillis / 60000 % 60;
        final long secondsLeft = totalMillis % 60000 / 1000;

        String result = (hours > 0 ? hours + ":" : "") + minutes + ":";

        if (secondsLeft < 10) {
            result += "0";
        }

        result += secondsLeft;

        return result;
    }
	
	public static void saveDeviceType(int deviceType){
		AppPrefs.putInt("DeviceType", deviceType);
	}	
	
	/**
	 * Parses "h:mm:ss" or "m:ss" into whole seconds, dropping fractional seconds. For example,
	 * "01:02:03.5" gives 3600 + 120 + 3 = 3723, and "4:05" gives 245. Null input, text whose first
	 * colon is missing or at index 0, and any other field count all give 0.
	 */
	public static int parseTimeToSeconds(String time){
		int totalSeconds = 0;
		if(time == null){
			return totalSeconds;
		}

		if (time.indexOf(":") > 0) {
			String arr[] = time.split(":");
			try {
				if ( arr.length == 3){

					// Fields are added one at a time, so a field that fails to parse stops the sum
					// but keeps what was already added: "1:xx:03" returns 3600.
					totalSeconds += Integer.parseInt(arr[0]) * 60 * 60;

					totalSeconds += Integer.parseInt(arr[1]) * 60;

					// A dot at index 1 or later routes the field through Float parsing and an int
					// cast, which truncates toward zero. A leading dot, as in ".5", goes to
					// parseInt instead and fails.
					if( arr[2].indexOf(".") <= 0 ){

						totalSeconds += Integer.parseInt(arr[2]);

					} else {

						float secondsFloat = Float.parseFloat(arr[2]);
						int seconds = (int)secondsFloat;
						totalSeconds += seconds;
					}
				} else if ( arr.length == 2){

					totalSeconds += Integer.parseInt(arr[0])* 60;

					if( arr[1].indexOf(".") <= 0 ){

						totalSeconds += Integer.parseInt(arr[1]);

					} else {

						float secondsFloat = Float.parseFloat(arr[1]);
						int seconds = (int)secondsFloat;
						totalSeconds += seconds;
					}					
				}
			} catch (NumberFormatException e) {
				// Parse failures are swallowed here, and the partial total is returned.
				e.fillInStackTrace();
			}catch(Throwable t){
				
			}
		}


		return totalSeconds;
	}

	public static void savePlayMode(int playMode) {
		// getPlayMode returns 21 when nothing has been saved under this key.
		AppPrefs.putInt(PLAY_MODE_KEY, playMode);

	}

	public static void saveRepeatMode(int repeatMode) {
		AppPrefs.putInt(REPEAT_MODE_KEY, repeatMode);
	}
	
	public static String formatSecondsHms(int seconds){
		// Zero and negative inputs both return "0:00", a shorter form than the "00:mm:ss" used for
		// other values below an hour.
		if( seconds == 0 || seconds < 0 )
			return "0:00";
		long hours, minutes;
		hours = seconds / 3600;
		// Minutes start as the total minute count and then have the whole hours removed, so 3725
		// gives 62 - 60 = 2.
		minutes = seconds / 60;
		if (hours > 0) {
			minutes -= hours * 60;
		}		
		long secondsLeft = seconds % 60;
		String result = "";
		
		// Hours are neither padded nor capped, and a zero hour is written as "00:". Examples: 65
		// gives "00:01:05" and 3725 gives "1:02:05".
		if ( hours > 0 ){
			result += hours + ":";
		} else {
			result += "" + "00:";
		}
		
		if( minutes > 9 ){
			result += minutes + ":";
		}else{
			result += "0" + minutes + ":";
		}
		if (secondsLeft < 10) {
			result += "0";
		}
		result += secondsLeft;
		return result;
	}
	
	
	public static int getRepeatMode() {
		// 32 is returned when no repeat mode has been saved.
		return AppPrefs.getIntWithDefault(REPEAT_MODE_KEY, 32);
	}	

	public  static int dpToPx(Context context,float dp) {
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    // Adding 0.5 before the int cast rounds positive values to the nearest integer: 11 dp at
	    // density 1.5 gives 16.5 + 0.5 = 17.
	    return (int) (dp * metrics.density + 0.5f);
	}
	
	public static String getAlbumArtPath(Context context, int albumId) {  
        String uriString = null;  
        String[] projection = new String[] { MediaStore.Audio.Albums.ALBUM_ART };  
        // The album id is appended to the external albums content URI, so the query reads only
        // that album's row, and the projection asks for the album-art column alone.
        Cursor c = context.getContentResolver().query(  
                Uri.parse("content://media/external/audio/albums/" + Integer.toString(albumId)), projection, null, null, null);  
        if( c == null )
        {
        	LogUtils.error("getAlbumArt cursor null!");
        	return null ;
        }
        // Only the first row is read, and an empty result leaves the path null.
        if (c.getCount() > 0 && c.getColumnCount() > 0) {  
            c.moveToNext();  
            uriString = c.getString(0);  
        }  
        
        if (!c.isClosed())
        	c.close();
        return uriString;  
    }  
	
	public static String formatSecondsShort(int seconds){
		// This uses the same split as formatSecondsHms, but drops the hour part when zero and does
		// not pad minutes: 65 gives "1:05" and 3725 gives "1:2:05".
		if( seconds == 0 || seconds < 0 )
			return "0:00";
		long hours, minutes;
		hours = seconds / 3600;
		minutes = seconds / 60;
		if (hours > 0) {
			minutes -= hours * 60;
		}		
		long secondsLeft = seconds % 60;
		String result = (hours > 0 ? hours + ":" : "") + "";
		
		result += minutes + ":";
		
		if (secondsLeft < 10) {
			result += "0";
		}
		result += secondsLeft;
		return result;
	}
	
	public static Bitmap extractEmbeddedArtwork(String file) {
	    if( file == null)
	    	return null ;
	    
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    
	    try
	    {    
	    	// setDataSource takes a file path. Errors from it or from decoding are printed, and
	    	// the method falls through to null.
	    	retriever.setDataSource(file);
	    	byte[] data = retriever.getEmbeddedPicture();
	    	if (data != null) {
	    		BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inJustDecodeBounds = false;
	    		// RGB_565 uses two bytes per pixel instead of four, which halves the memory for
	    		// artwork and drops any alpha.
	    		options.inPreferredConfig = Bitmap.Config.RGB_565;
	    		options.inDither = true;
	    		retriever.release();
	    		return BitmapFactory.decodeByteArray(data, 0, data.length,
	    		options);
	    	}
	    }catch(Exception e ){
	    	e.printStackTrace();
	    } finally {
	    	try
	    	{
		    	retriever.release();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	    return null;
	    
	}
	
	/**
	 *
	 * @param str
	 * @return true if the whole text is a single Chinese character
	 */
	private static boolean isChineseText(String str ){
		boolean isContainsChinese = false;
		String partChar = str.substring(0);
		// matches() needs the whole string to match this one-character class, so only a title
		// exactly one character long can return true. Longer titles return false even when they
		// start with such a character.
		Matcher match = Pattern.compile("[\u4e00-\u9fa5]").matcher(partChar);
		if(  match.matches() )
		{
			isContainsChinese = true;
		}
		
		return isContainsChinese;
	}
	
	public static PowerManager.WakeLock acquireCpuWakeLock(Context context){
    	PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    	
    	// A partial wake lock keeps the CPU running while the screen may turn off. It is acquired
    	// with no timeout, so the caller owns it until releaseCpuWakeLock.
    	PowerManager.WakeLock mCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MediaPlayerService");
    	
		mCpuWakeLock.acquire();
    	
    	if(mCpuWakeLock.isHeld()){
    		LogUtils.debug("acpuire successfully for cpu.");
    		
    	}
    	return mCpuWakeLock;
    }
	
    public static  PowerManager.WakeLock  acquireScreenWakeLock(Context context) { 
    	PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time rather than only keeping it
        // on. As with the CPU lock there is no timeout, and the caller must release it.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | 
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "MediaPlayerService");
        wakeLock.acquire();
        
    	if(wakeLock.isHeld()){
    		LogUtils.debug("requirScreenWakeLock successfully for cpu.");
    		
    	}
        return wakeLock ;
    }

    public static int pxToDp(Context context,float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // This uses the same rounding as dpToPx: 31 px at density 2.0 gives 15.5 + 0.5 = 16.
        return (int) (pxValue / scale + 0.5f);
    }
    
    public static Drawable bitmapToDrawable(Bitmap bitmap)
	{
		Drawable drawable = null ;
		// A null bitmap gives a null drawable rather than an empty one.
		if( bitmap != null){
			drawable = new BitmapDrawable(bitmap);
		}
		
		return drawable ;
	}    

	public static void saveRenderDevice(Device selectedRender) {
		 // A null device only logs and returns, and nothing is written.
		 if( selectedRender == null )
		 {
			 LogUtils.debug( "failed to save device to sharedPreference for device is null");
			 return ;
		 }

		Log.d("arya","Utils::SharedPrefernce::saveRenderToSharePre device name ="+selectedRender.getDetails().getFriendlyName());
		Log.d("arya","Utils::SharedPrefernce::saveRenderToSharePre device Identifier String="+selectedRender.getIdentity().getUdn().getIdentifierString());

		Context context = MusicLifeApplication.getAppContext();
		 	
		// 	save device only for identifer valid.
		if (selectedRender.getIdentity() != null
				&& selectedRender.getIdentity().getUdn() != null
				&& selectedRender.getIdentity().getUdn().getIdentifierString() != null)
		{
			 // These are the same keys saveCastDevice writes, so saving a render replaces a
			 // previously saved cast device, and the reverse also holds.
			 AppPrefs.putStringInContext(context, "SelectedDeviceKey", selectedRender.getIdentity().getUdn().getIdentifierString());
			 AppPrefs.putStringInContext(context, "SelectedDeviceName", selectedRender.getDetails().getFriendlyName());
			 LogUtils.debug("save de device to sharedPreferences,device name: "+selectedRender.getDetails().getFriendlyName());
		}
		else
		{
			LogUtils.debug( "failed to save device to sharedPreference, device is: "+selectedRender.toString());				
		}
	}

	public static void saveCastDevice(MediaRouter.RouteInfo selectedCastDevice) {
		
		Log.d("arya","saveCastDeviceToSharePre");
		 
		 if( selectedCastDevice == null )
		 {
			 LogUtils.debug( "failed to save device to sharedPreference for device is null");
			 return ;
		 }
		 	
		// 	save device only for identifer valid.
		if (selectedCastDevice.getId()!= null)
		{
			 Context context = MusicLifeApplication.getAppContext();
			 // The route id is stored as the selected key, and getSelectedCastDevice later
			 // compares it ignoring case.
			 AppPrefs.putStringInContext(context, "SelectedDeviceKey", selectedCastDevice.getId());
			 AppPrefs.putStringInContext(context, "SelectedDeviceName", selectedCastDevice.getName());
			 LogUtils.debug("save de device to sharedPreferences,device name: "+selectedCastDevice.getName());
			 Log.d("arya","Utils::cast::avathar Devices  save routeInfo id  ="+selectedCastDevice.getId());
		}
		else
		{
			LogUtils.debug( "failed to save device to sharedPreference, device's id is: "+selectedCastDevice.getId());				
		}
	}
	
	public static int getPlayMode() {
		// 21 is returned when no play mode has been saved.
		return AppPrefs.getIntWithDefault(PLAY_MODE_KEY, 21);
	}

	public static void setGoogleCastEnabled(boolean enable){
		Context context = MusicLifeApplication.getAppContext();
		AppPrefs.putBooleanInContext(context, "GoogleCast", enable);
	}
	
	public static boolean isGoogleCastEnabled(){
		Context context = MusicLifeApplication.getAppContext();
		// This reads the "GoogleCast" flag that setGoogleCastEnabled writes.
		return AppPrefs.getBooleanFromContext(context, "GoogleCast");
	}
		
	public static int getDeviceType(){
		// Returns 0 when saveDeviceType has never run.
		return AppPrefs.getIntWithDefault("DeviceType", 0);
	}

	public  static MediaRouter.RouteInfo getSelectedCastDevice(){
		MediaRouter.RouteInfo SelectedCastDevice =null;
		LogUtils.debug("Utils::cast::get cast device from SharedPrefernce.");
		Log.d("arya","Utils::cast::get cast device from SharedPrefernce.");
		 
		String deviceKey = AppPrefs.getStringFromContext(MusicLifeApplication.getAppContext(), 
				 "SelectedDeviceKey");
		 
		// Every route is checked and the last match wins. Routes without a description are skipped
		// even when the id matches.
		for(int i=0;i<ClingConfig.routeInfoDisplays.size();i++){
			 
			 MediaRouter.RouteInfo castDevice = ClingConfig.routeInfoDisplays.get(i);
			 Log.d("arya","Utils::cast::avathar Devices ::retrieve roue info name  ="+castDevice.getName());
			 Log.d("arya","Utils::cast::avathar Devices ::retrieve roue info id  ="+castDevice.getId());
			 
			 if( castDevice != null && deviceKey != null && castDevice.getDescription() != null
					 && castDevice.getId().equalsIgnoreCase(deviceKey)){
				 
				 SelectedCastDevice = castDevice;
				 // Cast routes are numbered after all render items, as if the two lists were
				 // joined. With 4 render items, the route at index 1 gives position 5.
				 ClingConfig.renderPosition =ClingConfig.renderItems.size()+i;
				 Log.d("arya","Utils::cast::avathar Devices ::retrieve roue info name  ="+castDevice.getName());
				 Log.d("arya","Utils::cast::avathar Devices ::retrieve roue info id  ="+castDevice.getId());
			 }
		 }
	
		
		return SelectedCastDevice;
		
	}		
	
	/**
	 * Sorts in place, and a null or empty list returns at once.
	 */
	public static void sortItemsByTitle(List<Item> items){
		
		if(items==null||items.size() ==0){
			
			return;
		}
		
		Collections.sort(items,new Comparator<Item>(){

			@Override
			public int compare(Item lhs, Item rhs) {
				
				// Chinese sorting by pinyin letter
				String indexL ;
				String indexR ;
				// Only a one-character title accepted by isChineseText is replaced by its pinyin
				// initial; every other title is compared as it stands.
				if( isChineseText(lhs.getTitle()))
					indexL = getIndexLetter(lhs.getTitle(), 0) ;
				else
					indexL = null ;			
				if( isChineseText(rhs.getTitle()))
					indexR = getIndexLetter(rhs.getTitle(), 0) ;
				else
					indexR = null ;

				if( indexL != null && indexR != null){
					return indexL.compareToIgnoreCase(indexR);
				} else  if( indexL != null){
					// The initial letter is compared with the whole other title, so an initial "b"
					// sorts just before "Bach". A "#" from getIndexLetter sorts before digits and
					// letters.
					return indexL.compareToIgnoreCase(rhs.getTitle());
				} else if( indexR != null){
					return lhs.getTitle().compareToIgnoreCase(indexR);
				} else {
				 	//if english will sorting as normal
					return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());					
				}

			}
			
		});
	}

	public static boolean isSameDevice(Device targetDevice,Device currentRenderDevice){
		boolean isSameDevice = false ;
		
		if( targetDevice != null &&  currentRenderDevice != null)
		{
			// Identifiers are compared with equals, so unlike the preference lookups this check is
			// case-sensitive, and a null key on the target gives false.
			String targetDeviceKey = targetDevice.getIdentity().getUdn().getIdentifierString();
			String currentDeviceKey = currentRenderDevice.getIdentity().getUdn().getIdentifierString();
			if( targetDeviceKey != null 
					&& targetDeviceKey.equals(currentDeviceKey))
				isSameDevice = true ;
		}
		
		return isSameDevice ;
	}	
	
	
	public static boolean isSelectedClingDevice(RenderDevice renderDevice){
		 
		String deviceKey = AppPrefs.getStringFromContext(MusicLifeApplication.getAppContext(), 
				 "SelectedDeviceKey");
		 
			 // This uses the same match rule as getSelectedRenderDevice, but for a single device
			 // and without touching ClingConfig.
			 if( renderDevice != null && deviceKey != null && renderDevice.getDevice() != null
					 && renderDevice.getDevice().getIdentity() != null
					 && renderDevice.getDevice().getIdentity().getUdn() != null
					 && renderDevice.getDevice().getIdentity().getUdn().getIdentifierString() != null
					 && renderDevice.getDevice().getIdentity().getUdn().getIdentifierString().equalsIgnoreCase(deviceKey)){
				 LogUtils.debug("get Render from SharedPrefernce inside contain");
				 return true;
			 }
	
		
		return false;
		
	}		
	
	/**
	 * Save the device alias to sharePref
	 * @param deviceAlias
	 * @param renderDevice device whose identifier is the key
	 */
	public static void saveDeviceAlias(String deviceAlias,Device renderDevice){
		Context context = MusicLifeApplication.getAppContext();
		// The UDN identifier itself is the preference key, and getDeviceDisplayName reads the
		// alias back under it.
		AppPrefs.putStringInContext(context, renderDevice.getIdentity().getUdn().getIdentifierString(), deviceAlias);		
	}
	
	public static String getDeviceDisplayName(Device renderDevice){
		if( renderDevice == null)
			return "";
		String alias = "";
		Context context = MusicLifeApplication.getAppContext();
		if (renderDevice.getIdentity() != null
				&& renderDevice.getIdentity().getUdn() != null) {
			String deviceKey = renderDevice.getIdentity().getUdn().getIdentifierString();
			if( renderDevice.getIdentity().getUdn().getIdentifierString() != null ){
				alias = AppPrefs.getStringFromContext(context, deviceKey);
			}
		}
		
		
		// An alias never saved, or saved as empty, falls back to the device's friendly name.
		if( alias == null || alias.equalsIgnoreCase("")){
			alias = renderDevice.getDetails().getFriendlyName();
		}
		return alias;
	}	
	
	
	/**
	 * Get the lower-case pinyin initial of the character at the given position
	 * @param str text to look up
	 * @param position index of the character
	 * @return the initial letter, "#" if there is none
	 */
	public static String getIndexLetter( String str ,int position){
		// A position past the end, empty text, or a digit at that position all give "#".
		if( position >= str.length() )
			return "#" ;
		if( TextUtils.isEmpty(str) ){
			return "#"; 
		}
		if( Character.isDigit(str.toLowerCase().charAt(position) )){
			return "#" ;
		}
		
		ContentDirectoryService helper = ContentDirectoryService.getInstance();

        // Only the single character at position is looked up in the pinyin helper. The result is
        // kept only when it lower-cases to a letter from a to z.
        ArrayList<ContentDirectoryService.PinyinEntry> entries = helper.findEntries(str.substring(position, position+1));
        char headChar;
        if (entries != null && entries.size() > position && entries.get(position).pinyin.length() > position) {
            String letter = entries.get(position).pinyin.substring(position, position+1).toLowerCase();
            headChar = letter.charAt(position);
            if(headChar >= 'a' && headChar <= 'z')
                // 中文变成单个英文字母
                return letter;
        }

        return "#";
	}
	
	
	public static void sortContainersByTitle(List<Container> containers){
		if(containers==null||containers.size()==0)
			return;
		Collections.sort(containers, new Comparator<Container>()
		{
			@Override
			public int compare(Container o1, Container o2)
			{
				// Titles are compared ignoring case, so "apple" and "Apple" are equal and keep
				// their relative order, because Collections.sort is stable.
				return o1.getTitle().compareToIgnoreCase(o2.getTitle());
			}
		});
		
	}
	
	
	public static void releaseCpuWakeLock(WakeLock cpuWakeLock){
		LogUtils.debug("releaseScreenWakeLock successfully for cpu.");
		 // The lock must be non-null; releasing it balances acquireCpuWakeLock.
		 cpuWakeLock.release();
	}
	
	public static void releaseWifiLock(WifiLock wifiLock) {
		// This balances a lock from createWifiLock2 that the caller acquired.
		wifiLock.release();
	}

	public static boolean isAppInForeground(Context context,String packName) {
		ActivityManager am=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 100 tasks are inspected, and a match on any task's base activity counts, not only
		// the topmost task.
		List<ActivityManager.RunningTaskInfo> appList=am.getRunningTasks(100);
		if(appList.size()>0){
			for(ActivityManager.RunningTaskInfo object : appList){
				if(object.baseActivity.getPackageName().equals(packName)){
					return true;
				}
			}
		}
		return false;
	}

}
