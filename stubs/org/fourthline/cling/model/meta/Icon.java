// Stand-in for Cling's Icon: a device icon (MIME type, size, depth, URI and, for local devices,
// its bytes).
package org.fourthline.cling.model.meta;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class Icon {
    private final String mimeType;
    private final int width;
    private final int height;
    private final int depth;
    private final URI uri;
    private final byte[] data;

    public Icon(String mimeType, int width, int height, int depth, URI uri) {
        this(mimeType, width, height, depth, uri, (byte[]) null);
    }

    public Icon(String mimeType, int width, int height, int depth, String uri, byte[] data) {
        this(mimeType, width, height, depth, URI.create(uri), data);
    }

    public Icon(String mimeType, int width, int height, int depth, String uri, InputStream is) throws IOException {
        this(mimeType, width, height, depth, URI.create(uri), readAll(is));
    }

    private Icon(String mimeType, int width, int height, int depth, URI uri, byte[] data) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.uri = uri;
        this.data = data;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
        } finally {
            is.close();
        }
        return out.toByteArray();
    }

    public String getMimeType() { return mimeType; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getDepth() { return depth; }
    public URI getUri() { return uri; }
    public byte[] getData() { return data; }
}
