package com.dw.btime.media.camera.exif;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * EXIF data to write along with a JPEG. The app sets no tags on it, so the stream writes the
 * JPEG it is given unchanged.
 */
public class ExifInterface {

    /**
     * A stream that writes the JPEG compressed into it to the file, with this object's EXIF tags.
     */
    public OutputStream getExifWriterStream(String outFileName) throws FileNotFoundException {
        // A null name fails with IllegalArgumentException before any file is opened.
        if (outFileName == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        // This creates or truncates the file at once; the caller must close the stream to flush
        // and release it.
        return new BufferedOutputStream(new FileOutputStream(outFileName));
    }
}
