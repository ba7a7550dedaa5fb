// Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifImageView), an ImageView that shows
// GifDrawables; see GifDrawable for why the real AAR can't be used here.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        // Unlike the library, a GIF src here is not decoded.
        super(context, attrs);
    }
}
