/*
 * Publishes this Android device as a UPnP MediaServer through Cling and fills a browsable tree of
 * containers from the MediaStore audio library. The constructor binds MediaServerService to a
 * LocalDevice and starts HttpServerService, the server that the track resource URLs point to.
 * prepareMediaServer hangs seven top-level containers under the root entry held by ArtCache. On a
 * background thread it then walks up to 10000 audio rows and links each track into songs, artist,
 * album, composer, genre and playlist containers. Every object it creates is also registered in
 * ArtCache under its object id, which is how lookups by id find it again. createContainer is the
 * read-only container template used for most nodes.
 */
package app.mediaserver;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.UdnGenerator;
import com.quavorio.musiclife.mediaplayer.HttpServerService;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.fourthline.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.fourthline.cling.model.DefaultServiceManager;
import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.Icon;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.WriteStatus;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.container.MusicAlbum;
import org.fourthline.cling.support.model.container.MusicArtist;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.seamless.util.MimeType;

/**
 * 媒体服务器
 */
public class MediaServer {

    private final static String TAG = "MediaServer";
    /**
     * Asset file read by createDefaultIcon from the APK's assets folder.
     */
    private final static String ICON_FILE = "ic_launcher.png";
    private final static String SERVER_NAME = "MediaServer";
    /**
     * Together with DEVICE_TYPE_NAME this forms the UDA device type passed to the LocalDevice,
     * i.e. MediaServer version 1 in the standard UPnP schema namespace.
     */
    private final static int DEVICE_VERSION = 1;
    private final static String DEVICE_TYPE_NAME = "MediaServer";

    // Http Web服务端口
    public static final int HTTP_PORT = 8192;

    private Context context;
    private LocalDevice device;
    private LocalService service;
    private UDN udn;
    /**
     * Static, so it is shared by every instance in the process. It becomes true only when the scan
     * thread reaches its end, so a second call made while a scan is still running passes the check
     * in prepareMediaServer and starts another scan.
     */
    private static boolean mediaPrepared = false;

    /**
     * Columns for the genre table on external storage: the row id and the genre name.
     */
    public static String GENRE_PROJECTION[] = { MediaStore.Audio.Genres._ID,
            MediaStore.Audio.Genres.NAME };
    public static Uri GENRES_URI = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

    /**
     * ValidationException comes from the LocalDevice constructor when the identity, type, details
     * or service fail Cling's model validation. The service is bound before the device is built
     * because LocalDevice takes it as an argument.
     */
    public MediaServer(Context context) throws ValidationException {
        LogUtils.debug("new mediaServer.");
        this.context = context;
        UDADeviceType type = new UDADeviceType(DEVICE_TYPE_NAME, DEVICE_VERSION);
        // The friendly name is Build.MODEL, so control points list the server under the phone's
        // model name, with Build.MANUFACTURER as the manufacturer.
        DeviceDetails details = new DeviceDetails(Build.MODEL, new ManufacturerDetails((Build.MANUFACTURER)),
                new ModelDetails(Build.MODEL, "MSI MediaServer", "v1"));

        // The binder reads the UPnP annotations on MediaServerService to build its actions and
        // state variables. The DefaultServiceManager in the next line creates the
        // MediaServerService instance that executes incoming actions.
        service = new AnnotationLocalServiceBinder().read(MediaServerService.class);
        service.setManager(new DefaultServiceManager<MediaServerService>(service, MediaServerService.class));
        // The UDN identifies the device on the network; it comes from UdnGenerator with a fixed
        // seed string and the context.
        udn = UdnGenerator.generate("msidms", context);

        // createDefaultIcon yields null when the asset can't be opened, and that null is passed
        // straight into the device.
        device = new LocalDevice(new DeviceIdentity(udn), type, details,
                createDefaultIcon(), service);
        LogUtils.debug(SERVER_NAME, "MediaServer device created: ");
        LogUtils.debug(SERVER_NAME, "friendly name: " + details.getFriendlyName());
        LogUtils.debug(SERVER_NAME, "manufacturer: "
                + details.getManufacturerDetails().getManufacturer());
        LogUtils.debug(SERVER_NAME,
                "model: " + details.getModelDetails().getModelName());

        Log.d("devtag", "MediaServer device created: ");
        Log.d("devtag", "friendly name: " + details.getFriendlyName());
        Log.d("devtag", "manufacturer: "
                + details.getManufacturerDetails().getManufacturer());
        Log.d("devtag",
                "model: " + details.getModelDetails().getModelName());

        // From Android O, starting a service from the background needs startForegroundService, and
        // the service must then call startForeground promptly. Any exception here is only logged,
        // so the device object is still built even when the HTTP server didn't start.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(HttpServerService.getStartIntent(this.context));
            } else {
                this.context.startService(HttpServerService.getStartIntent(this.context));
            }
        } catch (Exception ex) {
            LogUtils.debug(TAG, ex.getMessage() + "on create HttpServerService");
        }

        // Logged unconditionally, even when the service start above threw.
        Log.v("MediaServer", "Started Http Server on port " + HTTP_PORT);
    }

    public LocalDevice getDevice() {
        return device;
    }

    public LocalService getService() {
        return service;
    }

    /**
     * 生成媒体服务器[默认容器]
     */
    public void prepareMediaServer() {
        // These name sets are created per call and captured by the scan thread. Each records which
        // names already own a container, so later rows reuse that container instead of creating
        // one. HashSet matching is case-sensitive, while the container searches below use
        // equalsIgnoreCase, so "Abba" and "ABBA" get separate containers.
        final Set<String> artistNames = new HashSet<String>();
        final Set<String> albumNames = new HashSet<String>();
        final Set<String> composerNames = new HashSet<String>();
        final Set<String> genreNames = new HashSet<String>();
        final Set<String> playlistNames = new HashSet<String>();
        // The sets are allocated before this check, so they are discarded unused when an earlier
        // scan has already finished.
        if (mediaPrepared) {
            return;
        }
        LogUtils.debug("Media Server prepareMediaServer.");
        // The scan runs off the caller's thread because it makes several blocking content-provider
        // queries per track. Its containers are local to the runnable, and it reaches the rest of
        // the program only through ArtCache.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Container artistContainer = null;
                Container albumContainer = null;
                Container songsContainer = null;
                Container playlistsContainer = null;
                Container composersContainer = null;
                Container compilationsContainer = null;
                Container genresContainer = null;
                LogUtils.debug("run start. time is: " + System.currentTimeMillis());
                // 获取根目录
                MediaEntry rootEntry = ArtCache.getRoot();

                artistContainer = new Container();
                artistContainer.setClazz(new DIDLObject.Class("object.container"));
                // This id is the string "artist" rather than a number, and each artist node later
                // uses it as its parent id.
                artistContainer.setId("artist");
                artistContainer.setParentID("0");
                artistContainer.setTitle("Artist");
                artistContainer.setRestricted(true);
                artistContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
                artistContainer.setChildCount(Integer.valueOf(0));
                rootEntry.getContainer().addContainer(artistContainer);
                // Each top-level container raises the root's childCount by one, so after all seven
                // the root reports its previous count plus 7.
                rootEntry.getContainer().setChildCount(
                        1 + rootEntry.getContainer().getChildCount().intValue());
                // Registering by the same id as the container lets an id-based lookup resolve it;
                // the null third argument means there is no file behind the entry.
                ArtCache.put("artist", new MediaEntry(
                        "artist", artistContainer, null));
                LogUtils.debug("added artist container. ");

                albumContainer = new Container();
                albumContainer.setClazz(new DIDLObject.Class("object.container"));
                albumContainer.setId("4");
                albumContainer.setParentID("0");
                albumContainer.setTitle("Album");
                albumContainer.setRestricted(true);
                albumContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
                albumContainer.setChildCount(Integer.valueOf(0));
                rootEntry.getContainer().addContainer(albumContainer);
                rootEntry.getContainer().setChildCount(
                        1 + rootEntry.getContainer().getChildCount().intValue());
                ArtCache.put("4", new MediaEntry(
                        "4", albumContainer, null));

                LogUtils.debug("added album container. ");
                // 定义容器 Starting
                songsContainer = new Container();
                songsContainer.setClazz(new DIDLObject.Class("object.container"));
                songsContainer.setId("2");
                songsContainer.setParentID("0");
                songsContainer.setTitle("Songs");
                songsContainer.setRestricted(true);
                songsContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
                songsContainer.setChildCount(Integer.valueOf(0));

                // 添加容器
                rootEntry.getContainer().addContainer(songsContainer);
                rootEntry.getContainer().setChildCount(
                        1 + rootEntry.getContainer().getChildCount().intValue());
                ArtCache.put("2",
                        new MediaEntry("2", songsContainer,
                                null));

                LogUtils.debug("added songs container. ");

                // createContainer gives the same class, restricted flag, write status and zero
                // count that the artist, album and songs blocks set by hand.
                genresContainer = createContainer("5",
                        "0", "Genres");
                rootEntry.getContainer().addContainer(genresContainer);
                rootEntry.getContainer().setChildCount(
                        1 + rootEntry.getContainer().getChildCount().intValue());
                ArtCache.put("5", new MediaEntry(
                        "5", genresContainer, null));

                LogUtils.debug("added Genres container. ");

                // Built with Cling's full Container constructor, which also sets a creator string
                // and an initial child count of 0.
                playlistsContainer = new Container("3",
                        "0", "Playlists", "GNaP MediaServer",
                        new DIDLObject.Class("object.container"), 0);
                rootEntry.getContainer().addContainer(playlistsContainer);
                rootEntry.getContainer().setChildCount(
                        1 + rootEntry.getContainer().getChildCount().intValue());
                ArtCache.put("3", new MediaEntry(
                        "3", playlistsContainer, null));
                LogUtils.debug("added Playlists container. ");

                composersContainer = createContainer("6",
                        "0", "Composers");
                rootEntry.getContainer().addContainer(composersContainer);
                rootEntry.getContainer().setChildCount(
                        1 + rootEntry.getContainer().getChildCount().intValue());

                ArtCache.put("6", new MediaEntry(
                        "6", composersContainer, null));

                LogUtils.debug("added Composers container. ");

                compilationsContainer = createContainer(
                        "7", "0",
                        "Compilations");
                rootEntry.getContainer().addContainer(compilationsContainer);
                rootEntry.getContainer().setChildCount(
                        1 + rootEntry.getContainer().getChildCount().intValue());
                ArtCache.put("7", new MediaEntry(
                        "7", compilationsContainer,
                        null));
                LogUtils.debug("added Compilations container. ");

                String audioProjection[] = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.COMPOSER,
                        MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.TITLE_KEY
                };

                // 延续容器内容

                String searchOrder = MediaStore.Audio.Media.ALBUM_KEY;
                // The limit goes into the query URI as "offset,count", here "0,10000", so at most
                // 10000 tracks are read.
                int limit = 10000;//不大于10000条目
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().
                        appendQueryParameter("limit",
                                new StringBuilder().append(0).append(",").append(limit).
                                        toString()).build();
                // Rows come sorted by ALBUM_KEY, so tracks of the same album arrive one after
                // another.
                Cursor cursor = context.getContentResolver().query(
                        uri, audioProjection, null, null, searchOrder);

                // With a null or empty cursor the loop is skipped, but the flag is still set at
                // the end, so no later call rescans.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // 如获取媒体信息
                        cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                        // The item id is "audio-item-" plus the MediaStore row id; row 42 gives
                        // "audio-item-42". The same string is the DIDL item id, the ArtCache key
                        // and the last path segment of the resource URL.
                        final String id = "audio-item-" + cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        final String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        String mime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                        long durationMillisec = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                        final String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                        String composer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.COMPOSER));

                        LogUtils.debug("query audio, id is: " + id);

                        // 记录服务端的资源和对应音频的状态
                        // 需要服务端的地址和音乐的ID构成
                        Res resource;
                        // A missing or empty MIME type leaves the track with a bare Res that has
                        // no protocol info, size or URL. The track is still listed.
                        if (mime != null && mime.length() > 0)
                        {
                            String type = "audio";
                            String subType = mime;
                            // Without a slash the whole value becomes the subtype under "audio".
                            // "audio/mpeg" splits into type "audio" and subtype "mpeg"; only the
                            // first two segments are used.
                            if (mime.indexOf('/') == -1) {
                                subType = mime;
                            } else {
                                String[] paramType = mime.split("/");
                                type = paramType[0];
                                subType = paramType[1];
                            }
                            LogUtils.debug("mimeType is " + mime + ", type=" + type + ", subType=" + subType);
                            resource = new Res(new MimeType(type, subType), Long.valueOf(size), "http://" + AppUtils.getServerAddress(context) + "/" + id);
                            // Duration is written as H:M:S without zero padding. 3723000 ms gives
                            // 3723000/3600000 = 1 hour, 123000/60000 = 2 minutes and 3000/1000 = 3
                            // seconds, so "1:2:3".
                            resource.setDuration(durationMillisec / (60 * 60 * 1000) + ":"
                                    + ((durationMillisec % (60 * 60 * 1000))
                                    / (1 * 60 * 1000)) + ":"
                                    + ((durationMillisec % (60 * 1000)) / 1000));
                        } else {
                            resource = new Res();
                        }

                        // A new retriever is made for every row because each is used and released
                        // by its own short-lived thread.
                        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        // The parent id "2" is the songs container, whatever other containers the
                        // track is later added to. The artist is both the creator and a Performer.
                        MusicTrack musicTrack = new MusicTrack(
                                id,
                                "2",
                                title, artist, album, new PersonWithRole(artist, "Performer"), resource);
                        musicTrack.setAlbumArtist(artist);
                        // The track number is read from the file's own metadata on a separate
                        // thread. The loop doesn't wait for it, so the number may be set after the
                        // track is already in its containers. "3/12" yields 3; a value that isn't
                        // numeric ends in the catch.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    retriever.setDataSource(filePath);
                                    String trackNumber = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
                                    if (trackNumber != null) {
                                        String[] splitAry = trackNumber.split("/");
                                        if (splitAry != null && splitAry.length > 0) {
                                            musicTrack.setOriginalTrackNumber(Integer.parseInt(splitAry[0]));
                                        } else {
                                            musicTrack.setOriginalTrackNumber(Integer.parseInt(trackNumber));
                                        }
                                    }
                                    retriever.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();

                        // 默认容器添加歌曲项
                        songsContainer.addItem(musicTrack);
                        // Every readable row lands in songs, so its childCount equals the number
                        // of tracks processed.
                        songsContainer.setChildCount(1 + songsContainer.getChildCount().intValue());
                        // 缓存
                        ArtCache.put(id, new MediaEntry(id, musicTrack, filePath));

                        // Three levels of Album browsing supported
                        // 艺术家 -> 该艺术家专辑 -> 该专辑歌曲
                        MusicAlbum albumNode = new MusicAlbum();
                        MusicArtist artistNode = new MusicArtist();


                        // 记录当次查询是否有新的艺术家容器
                        boolean isNewArtist = false;

                        // Known artist: walk the artist containers and, when the album title has
                        // been seen before, add the track to the matching album under that artist.
                        // artistNode is reassigned to each container walked, so afterwards it
                        // holds the last one, not necessarily this row's artist.
                        if (artistNames.contains(artist)) {
                            isNewArtist = false;
                            // 找到正确的chid container
                            List<Container> artistList = artistContainer.getContainers();
                            for (Container c : artistList) {
                                artistNode = (MusicArtist) c;
                                if (artist != null && artist.equalsIgnoreCase(artistNode.getTitle()) && albumNames.contains(album)) {
                                    for (Container albumChild : artistNode.getContainers()) {
                                        if (album != null && album.equalsIgnoreCase(albumChild.getTitle())) {
                                            albumChild.addItem(musicTrack);
                                            albumChild.setChildCount(1 + albumChild.getChildCount().intValue());
                                            ArtCache.put(id, new MediaEntry(id, musicTrack, filePath));
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // A null artist gets no artist container. Otherwise the id is "ar"
                            // plus the name, e.g. "Queen" gives "arQueen", and the node hangs
                            // under the "artist" container.
                            if (artist != null) {
                                isNewArtist = true;
                                artistNames.add(artist);
                                artistNode.setClazz(new DIDLObject.Class("object.container.person.musicArtist"));
                                artistNode.setId("ar" + artist);
                                artistNode.setParentID("artist");
                                artistNode.setTitle(artist);
                                artistNode.setRestricted(true);
                                artistNode.setWriteStatus(WriteStatus.NOT_WRITABLE);
                                artistNode.setChildCount(Integer.valueOf(0));
                                artistNode.setCreator(artist);
                                artistNode.setAlbumArtist(artist);

                                // 将艺术家容器挂载到目录下
                                artistContainer.addContainer(artistNode);
                                // 并且递增艺术家容器的childCount
                                artistContainer.setChildCount(1
                                        + artistContainer.getChildCount()
                                        .intValue());
                                ArtCache.put("ar" + artist, new MediaEntry(
                                        "ar" + artist, artistNode, filePath));
                            }
                        }
                        // This branch runs when the album title was seen before and the artist was
                        // not new in this row. It adds the track to the album container whose
                        // title and creator both match, comparing case-insensitively and treating
                        // null artists as equal. The contains check stops the same track being
                        // added twice.
                        if (albumNames.contains(album) && !isNewArtist) {
                            for (Container albumChild : albumContainer.getContainers()) {
                                if (album != null && album.equalsIgnoreCase(albumChild.getTitle()) && (artist == null ? albumChild.getCreator() == null : artist.equalsIgnoreCase(albumChild.getCreator()))) {
                                    if (albumChild.getItems().contains(musicTrack)) {
                                        break;
                                    }
                                    albumChild.addItem(musicTrack);
                                    albumChild.setChildCount(1 + albumChild.getChildCount().intValue());
                                    ArtCache.put(id, new MediaEntry(id, musicTrack, filePath));
                                    break;
                                }
                            }
                        } else {
                            // Reached for a new album title, or for any album when the artist was
                            // new in this row. An album of null or "0" gets no node, so
                            // albumNode's id stays null for that row.
                            if (album != null && !album.equals("0")) {
                                albumNames.add(album);
                                albumNode.setClazz(new DIDLObject.Class("object.container.album.musicAlbum"));
                                // The id is "al" plus the album title, so two albums with the same
                                // title share one id and one cache key.
                                albumNode.setId("al" + album);
                                albumNode.setParentID("4");
                                albumNode.setTitle(album);
                                albumNode.setRestricted(true);
                                albumNode.setWriteStatus(WriteStatus.NOT_WRITABLE);
                                albumNode.setChildCount(Integer.valueOf(0));
                                albumNode.setCreator(artist);
                                albumNode.setAlbumArtist(artist);

                                //将专辑容器挂在到专辑目录下面
                                albumContainer.addContainer(albumNode);
                                albumContainer.setChildCount(1 + albumContainer.getChildCount().intValue());

                                //检测当前专辑容器是否已经关联过相应艺术家。如果是，则以艺术家的关联，直接添加到艺术家容器下，不是则需要重新检测添加一次
                                if (artist != null && artist.equals(artistNode.getCreator())) {
                                    artistNode.addContainer(albumNode);
                                    artistNode.setChildCount(1 + artistNode.getChildCount().intValue());
                                } else {
                                    //重新设置当前所属艺术家容器
                                    for (Container artistChild : artistContainer.getContainers()) {
                                        if (artist != null && artist.equalsIgnoreCase(artistChild.getTitle())) {
                                            artistChild.addContainer(albumNode);
                                            artistChild.setChildCount(1 + artistNode.getChildCount().intValue());
                                            break;
                                        }
                                    }
                                }
                                ArtCache.put("al" + album, new MediaEntry(
                                        "al" + album,
                                        albumNode, filePath));
                                // The track is put into the album node after the node is linked,
                                // so the same object shows the track under the album list and
                                // under the artist.
                                albumNode.addItem(musicTrack);
                                albumNode.setChildCount(1 + albumNode.getChildCount().intValue());

                                ArtCache.put(id, new MediaEntry(id, musicTrack, filePath));
                            }
                        }

                        // 作曲家容器
                        Container composerNode = new Container();
                        if (composerNames.contains(composer)) {
                            for (Container c : composersContainer.getContainers()) {
                                // The contains check here and in the genre branch keeps a track
                                // from being added twice to the same album container.
                                if (composer != null && composer.equalsIgnoreCase(c.getTitle()) && albumNames.contains(album)) {
                                    for (Container albumChild : c.getContainers()) {
                                        if (album != null && album.equalsIgnoreCase(albumChild.getTitle()) && !albumChild.getItems().contains(musicTrack)) {
                                            albumChild.addItem(musicTrack);
                                            albumChild.setChildCount(1 + albumChild.getChildCount().intValue());
                                            ArtCache.put(id, new MediaEntry(id, musicTrack, filePath));
                                        }
                                    }
                                }
                            }
                        } else {
                            if (composer != null) {
                                composerNames.add(composer);
                                composerNode = createContainer(composer, "6", composer);
                                composersContainer.addContainer(composerNode);
                                composersContainer.setChildCount(1 + composersContainer.getChildCount().intValue());
                                ArtCache.put(composer, new MediaEntry(composer, composerNode, null));
                                // The composer node receives this row's albumNode only when the
                                // album branch filled it.
                                if (albumNode.getId() != null) {
                                    composerNode.addContainer(albumNode);
                                    composerNode.setChildCount(1 + composerNode.getChildCount().intValue());
                                }
                            }
                        }

                        //根据各个文件处理相应数据
                        if (!cursor.isClosed()) {
                            //处理Genre数据
                            Uri genresUri = Uri.parse("content://media/external/audio/media/" + cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)) + "/genres");
                            // One extra provider query per track, using the content path for that
                            // track's genres; each genre row found is handled like a composer.
                            Cursor genresCursor = context.getContentResolver().query(genresUri, new String[]{"name"}, null, null, null);
                            LogUtils.debug(TAG + " uri is " + genresUri);
                            if (genresCursor != null && genresCursor.moveToFirst()) {
                                do {
                                    String genre = genresCursor.getString(genresCursor.getColumnIndex("name"));
                                    LogUtils.debug("genres " + genre);

                                    //每个流派拆分下面，添加专辑容器
                                    if (genreNames.contains(genre)) {
                                        for (Container c : genresContainer.getContainers()) { //流派容器
                                            if (genre != null && genre.equalsIgnoreCase(c.getTitle()) && albumNames.contains(album)) {
                                                for (Container albumChild : c.getContainers()) { //专辑容器
                                                    if (album != null && album.equalsIgnoreCase(albumChild.getTitle()) && !albumChild.getItems().contains(musicTrack)) {
                                                        albumChild.addItem(musicTrack);
                                                        albumChild.setChildCount(1 + albumChild.getChildCount().intValue());
                                                        ArtCache.put(id, new MediaEntry(id, musicTrack, filePath));
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // A new genre gets a container whose id, cache key and
                                        // title are the genre name, with parent "5". It receives
                                        // this row's album node only if the album branch created
                                        // one.
                                        genreNames.add(genre);
                                        Container media_container = createContainer(genre, "5", genre);
                                        genresContainer.addContainer(media_container);
                                        genresContainer.setChildCount(1 + genresContainer.getChildCount().intValue());
                                        ArtCache.put(genre, new MediaEntry(genre, media_container, null));
                                        if (albumNode.getId() != null) {
                                            media_container.addContainer(albumNode);
                                            media_container.setChildCount(1 + media_container.getChildCount().intValue());
                                        }
                                    }
                                } while (genresCursor.moveToNext());
                            }
                            // The genre cursor is closed on every row so each track's query frees
                            // its cursor before the next.
                            if (genresCursor != null) {
                                genresCursor.close();
                            }

                            //处理Playlists
                            Cursor playlistsCursor = null;
                            String playlist = null;
                            // Playlists list tracks directly rather than album containers, so
                            // every playlist row adds this track to a container named after the
                            // playlist.
                            Uri playlistsUri = Uri.parse("content://media/external/audio/media/" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)) + "/playlists");
                            LogUtils.debug(TAG + " playlistsUri is " + playlistsUri);
                            // Query and iteration failures are only printed and the cursor is
                            // closed in finally, so a playlist problem doesn't stop the scan.
                            try {
                                playlistsCursor = context.getContentResolver().query(playlistsUri, new String[]{"name"}, null, null, null);
                                if (playlistsCursor != null && playlistsCursor.moveToFirst()) {
                                    do {
                                        playlist = playlistsCursor.getString(playlistsCursor.getColumnIndex("name"));
                                        if (playlistNames.contains(playlist)) {
                                            for (Container c : playlistsContainer.getContainers()) {
                                                if (playlist != null && playlist.equalsIgnoreCase(c.getTitle())) {
                                                    c.addItem(musicTrack);
                                                    c.setChildCount(1 + c.getChildCount().intValue());
                                                    ArtCache.put(id, new MediaEntry(id, musicTrack, filePath));
                                                }
                                            }

                                        } else {
                                            // The first time a playlist name appears, its
                                            // container is created under "3" and gets this track
                                            // right away; later rows reach the branch above.
                                            playlistNames.add(playlist);

                                            Container media_container = createContainer(playlist, "3", playlist);
                                            playlistsContainer.addContainer(media_container);
                                            playlistsContainer.setChildCount(1 + playlistsContainer.getChildCount().intValue());
                                            ArtCache.put(playlist, new MediaEntry(playlist, media_container, null));
                                            media_container.addItem(musicTrack);
                                            media_container.setChildCount(1 + media_container.getChildCount().intValue());
                                            ArtCache.put(id, new MediaEntry(id, musicTrack, filePath));
                                        }
                                    } while (playlistsCursor.moveToNext());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (playlistsCursor != null) {
                                    playlistsCursor.close();
                                }
                            }

                            // The log line is written only when the main cursor is still open.
                            LogUtils.verbose("MediaServer", "added audio item " + title + " From " + filePath);
                        }
                    } while (cursor.moveToNext());
                }
                // The main cursor is closed after the last row is read, or after the loop was
                // skipped entirely.
                if (cursor != null) {
                    cursor.close();
                }
                // Set only after the whole tree is built, so until then callers can't tell that a
                // scan is under way.
                mediaPrepared = true;
                LogUtils.debug("run end. time is: " + System.currentTimeMillis());
            }
        });
        // The method returns at once. Browsing during the scan sees containers whose children and
        // counts are still growing.
        thread.start();
    }

    public String getServerAddress(Context context) {
        try {
            InetAddress address = AppUtils.getWifiInetAddress(context);
            String ipAddress = address.getHostAddress();
            return ipAddress + ":" + HTTP_PORT;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 生成Icon
     */
    protected Icon createDefaultIcon() {
        // The icon is declared as a 48x48 PNG with 32-bit depth and a fixed relative URI, and its
        // bytes come from the asset stream.
        try {
            return new Icon("image/png", 48, 48, 32, "msi.png", context.getResources().getAssets()
                    .open(ICON_FILE));
        } catch (IOException ex) {
            Log.w("MediaServer", "createDefaultDeviceIcon IOException");
            // Callers get null instead of an exception when the asset can't be opened, and the
            // constructor passes that null on.
            return null;
        }
    }

    /**
     * 创建容器
     *
     * @param id       ID
     * @param parentId 父ID
     * @param title    名字
     * @return 新建的容器
     */
    public Container createContainer(String id, String parentId, String title) {
        // Each call returns a new read-only "object.container" with a child count of 0. Callers
        // raise the count by one for every child they add, because Cling doesn't keep it in step
        // with the child lists.
        Container container = null;
        container = new Container();
        container.setClazz(new DIDLObject.Class("object.container"));
        container.setId(id);
        container.setParentID(parentId);
        container.setTitle(title);
        container.setRestricted(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);
        container.setChildCount(0);
        return container;
    }
}
