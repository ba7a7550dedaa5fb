package com.dw.babytime.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.SparseIntArray;

import com.dw.babytime.R;
import com.dw.babytime.views.VerticalImageSpan;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns smiley codes in text ("[img000]", "[img001]", ... one per entry of
 * DEFAULT_SMILEY_RES_IDS_V2) into image spans, and gives the code of a smiley index. The expression
 * grids show 31 smileys a page followed by the delete cell.
 */
public class SmileyParser {

    /**
     * The order is the code: entry n is shown for "[imgNNN]", e.g. entry 7 for "[img007]".
     * Reordering changes which image stored text shows.
     */
    public static final int[] DEFAULT_SMILEY_RES_IDS_V2 = Smileys.sIconIds;

    /** Smileys on one grid page; the cell after them is the delete key. */
    private static final int PAGE_SIZE = 31;

    /**
     * Exactly three digits between "[img" and "]". "[img7]" and "[img0071]" stay plain text.
     */
    private static final Pattern SMILEY_PATTERN = Pattern.compile("\\[img(\\d{3})\\]");

    private static SmileyParser sInstance;

    private Context mContext;

    public static synchronized SmileyParser getInstance() {
        if (sInstance == null) {
            sInstance = new SmileyParser();
        }
        return sInstance;
    }

    public void init(Context context) {
        // The application context is kept so the singleton holds no Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Whether the clicked grid cell is the delete key: the cell after the 31 smileys of each page.
     */
    public static boolean isDelete(int position, int curScreen, int pageCount) {
        // position is the cell within the page: smileys fill 0 to 30, so cell 31 is delete on
        // every page.
        return position == PAGE_SIZE;
    }

    /**
     * The code of smiley index, e.g. "[img007]"; empty for an index past the last smiley (the blank
     * cells that pad the last page).
     */
    public CharSequence getText(int index) {
        if (index < 0 || index >= DEFAULT_SMILEY_RES_IDS_V2.length) {
            return "";
        }
        // Locale.US keeps ASCII digits whatever the device locale.
        return String.format(Locale.US, "[img%03d]", index);
    }

    public Spannable addSmileySpans(Context context, CharSequence text, boolean alignBaseline) {
        return addSmileySpans(context, text, alignBaseline, defaultSize(context));
    }

    /**
     * A copy of text (its own spans kept) with every known smiley code shown as an image of
     * maxWidth pixels; alignBaseline sits the images on the baseline instead of centring them on
     * the line. Null text gives null.
     */
    public Spannable addSmileySpans(Context context, CharSequence text, boolean alignBaseline, int maxWidth) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = SMILEY_PATTERN.matcher(text);
        while (matcher.find()) {
            ImageSpan span = newSpan(context, matcher.group(1), maxWidth, alignBaseline);
            if (span != null) {
                // Exclusive on both ends, so text typed next to the image does not join its span.
                builder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Puts smiley images over the codes of an edit field's text in place, dropping the images set
     * by an earlier call, so it can run on every text change.
     */
    public void addSmileySpans(Context context, Editable text) {
        if (text == null) {
            return;
        }
        // Every ImageSpan in the field is removed, whatever set it, so stale smiley images never
        // stay over edited text.
        for (ImageSpan old : text.getSpans(0, text.length(), ImageSpan.class)) {
            text.removeSpan(old);
        }
        int size = defaultSize(context);
        Matcher matcher = SMILEY_PATTERN.matcher(text);
        while (matcher.find()) {
            ImageSpan span = newSpan(context, matcher.group(1), size, false);
            if (span != null) {
                text.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Text with each smiley code replaced by one image character, as it is drawn, for measuring
     * line breaks. locationList maps the offset of each image in the replaced text to the offset of
     * its code in text; status is 1 when text holds a smiley, else 0.
     */
    public ReplaceEmoji replaceSmileySpans(Context context, int maxWidth, CharSequence text) {
        ReplaceEmoji replace = new ReplaceEmoji();
        replace.locationList = new SparseIntArray();
        if (text == null) {
            replace.replaceCharSequence = "";
            return replace;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = SMILEY_PATTERN.matcher(text);
        int last = 0;
        while (matcher.find()) {
            ImageSpan span = newSpan(context, matcher.group(1), maxWidth, false);
            // last is not moved, so an unknown code is copied as text with the next chunk.
            if (span == null) {
                continue;
            }
            builder.append(text.subSequence(last, matcher.start()));
            int pos = builder.length();
            // One U+FFFC character stands for the whole code. "hi[img001]!" becomes "hi" + U+FFFC
            // + "!" with locationList {2 → 2}. "[img000][img001]" gives {0 → 0, 1 → 8}.
            builder.append('\uFFFC');
            builder.setSpan(span, pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            replace.locationList.put(pos, matcher.start());
            last = matcher.end();
        }
        builder.append(text.subSequence(last, text.length()));
        replace.status = replace.locationList.size() > 0 ? 1 : 0;
        replace.replaceCharSequence = builder;
        return replace;
    }

    private int defaultSize(Context context) {
        return resContext(context).getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal);
    }

    /**
     * A null context uses the one from init; before init that is null too.
     */
    private Context resContext(Context context) {
        return context != null ? context : mContext;
    }

    private ImageSpan newSpan(Context context, String number, int size, boolean alignBaseline) {
        // group(1) is always three digits, so parseInt cannot fail and gives 0 to 999. A code past
        // the last entry ("[img040]" and above with 40 entries) gets no span and stays as text.
        int index = Integer.parseInt(number);
        if (index >= DEFAULT_SMILEY_RES_IDS_V2.length) {
            return null;
        }
        Drawable drawable = resContext(context).getResources().getDrawable(DEFAULT_SMILEY_RES_IDS_V2[index]);
        // Square bounds of size pixels; the span draws the image at this size.
        drawable.setBounds(0, 0, size, size);
        return alignBaseline ? new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE) : new VerticalImageSpan(drawable);
    }

    /** The result of replaceSmileySpans. */
    public static class ReplaceEmoji {
        public CharSequence replaceCharSequence;
        public int status;
        public SparseIntArray locationList;
    }

    /** The smiley images, in code order, and the delete key image. */
    public static class Smileys {

        private static final int[] sIconIds = {
            R.drawable.smiley_000, R.drawable.smiley_001, R.drawable.smiley_002, R.drawable.smiley_003,
            R.drawable.smiley_004, R.drawable.smiley_005, R.drawable.smiley_006, R.drawable.smiley_007,
            R.drawable.smiley_008, R.drawable.smiley_009, R.drawable.smiley_010, R.drawable.smiley_011,
            R.drawable.smiley_012, R.drawable.smiley_013, R.drawable.smiley_014, R.drawable.smiley_015,
            R.drawable.smiley_016, R.drawable.smiley_017, R.drawable.smiley_018, R.drawable.smiley_019,
            R.drawable.smiley_020, R.drawable.smiley_021, R.drawable.smiley_022, R.drawable.smiley_023,
            R.drawable.smiley_024, R.drawable.smiley_025, R.drawable.smiley_026, R.drawable.smiley_027,
            R.drawable.smiley_028, R.drawable.smiley_029, R.drawable.smiley_030, R.drawable.smiley_031,
            R.drawable.smiley_032, R.drawable.smiley_033, R.drawable.smiley_034, R.drawable.smiley_035,
            R.drawable.smiley_036, R.drawable.smiley_037, R.drawable.smiley_038, R.drawable.smiley_039
        };

        public static int getDelWordsResource() {
            return R.drawable.smiley_delete;
        }
    }
}
