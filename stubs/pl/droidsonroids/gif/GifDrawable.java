// Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifDrawable). The real AAR is on Maven
// Central, but it decodes through libpl_droidsonroids_gif.so, an Android-only native library
// (needs libjnigraphics/libandroid) that can't load in a host JVM. This one checks the GIF
// signature and shows the first frame, decoded by BitmapFactory, as a still image.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {
    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int loopCount;

    public GifDrawable(String filePath) throws IOException {
        this(new File(filePath));
    }

    public GifDrawable(File file) throws IOException {
        checkSignature(file);
        frame = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (frame == null) {
            throw new IOException("GIF can't be decoded: " + file);
        }
        loopCount = readLoopCount(file);
    }

    /** the NETSCAPE2.0 extension's loop count (0: forever); 1 when the file has none */
    private static int readLoopCount(File file) throws IOException {
        byte[] data = new byte[(int) Math.min(file.length(), 1 << 20)];
        InputStream in = new FileInputStream(file);
        try {
            int n = 0;
            int r;
            while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) {
                n += r;
            }
        } finally {
            in.close();
        }
        String text = new String(data, "ISO-8859-1");
        int i = text.indexOf("NETSCAPE2.0");
        if (i < 0 || i + 15 >= data.length || data[i + 11] != 3 || data[i + 12] != 1) {
            return 1;
        }
        return (data[i + 13] & 0xFF) | ((data[i + 14] & 0xFF) << 8);
    }

    public int getLoopCount() {
        return loopCount;
    }

    /**
     * Only stores the value, which this stub reads back from getLoopCount and never uses to repeat
     * playback, since it shows a still frame; in the library this sets how many times the
     * animation loops.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    private static void checkSignature(File file) throws IOException {
        byte[] head = new byte[6];
        InputStream in = new FileInputStream(file);
        try {
            if (in.read(head) != head.length) {
                throw new IOException("Not a GIF: " + file);
            }
        } finally {
            in.close();
        }
        String sig = new String(head, "US-ASCII");
        if (!"GIF87a".equals(sig) && !"GIF89a".equals(sig)) {
            throw new IOException("Not a GIF: " + file);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
