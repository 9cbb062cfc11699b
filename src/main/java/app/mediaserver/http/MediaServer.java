/*
 * Serves track files over HTTP for the media server. The request path, without its leading slash,
 * is looked up in ArtCache, and the matching item's parent id is opened as a file path. One
 * "bytes=" range is honoured, including the open-ended and suffix forms. The file is streamed with
 * its length, content type and Accept-Ranges.
 */
package app.mediaserver.http;

import com.quavorio.musiclife.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.mediaserver.ArtCache;
import app.mediaserver.MediaEntry;
import fi.iki.elonen.NanoHTTPD;

/**
 * The HTTP file server of the phone's media server: GET /audio-item-&lt;id&gt; answers with the
 * track's file (its path is the MediaEntry's parent id), its content type, and byte ranges.
 */
public class MediaServer extends NanoHTTPD {

    /**
     * Listens on every interface, or only on the host named by system property "mediaserver.host"
     * (e.g. 127.0.0.1 for runs on this machine).
     */
    public MediaServer(int port) throws IOException {
        super(System.getProperty("mediaserver.host"), port);
        // The false argument is NanoHTTPD's daemon flag, so the listener thread is not a daemon
        // thread.
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        LogUtils.debug("http server started on port " + port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // "/audio-item-42" becomes the key "audio-item-42".
        String id = session.getUri().substring(1);
        MediaEntry entry = ArtCache.get(id);
        // Only items that carry a parent id have a file behind them. Containers and unknown ids
        // get 404.
        if (entry == null || !entry.isItem() || entry.getParentId() == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        File file = new File(entry.getParentId());
        // The content type comes from the first resource's protocol info, and falls back to
        // audio/mpeg when either is missing.
        String mime = entry.getItem().getFirstResource() != null && entry.getItem().getFirstResource().getProtocolInfo() != null
                ? entry.getItem().getFirstResource().getProtocolInfo().getContentFormat() : "audio/mpeg";
        try {
            long length = file.length();
            long start = 0;
            long end = length - 1;
            String range = session.getHeaders().get("range");
            if (range != null && range.startsWith("bytes=")) {
                // With a 1000-byte file, "bytes=100-" gives 100-999, and "bytes=100-5000" is
                // clamped to 100-999. The suffix form "bytes=-200" gives the last 200 bytes,
                // 800-999.
                String[] parts = range.substring(6).split("-", 2);
                if (parts[0].length() > 0) {
                    start = Long.parseLong(parts[0].trim());
                    if (parts.length > 1 && parts[1].trim().length() > 0) {
                        end = Math.min(Long.parseLong(parts[1].trim()), length - 1);
                    }
                } else if (parts.length > 1) {
                    start = Math.max(0, length - Long.parseLong(parts[1].trim()));
                }
                // A start past the end, such as "bytes=1500-" on 1000 bytes, or any range on an
                // empty file (end -1), is answered 416 with the total size.
                if (start > end) {
                    Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                    response.addHeader("Content-Range", "bytes */" + length);
                    return response;
                }
            }
            FileInputStream in = new FileInputStream(file);
            in.skip(start);
            Response response;
            // Any Range header gets a 206 reply, even one without the bytes= prefix. Bounds that
            // were not parsed stay at the whole file.
            if (range != null) {
                response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, end - start + 1);
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            } else {
                response = newFixedLengthResponse(Response.Status.OK, mime, in, length);
            }
            response.addHeader("Accept-Ranges", "bytes");
            return response;
        } catch (IOException | NumberFormatException e) {
            LogUtils.error("serve " + id + " failed", e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "");
        }
    }
}
