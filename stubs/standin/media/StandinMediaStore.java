// Stand-in for the phone's MediaStore (for runs and tests on this machine): a ContentProvider for
// the "media" authority that lists the small audio files shipped next to it (stubs/standin/media,
// or the directory named by system property "standin.media.dir") as audio rows, with their genres
// and playlists, as a device's storage would. Tests register it with
// Robolectric.setupContentProvider(StandinMediaStore.class, "media").
package standin.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

public class StandinMediaStore extends ContentProvider {

    /** id, file, title, artist, album, album id, composer, track, genre, playlist (or null); in album-key order */
    static final Object[][] TRACKS = {
            {3, "dusk.wav", "Dusk", "Loop Ensemble", "Evening Tones", 11, "B. Tone", 1, "Drone", null},
            {1, "sunrise.wav", "Sunrise", "The Standins", "Morning Tones", 10, "A. Tone", 1, "Ambient", "Wake up"},
            {2, "daylight.wav", "Daylight", "The Standins", "Morning Tones", 10, "A. Tone", 2, "Ambient", null},
    };

    public static File mediaDir() {
        return new File(System.getProperty("standin.media.dir", "stubs/standin/media")).getAbsoluteFile();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // external/audio/media/<id>/genres or /playlists
        if (path.size() == 5 && "media".equals(path.get(2))) {
            MatrixCursor names = new MatrixCursor(new String[]{"name"});
            for (Object[] t : TRACKS) {
                if (String.valueOf(t[0]).equals(path.get(3))) {
                    Object name = "genres".equals(path.get(4)) ? t[8] : t[9];
                    if (name != null) {
                        names.addRow(new Object[]{name});
                    }
                }
            }
            return names;
        }
        String[] columns = projection != null ? projection : new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] t : TRACKS) {
            File file = new File(mediaDir(), (String) t[1]);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], t, file);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, Object[] t, File file) {
        switch (column) {
            case MediaStore.Audio.Media._ID: return t[0];
            case MediaStore.Audio.Media.TITLE: return t[2];
            case MediaStore.Audio.Media.DATA: return file.getPath();
            case MediaStore.Audio.Media.ARTIST: return t[3];
            case MediaStore.Audio.Media.MIME_TYPE: return "audio/x-wav";
            case MediaStore.Audio.Media.SIZE: return file.length();
            // 8-bit mono at 1000 Hz after a 44-byte header: a byte a millisecond
            case MediaStore.Audio.Media.DURATION: return file.length() - 44;
            case MediaStore.Audio.Media.ALBUM: return t[4];
            case MediaStore.Audio.Media.ALBUM_ID: return t[5];
            case MediaStore.Audio.Media.COMPOSER: return t[6];
            case MediaStore.Audio.Media.TRACK: return t[7];
            case MediaStore.Audio.Media.TITLE_KEY: return String.valueOf(t[2]).toLowerCase();
            case MediaStore.Audio.Media.ALBUM_KEY: return String.valueOf(t[4]).toLowerCase();
            default: return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
