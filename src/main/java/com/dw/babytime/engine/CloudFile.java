/*
 * Serializable holder pairing an actId and fileId with a filename.
 */
package com.dw.babytime.engine;

import java.io.Serializable;

public class CloudFile implements Serializable {
    public long actId;
    public long fileId;
    public String filename;
}
