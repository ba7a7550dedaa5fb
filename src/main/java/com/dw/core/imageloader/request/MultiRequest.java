/*
 * Collects several bitmap or video-thumbnail requests, each with its own request tag, and starts
 * them all against one shared target. Each loader first asks the RequestManager for a recycled
 * instance of the needed type and builds a new one when it gets null. The scale and fit calls
 * reach only requests already in the list, so they must come after the load and append calls. into
 * wraps the base target in a per-index MultiTarget, runs every request, then passes this object to
 * recycleRequest. unInit empties the list so a reused instance starts empty.
 */
package com.dw.core.imageloader.request;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.MultiTarget;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于加载多个资源, 如果有错误显示哪个错误即可, 成功全显示
 */
public class MultiRequest implements IRequest{

    /**
     * Source of recycled requests and targets, and the executor into hands each request to.
     */
    private RequestManager requestManager;
    /**
     * Wrapped with Collections.synchronizedList so each add, get and clear locks the list; 9 is
     * only the initial capacity.
     */
    private List<Request> requests;

    /* package */ MultiRequest(RequestManager requestManager) {
        this.requestManager = requestManager;
        this.requests = Collections.synchronizedList(new ArrayList<Request>(9));
    }

    /**
     * A null uri leaves the request's uri unset instead of failing. The given tag is kept unless
     * it is 0, in which case append replaces it with a generated one.
     */
    public BitmapRequest loadBitmap(String uri , int requestTag) {
        BitmapRequest request = requestManager.obtainRecycled(BitmapRequest.class);
        if (request == null) {
            request = new BitmapRequest(requestManager);
        }
        if (uri != null) {
            request.setUri(Uri.parse(uri));
        }
        request.setRequestTag(requestTag);
        append(request);
        return request;
    }

    /**
     * Same flow as the String overload, with Uri.fromFile building a file-scheme uri from the
     * file.
     */
    public BitmapRequest loadBitmap(File file , int requestTag) {
        BitmapRequest request = requestManager.obtainRecycled(BitmapRequest.class);
        if (request == null) {
            request = new BitmapRequest(requestManager);
        }
        if (file != null) {
            request.setUri(Uri.fromFile(file));
        }
        request.setRequestTag(requestTag);
        append(request);
        return request;
    }

    /**
     * resId 不存在时返回 null
     * @param resId mipMap 或者是 drawable
     * @param requestTag requestTag
     * @return BitmapRequest
     */
    public BitmapRequest loadBitmap(@DrawableRes int resId , int requestTag) {
        Resources res = SimpleImageLoader.getApplicationContext().getResources();
        try {
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + res.getResourcePackageName(resId)
                    + '/' + res.getResourceTypeName(resId) + '/' + res.getResourceEntryName(resId));
            // This overload creates a new BitmapRequest each time instead of asking the manager
            // for a recycled one.
            BitmapRequest request = new BitmapRequest(requestManager);
            request.setUri(uri);
            request.setRequestTag(requestTag);
            append(request);
            return request;
        } catch (Resources.NotFoundException e) {
            Log.w("Request", "Received invalid resource id: " + resId, e);
            return null;
        }
    }


    /**
     * Tags are matched to uris by index. When requestTags is shorter, the extra uris get generated
     * tags, so three uris with tags {5, 7} end up with 5, 7 and a fresh generated tag.
     */
    public MultiRequest loadBitmaps(String[] uris , int[] requestTags) {
        if (uris != null && uris.length > 0) {
            for (int i=0; i<uris.length; i++) {
                BitmapRequest request = requestManager.obtainRecycled(BitmapRequest.class);
                if (request == null) {
                    request = new BitmapRequest(requestManager);
                }
                // Null or empty entries still add a request, only without a uri, so list positions
                // keep matching the tag array.
                if (!TextUtils.isEmpty(uris[i])) {
                    request.setUri(Uri.parse(uris[i]));
                }
                // A 0 taken from the array is still replaced by append with a generated tag.
                if (i >= requestTags.length) { // 如果requestTag长度不够则默认
                    request.setRequestTag(Request.generateRequestTag());
                } else {
                    request.setRequestTag(requestTags[i]);
                }
                append(request);
            }
        }
        return this;
    }

    /**
     * Same index-matching rule as the String array version; null files add a request with no uri.
     */
    public MultiRequest loadBitmaps(File[] files , int[] requestTags) {
        if (files != null && files.length > 0) {
            for (int i=0; i<files.length; i++) {
                BitmapRequest request = requestManager.obtainRecycled(BitmapRequest.class);
                if (request == null) {
                    request = new BitmapRequest(requestManager);
                }
                if (files[i] != null) {
                    request.setUri(Uri.fromFile(files[i]));
                }
                if (i >= requestTags.length) { // 如果requestTag长度不够则默认
                    request.setRequestTag(Request.generateRequestTag());
                } else {
                    request.setRequestTag(requestTags[i]);
                }
                append(request);
            }
        }
        return this;
    }

    /**
     * 不存在的 resId 会被跳过
     * @param resIds mipMap 或者是 drawable
     * @param requestTags requestTags
     * @return MultiRequest
     */
    public MultiRequest loadBitmaps(@DrawableRes int[] resIds , int[] requestTags) {
        // Unknown ids are logged and skipped, so later requests shift down one list position. The
        // tag index still follows resIds, so the tag of a skipped id goes unused.
        if (resIds != null && resIds.length > 0) {
            Resources res = SimpleImageLoader.getApplicationContext().getResources();
            for (int i=0; i<resIds.length; i++) {
                int resId = resIds[i];
                try {
                    Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + res.getResourcePackageName(resId)
                            + '/' + res.getResourceTypeName(resId) + '/' + res.getResourceEntryName(resId));
                    // The pool is asked for a request only after the uri lookup succeeds, so a bad
                    // id takes nothing from it.
                    BitmapRequest request = requestManager.obtainRecycled(BitmapRequest.class);
                    if (request == null) {
                        request = new BitmapRequest(requestManager);
                    }
                    request.setUri(uri);
                    if (i >= requestTags.length) { // 如果requestTag长度不够则默认
                        request.setRequestTag(Request.generateRequestTag());
                    } else {
                        request.setRequestTag(requestTags[i]);
                    }
                    append(request);
                } catch (Resources.NotFoundException e) {
                    Log.w("Request", "Received invalid resource id: " + resId, e);
                    continue;
                }
            }
        }
        return this;
    }

    /**
     * The path is passed to thumbnail as given, null included, with no check in this method.
     */
    public VideoThumbnailRequest loadVideoThumbnail(String videoPath , int requestTag) {
        VideoThumbnailRequest request = requestManager.obtainRecycled(VideoThumbnailRequest.class);
        if (request == null) {
            request = new VideoThumbnailRequest(requestManager);
        }
        request.thumbnail(videoPath);
        request.setRequestTag(requestTag);
        append(request);
        return request;
    }

    /**
     * Same tag rule as loadBitmaps: missing tags are generated, and a 0 tag is replaced by append.
     */
    public MultiRequest loadVideoThumbnails(String[] videoPaths , int[] requestTags) {
        if (videoPaths != null && videoPaths.length > 0) {
            for (int i=0; i<videoPaths.length; i++) {
                VideoThumbnailRequest request = requestManager.obtainRecycled(VideoThumbnailRequest.class);
                if (request == null) {
                    request = new VideoThumbnailRequest(requestManager);
                }
                request.thumbnail(videoPaths[i]);
                if (i >= requestTags.length) { // 如果requestTag长度不够则默认
                    request.setRequestTag(Request.generateRequestTag());
                } else {
                    request.setRequestTag(requestTags[i]);
                }
                append(request);
            }
        }
        return this;
    }

    /**
     * Tag 0 means no tag was set and is replaced. A generated tag is never 0, so the check cannot
     * loop or clash with it. Null requests are ignored.
     */
    public MultiRequest append(Request request) {
        if (request != null) {
            if (request.getRequestTag() == 0) { // 如果没有设置RequestTag，就默认生成
                request.setRequestTag(Request.generateRequestTag());
            }
            requests.add(request);
        }
        return this;
    }

    /**
     * Sets the tag unconditionally, so unlike append(Request) a 0 here stays 0.
     */
    public MultiRequest append(Request request, int requestTag) {
        if (request != null) {
            request.setRequestTag(requestTag);
            requests.add(request);
        }
        return this;
    }

    /**
     * Only BitmapRequest entries already in the list are scaled; thumbnail requests and requests
     * appended later keep their own settings.
     */
    public MultiRequest scaleAll(float size) {
        if (requests != null) {
            for (Request request : requests) {
                if (request != null && request instanceof BitmapRequest) {
                    ((BitmapRequest) request).scale(size);
                }
            }
        }
        return this;
    }

    /**
     * Same rule as scaleAll, passing w and h to each bitmap request's fitIn.
     */
    public MultiRequest fitInAll(int w, int h) {
        if (requests != null) {
            for (Request request : requests) {
                if (request != null && request instanceof BitmapRequest) {
                    ((BitmapRequest)request).fitIn(w, h);
                }
            }
        }
        return this;
    }

    /**
     * Same rule as scaleAll, passing w and h to each bitmap request's fitOut.
     */
    public MultiRequest fitOutAll(int w, int h) {
        if (requests != null) {
            for (Request request : requests) {
                if (request != null && request instanceof BitmapRequest) {
                    ((BitmapRequest)request).fitOut(w, h);
                }
            }
        }
        return this;
    }


    /**
     * Each request gets its own MultiTarget holding baseTarget and the request's list index i. The
     * manager supplies a reused one when available, and the request is then run. The size is read
     * once, so the loop covers the requests present when into starts.
     */
    public void into(ITarget baseTarget) {
        if (requests != null && requests.size() > 0) {
            int size = requests.size();
            for (int i = 0; i < size; i++) {
                Request request = requests.get(i);
                if (request != null) {
                    MultiTarget multiTarget = requestManager.getReUseTarget(MultiTarget.class);
                    if (multiTarget == null) {
                        multiTarget = new MultiTarget(requestManager, baseTarget, i);
                    } else {
                        multiTarget.setTarget(baseTarget, i);
                    }
                    request.setTarget(multiTarget);
                    requestManager.run(request);
                }
            }
        }
        // Runs even when the list is empty, so this MultiRequest goes back to the manager after
        // every into call; keep no reference to it afterwards.
        requestManager.recycleRequest(this);
    }

    @Override
    public void unInit() {
        // Only empties the list; the requests it held are not reset here.
        if (requests != null) {
            requests.clear();
        }
    }
}
