/*
 * Persists playback state per named store. The playlist and the current item are saved as JSON in
 * the private "FILE" shared preferences, under keys that combine a prefix with the store name.
 * Playlist names are written by Java serialization to a file named after the store in the app's
 * files directory. A Gson instance with a custom property adapter lets items with abstract DIDL
 * properties be read back.
 */
package com.quavorio.musiclife.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.quavorio.musiclife.util.LogUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.item.Item;

public class PlaylistStore {

    private static final String TAG = PlaylistStore.class.getSimpleName();

    /**
     * DIDL properties are abstract, so each one is stored with its class name to be read back.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(DIDLObject.Property.class, new PropertyAdapter()).create();

    /**
     * Writes each property as an object with "class" and "value" fields, and rebuilds it from the
     * same shape.
     */
    private static class PropertyAdapter implements JsonSerializer<DIDLObject.Property>, JsonDeserializer<DIDLObject.Property> {
        @Override
        public JsonElement serialize(DIDLObject.Property src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            json.addProperty("class", src.getClass().getName());
            json.add("value", context.serialize(src.getValue()));
            return json;
        }

        @Override
        public DIDLObject.Property deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                // The stored class must be loadable and have a no-argument constructor. Reflection
                // failures are rethrown as JsonParseException.
                Class<?> type = Class.forName(json.getAsJsonObject().get("class").getAsString());
                DIDLObject.Property property = (DIDLObject.Property) type.getDeclaredConstructor().newInstance();
                // The value type comes from the first type argument of the property class's
                // generic superclass. For example, a class extending a property of String gets its
                // value parsed as a String.
                Type valueType = ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
                property.setValue(context.deserialize(json.getAsJsonObject().get("value"), valueType));
                return property;
            } catch (ReflectiveOperationException e) {
                throw new JsonParseException(e);
            }
        }
    }

    /**
     * Used only by the playlist-name methods and a debug log. Preference entries are keyed by name
     * instead.
     */
    private String filePath;
    private String name;
    private Context context;

    public PlaylistStore(Context context, String fileNameSuffix) {
        // The playlist-name methods use filePath; the preference-backed methods key their entries
        // by the suffix, so each named store keeps its own playlist and current item.
        this.filePath = context.getFilesDir().getPath().toString() + "/" + fileNameSuffix;
        this.name = fileNameSuffix;
        this.context = context;
    }

    /**
     * Stores the list under "MyObject" plus the store name, so a store named "queue" writes key
     * "MyObjectqueue". The commit writes synchronously, replacing any earlier list.
     */
    public void savePlayList(List<Item> item) {
        SharedPreferences pref = context.getSharedPreferences("FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String array = GSON.toJson(item);
        Log.d("nolan","artwork::savePlayListToFile json="+array);
        editor.putString("MyObject" + name, array);
        editor.commit();
        LogUtils.debug("save playlist to file.", array);
    }

    public List<Item> loadPlayList() {
        Log.d("nolan","artwork::getPlayListFromFile ");
        LogUtils.debug("get playlist from file.", this.filePath);
        SharedPreferences pref = context.getSharedPreferences("FILE",Context.MODE_PRIVATE);
        List<Item> ret;
        // Returns null when nothing has been saved under this store's key.
        String array = pref.getString("MyObject" + name, null);
        if(array!=null) {
            // The TypeToken keeps the element type, so Gson builds Item objects rather than
            // generic maps.
            Type type = new TypeToken<List<Item>>(){}.getType();
            ret = GSON.fromJson(array, type);
        }
        else {
            ret = null;
        }
        LogUtils.debug("get playlist from file.", array);
        return ret;
    }


    /**
     * Reads back the list written by savePlaylistNames. A missing file or any read or class error
     * is printed and gives null.
     */
    public List<String> loadPlaylistNames() {
        Log.d("nolan","artwork::getPlaylistNamesFromFile ");
        List<String> playlistNames = null;
        LogUtils.debug("get playlist names from file.");
        ObjectInputStream objectInputStream;
        try {
            objectInputStream = new ObjectInputStream(new FileInputStream(this.filePath));
            playlistNames = (List<String>) objectInputStream.readObject();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return playlistNames;
    }

    /**
     * Uses the "ItemObject" prefix, so the current item and the playlist of the same store are
     * kept under separate keys.
     */
    public void saveCurrentItem (Item item){
        Log.d("nolan","artwork::setCurrentItemToFile ");
        SharedPreferences pref = context.getSharedPreferences("FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String array = GSON.toJson(item);
        editor.putString("ItemObject" + name, array);
        editor.commit();
        LogUtils.debug("save current item to file.");
        Log.d("nolan","artwork::setCurrentItemToFile json"+array);
    }


    /**
     * Overwrites the whole file with the given list each time. Errors are printed, not thrown.
     */
    public void savePlaylistNames (List<String>playlist){
        LogUtils.debug("save playlist names to file.");
        Log.d("nolan","artwork::savePlaylistNamesToFile ");
        ObjectOutputStream objectOutputStream;
        try {
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(this.filePath));
            objectOutputStream.writeObject(playlist);
            objectOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Falls back to an empty string when no item has been saved. Parsing goes through the same
     * Gson, so properties are rebuilt by the adapter.
     */
    public Item loadCurrentItem () {
        Log.d("nolan","artwork::getCurrentItemFromFile");
        LogUtils.debug("get current item from file.");
        SharedPreferences pref = context.getSharedPreferences("FILE", Context.MODE_PRIVATE);
        String array = pref.getString("ItemObject" + name, "");
        Log.d("nolan","artwork::getCurrentItemFromFile json ="+array);
        return GSON.fromJson(array, Item.class);
    }
}
