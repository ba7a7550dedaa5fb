/*
 * Starts the system share sheet for plain text, a single file or Uri, or several Uris, and every
 * public method funnels into one chooser launcher. Text goes out as ACTION_SEND with EXTRA_TEXT; a
 * single Uri goes out as ACTION_SEND with EXTRA_STREAM; several Uris go out as
 * ACTION_SEND_MULTIPLE with a list in EXTRA_STREAM. shareFile builds a file Uri and gets its MIME
 * type by reading media metadata, falling back to text/plain. The launcher uses an Activity
 * directly, unwraps one ContextWrapper level, or else adds task flags.
 */
package com.dw.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareUtils {

    /**
     * 文本分享
     *
     * @param context 上下文
     * @param text    分享的文本
     */
    public static void shareText(Context context, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        startShareChooser(context, shareIntent);
    }

    /**
     * 文件分享
     *
     * @param context   上下文
     * @param imageFile 分享的文件
     */
    public static void shareFile(Context context, File imageFile) {
        Uri uri = Uri.fromFile(imageFile);

        // The MIME type comes from the file's media metadata, so the result depends on what
        // MediaMetadataRetriever can read; a file it cannot open keeps the text/plain default.
        String mimeType = getMimeType(imageFile.getAbsolutePath());
        shareUri(context, mimeType, uri);
    }

    /**
     * Uri分享
     *
     * @param context  上下文
     * @param mimeType 文件格式
     * @param uri      uri
     */
    public static void shareUri(Context context, String mimeType, Uri uri) {
        Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
        shareImageIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareImageIntent.setType(mimeType);
        startShareChooser(context, shareImageIntent);
    }

    /**
     * Uri分享
     *
     * @param context  上下文
     * @param mimeType 文件格式
     * @param uris     文件列表
     */
    public static void shareUris(Context context, String mimeType, Uri... uris) {
        Intent shareImageIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Arrays.asList gives a fixed-size view, and putParcelableArrayListExtra requires an
        // ArrayList, so the view is copied into one.
        List<Uri> uriList = Arrays.asList(uris);
        shareImageIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(uriList));
        shareImageIntent.setType(mimeType);
        startShareChooser(context, shareImageIntent);
    }

    private static void startShareChooser(Context context, Intent shareIntent) {
        // The share intent is wrapped in a chooser titled "Share", so the system shows its picker
        // instead of going straight to a default handler.
        Intent chooserIntent = Intent.createChooser(shareIntent, "Share");
        if (context instanceof Activity) {
            context.startActivity(chooserIntent);
        } else if (context instanceof ContextWrapper) {
            // Only one wrapping level is removed; a wrapper around a wrapper around an Activity
            // ends in the flagged branch.
            Context tempContext = ((ContextWrapper) context).getBaseContext();
            if (tempContext instanceof Activity) {
                tempContext.startActivity(chooserIntent);
            } else {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                // setFlags replaces any flags already on the chooser intent. A context that is
                // neither an Activity nor a ContextWrapper reaches no branch, and nothing is
                // started.
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(chooserIntent);
            }
        }
    }

    private static String getMimeType(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Kept when the path is null or when setDataSource or extractMetadata throws a
        // RuntimeException, such as for a file the retriever cannot parse.
        String mimeType = "text/plain";
        if (path != null) {
            try {
                mmr.setDataSource(path);
                mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (RuntimeException ex) {
            }
        }
        return mimeType;
    }

}
