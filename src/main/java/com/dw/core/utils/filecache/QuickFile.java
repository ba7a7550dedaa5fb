/*
 * Extends File with whole-file helpers that save text or a serialized object and load it back. A
 * save writes a temporary sibling file and renames it over the target. A load returns null when
 * the file is absent. Writes first make sure the parent directory exists, and if it cannot be
 * created they return quietly without writing. Text goes through FileWriter and FileReader, so
 * both directions use the platform default charset.
 */
package com.dw.core.utils.filecache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;

public class QuickFile extends File {
    public QuickFile(@NonNull String pathname) {
        super(pathname);
    }

    public QuickFile(String parent, @NonNull String child) {
        super(parent, child);
    }

    public QuickFile(File parent, @NonNull String child) {
        super(parent, child);
    }

    public QuickFile(@NonNull URI uri) {
        super(uri);
    }

    public void writeString(String content) throws IOException {
        // Null or empty content leaves the file untouched, and no exception signals this.
        if (TextUtils.isEmpty(content)) return;
        if (!ensureParentDir()) return;
        FileWriter writer = null;
        try {
            // The temp file sits in the same directory, so the rename stays on one filesystem.
            // File.createTempFile needs a prefix of at least three characters, so a name such as
            // "ab" throws IllegalArgumentException, which is not an IOException.
            File temp = File.createTempFile(getName(), ".tmp", getParentFile());
            writer = new FileWriter(temp, false);
            writer.write(content);
            writer.flush();
            // If renameTo fails, the target keeps its previous content, the temp file is only
            // scheduled for deletion at exit, and the method still returns normally.
            if (!temp.renameTo(this)) {
                temp.deleteOnExit();
            }
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    @Nullable
    public String readString() throws IOException {
        // A missing path or a directory gives null rather than an IOException.
        if (!exists() || !isFile()) return null;
        FileReader reader = null;
        try {
            reader = new FileReader(this);
            char[] buffer = new char[1024];
            StringBuilder builder = new StringBuilder();
            int len;
            while ((len = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, len);
            }
            return builder.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    public void writeObject(Object obj) throws IOException {
        if (obj == null) return;
        if (!ensureParentDir()) return;

        FileOutputStream fileOutputStream = null;
        ObjectOutputStream outputStream = null;
        try {
            File temp = File.createTempFile(getName(), ".tmp", getParentFile());
            fileOutputStream = new FileOutputStream(temp, false);
            outputStream = new ObjectOutputStream(fileOutputStream);

            outputStream.writeObject(obj);
            outputStream.flush();
            if (!temp.renameTo(this)) {
                temp.deleteOnExit();
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    public <T> T readObject(Class<T> clazz) throws IOException {
        if (!exists() || !isFile()) return null;
        FileInputStream fileInputStream = null;
        ObjectInputStream inputStream = null;
        try {
            fileInputStream = new FileInputStream(this);
            inputStream = new ObjectInputStream(fileInputStream);
            Object obj = inputStream.readObject();
            // A stored object of another type, such as a String read with Integer.class, gives
            // null instead of a ClassCastException.
            if (clazz.isInstance(obj)) {
                return (T) obj;
            }
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
        return null;
    }

    private boolean ensureParentDir() {
        File dir = getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.w("QuickFile", "mk parent dir failed: " + getAbsolutePath());
            return false;
        }
        return true;
    }
}
