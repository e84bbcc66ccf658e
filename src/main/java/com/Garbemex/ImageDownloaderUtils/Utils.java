package com.Garbemex.ImageDownloaderUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * Copies the whole input stream into the output stream; neither is closed.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
	byte[] buffer = new byte[8192];
	int count;
	// read returns -1 only at end of stream, and only count bytes are written because a read may
	// fill just part of the buffer.
	while ((count = is.read(buffer)) != -1) {
	    os.write(buffer, 0, count);
	}
    }
}
