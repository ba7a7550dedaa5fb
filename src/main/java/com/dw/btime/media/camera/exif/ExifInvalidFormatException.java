package com.dw.btime.media.camera.exif;

/**
 * Thrown when there is an error in the file structure.
 */
public class ExifInvalidFormatException extends Exception {
    /**
     * Message should describe where the structure broke.
     */
    public ExifInvalidFormatException(String message) {
        super(message);
    }
}
