/*
 * Central dispatcher for image requests, shared as a single instance. runRequest sends
 * RequestLoadTask jobs to a cache pool, and runDownloadRequest sends AsyncRequestRunnable jobs to
 * a download pool. Requests marked independent bypass both and go to an unbounded third pool.
 * Results come back through sendToMainHandler and setPlaceholder, which apply a Response at once
 * on the main thread or post it to a main-looper Handler; there it is written into an ImageView or
 * an ITarget. The with overloads give each View, Activity or Fragment its RequestManager through a
 * LifeCycleManager.
 */
package com.dw.core.imageloader.engine;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.lifecycle.LifeCycleManager;
import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;
import com.dw.core.imageloader.request.target.BaseTarget;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.RequestLoadTask;

public class LoadEngine {


    /**
     * Field initializers run before the constructor body, so this is already set when the thread
     * factories below use it.
     */
    private CrashHandler crashHandler = CrashHandler.getInstance();
    private ExecutorService cacheExecutor;
    private ExecutorService downloadExecutor;
    private LifeCycleManager lifeCycleManager;
    private ExecutorService independenceExecutor;
    private static LoadEngine instance;

    /**
     * Double-checked creation. The executors passed in are used only by the call that creates the
     * instance; later calls ignore their arguments. Whichever getInstance overload runs first
     * decides the pools.
     */
    public static LoadEngine getInstance(ExecutorService cacheService, ExecutorService downloadService){
        if(instance == null){
            synchronized (LoadEngine.class){
                if (instance == null){
                    instance = new LoadEngine(cacheService, downloadService);
                }
            }
        }
        return instance;
    }

    public static LoadEngine getInstance(){
        if(instance == null){
            synchronized (LoadEngine.class){
                if (instance == null){
                    // Null executors make the constructor build its default cache and download
                    // pools.
                    instance = new LoadEngine(null, null);
                }
            }
        }
        return instance;
    }

    private LoadEngine(ExecutorService cacheService, ExecutorService downloadService) {
        if (cacheService == null) {
            ThreadPoolExecutor cachePool;
            BlockingQueue<Runnable> cacheQueue = new LinkedBlockingQueue<>();
            // Six fixed threads over an unbounded queue. ThreadPoolExecutor only adds threads past
            // the core size when the queue refuses a task, and an unbounded LinkedBlockingQueue
            // never does, so extra work waits in FIFO order.
            cachePool = new ThreadPoolExecutor(6, 6, 30,
                    TimeUnit.SECONDS, cacheQueue,
                    new ThreadFactory() {
                        private final AtomicInteger threadNumber = new AtomicInteger(1);

                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            // Names count up from 1, e.g. LoadEngine-Cache1, LoadEngine-Cache2.
                            // Each thread is forced to non-daemon and normal priority, whatever it
                            // inherited from the creating thread.
                            Thread t = new Thread(r, "LoadEngine-Cache" + threadNumber.getAndIncrement());
                            if (t.isDaemon())
                                t.setDaemon(false);
                            if (t.getPriority() != Thread.NORM_PRIORITY)
                                t.setPriority(Thread.NORM_PRIORITY);
                            t.setUncaughtExceptionHandler(crashHandler);
                            return t;
                        }
                    });

            // Lets even the six core threads exit after 30 idle seconds, so an idle engine holds
            // no cache threads.
            cachePool.allowCoreThreadTimeOut(true);
            cacheService = cachePool;
        }

        if (downloadService == null) {
            ThreadPoolExecutor downloadPool;
            ThreadFactory downloadThreadFactory = new ThreadFactory() {
                private final AtomicInteger threadNumber = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    Thread t = new Thread(r, "LoadEngine-Down" + threadNumber.getAndIncrement());
                    if (t.isDaemon())
                        t.setDaemon(false);
                    if (t.getPriority() != Thread.NORM_PRIORITY)
                        t.setPriority(Thread.NORM_PRIORITY);
                    t.setUncaughtExceptionHandler(crashHandler);
                    return t;
                }
            };

            // newest download tasks are queued at the head
            BlockingQueue<Runnable> downloadQueue = new LinkedBlockingDeque<Runnable>() {
                // ThreadPoolExecutor.execute queues tasks through offer, and workers take from the
                // head, so routing offer to offerFirst runs queued downloads newest first.
                // Example: with all six threads busy, submitting G then H leaves the queue as [H,
                // G], so H starts before G. The deque has no bound, so offerFirst always succeeds.
                @Override
                public boolean offer(@NonNull Runnable runnable) {
                    return offerTask(runnable);
                }

                public boolean offerTask(@NonNull Runnable runnable) {
                    return offerFirst(runnable);
                }
            };
            // Same fixed six threads as the cache pool, but core threads time out after 10 idle
            // seconds.
            downloadPool = new ThreadPoolExecutor(6, 6, 10, TimeUnit.SECONDS, downloadQueue, downloadThreadFactory);

            downloadPool.allowCoreThreadTimeOut(true);
            downloadService = downloadPool;
        }

        // No core threads and a SynchronousQueue, which holds nothing. Every task goes to an idle
        // thread or gets a new one, with no upper limit, and threads exit after 3 idle seconds.
        // Independent requests therefore never wait behind cache or download work.
        independenceExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 3, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    private final AtomicInteger threadNumber = new AtomicInteger(1);
                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        Thread t = new Thread(r, "LoadEngine-Independence" + threadNumber.getAndIncrement());
                        if (t.isDaemon())
                            t.setDaemon(false);
                        if (t.getPriority() != Thread.NORM_PRIORITY)
                            t.setPriority(Thread.NORM_PRIORITY);
                        t.setUncaughtExceptionHandler(crashHandler);
                        return t;
                    }
                });

        this.cacheExecutor = cacheService;
        this.downloadExecutor = downloadService;

        this.lifeCycleManager = new LifeCycleManager();
    }


    /**
     * Each overload asks the LifeCycleManager for that component's RequestManager, passing this
     * engine along.
     */
    public RequestManager with(View view) {
        return lifeCycleManager.getComponentRequestManager(this, view);
    }

    public RequestManager with(Activity activity) {
        return lifeCycleManager.getComponentRequestManager(this, activity);
    }

    public RequestManager with(Fragment fragment) {
        return lifeCycleManager.getComponentRequestManager(this, fragment);
    }

    public RequestManager with(android.support.v4.app.Fragment fragment) {
        return lifeCycleManager.getComponentRequestManager(this, fragment);
    }

    /**
     * A null request is ignored. Independent requests go to the unbounded pool as non-download
     * jobs; the rest run as RequestLoadTask on the cache pool.
     */
    public void runRequest(final RequestManager manager, final Request request){
        if(request == null){
            return;
        }

        if(request.isIndependence()){
            runIndependenceRequest(manager, request, false);
        }else{
            if (cacheExecutor != null) {
                try {
                    cacheExecutor.execute(new RequestLoadTask(LoadEngine.this, manager, request));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same routing as runRequest, except non-independent requests run as AsyncRequestRunnable on
     * the newest-first download pool.
     */
    public void runDownloadRequest(final RequestManager manager, final Request request){
        if(request == null){
            return;
        }

        if(request.isIndependence()){
            runIndependenceRequest(manager, request, true);
        }else{
            if (downloadExecutor != null) {
                try {
                    downloadExecutor.execute(new AsyncRequestRunnable(LoadEngine.this, manager, request));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * isDownload picks the job type: AsyncRequestRunnable when true, RequestLoadTask when false.
     * The request is not checked for null here.
     */
    public void runIndependenceRequest(final RequestManager manager, final Request request, boolean isDownload){
        if (independenceExecutor != null) {
            try {
                if(isDownload){
                    independenceExecutor.execute(new AsyncRequestRunnable(LoadEngine.this, manager, request));
                }else{
                    independenceExecutor.execute(new RequestLoadTask(LoadEngine.this, manager, request));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * shutdownNow drops queued tasks and interrupts running workers, so an AsyncRequestRunnable
     * blocked in its pause wait aborts and cleans up. Later run calls are rejected and only
     * printed.
     */
    public void unInitAll(){
        if (cacheExecutor != null) {
            cacheExecutor.shutdownNow();
        }
        if (downloadExecutor != null) {
            downloadExecutor.shutdownNow();
        }
        if (independenceExecutor != null) {
            independenceExecutor.shutdownNow();
        }

    }

    /**
     * Views are touched only on the main thread. There the Response is applied and then unInit is
     * called at once; from any other thread it is posted with MSG_SUCCESS or MSG_FAILED for
     * mainHandler. A null Response is ignored.
     */
    public void sendToMainHandler(boolean isSuccess, final Response res) {

        if (res == null) {
            return;
        } else {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (isSuccess) {
                    deliverResult(res.getOnPreDrawListener(),res.getTarget(),res.getRetBody(), res.getRequestTag());
                } else {
                    // A failure passes its body to the target only when it is a Drawable; anything
                    // else becomes a null error drawable.
                    if (res.getRetBody() != null && res.getRetBody() instanceof Drawable) {
                        deliverError(res.getOnPreDrawListener(),res.getTarget(),(Drawable) res.getRetBody(), res.getRequestTag());
                    } else {
                        deliverError(res.getOnPreDrawListener(),res.getTarget(),null, res.getRequestTag());
                    }
                }
                // Called only after delivery has read the listener, target, body and tag from the
                // Response.
                res.unInit();
            } else {
                int what = isSuccess? MessageHandler.MSG_SUCCESS : MessageHandler.MSG_FAILED;
                Message msg = mainHandler.obtainMessage(what);
                msg.obj = res;
                mainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Same thread split as sendToMainHandler, for a placeholder. Directly on the main thread, a
     * body that is not a Drawable is skipped; the posted path delivers null in that case.
     */
    public void setPlaceholder(final Response res) {
        if (res == null) {
            return;
        } else {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (res.getRetBody() != null && res.getRetBody() instanceof Drawable) {
                    deliverPlaceholder(res.getOnPreDrawListener(),res.getTarget(),(Drawable) res.getRetBody(), res.getRequestTag());
                }
            } else {
                Message msg = mainHandler.obtainMessage(MessageHandler.MSG_PLACEHOLDER);
                msg.obj = res;
                mainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The optional OnPreDrawListener may replace the body first. An ImageView takes a Bitmap or a
     * Drawable and ignores other types. An ITarget gets the body through loadResult, with its
     * exceptions printed. Any other target object gets nothing.
     */
    private void deliverResult(OnPreDrawListener onPreDrawListener, BaseTarget target, Object retBody, int requestTag) {
        if(target == null){
            return;
        }
        if(onPreDrawListener != null){
            retBody = onPreDrawListener.onResultPreDraw(retBody, requestTag);
        }
        Object targetObj = target.getTarget();
        if(targetObj != null){
            if(targetObj instanceof ImageView){
                if(retBody instanceof Bitmap){
                    ((ImageView)targetObj).setImageBitmap((Bitmap)retBody);
                }else if(retBody instanceof Drawable){
                    ((ImageView)targetObj).setImageDrawable((Drawable)retBody);
                }
            }else if(targetObj instanceof ITarget){
                try {
                    ((ITarget) targetObj).loadResult(retBody, requestTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Only result delivery calls recycler. It does so even when the wrapped target object is
        // gone; only a null BaseTarget returns before it.
        target.recycler();
    }

    private void deliverPlaceholder(OnPreDrawListener onPreDrawListener, BaseTarget target, Drawable retBody, int requestTag) {
        if(target == null){
            return;
        }
        if(onPreDrawListener != null){
            retBody = onPreDrawListener.onPlaceHolderPreDraw(retBody, requestTag);
        }
        Object targetObj = target.getTarget();
        if(targetObj != null){
            if(targetObj instanceof ImageView){
                ((ImageView)targetObj).setImageDrawable(retBody);
            }else if(targetObj instanceof ITarget){
                try {
                    ((ITarget) targetObj).loadPlaceholder(retBody, requestTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void deliverError(OnPreDrawListener onPreDrawListener, BaseTarget target, Drawable retBody, int requestTag) {
        if(target == null){
            return;
        }
        if(onPreDrawListener != null){
            retBody = onPreDrawListener.onErrorDrawablePreDraw(retBody, requestTag);
        }
        Object targetObj = target.getTarget();
        if(targetObj != null){
            // A null drawable passed to setImageDrawable clears the ImageView.
            if(targetObj instanceof ImageView){
                ((ImageView)targetObj).setImageDrawable(retBody);
            }else if(targetObj instanceof ITarget){
                try {
                    ((ITarget) targetObj).loadError(retBody, requestTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Message codes for mainHandler. They are private to this class, so only sendToMainHandler and
     * setPlaceholder produce them.
     */
    private static class MessageHandler {
        public static final int MSG_SUCCESS = 10;
        public static final int MSG_FAILED = 11;
        public static final int MSG_PLACEHOLDER = 12;
    }

    /**
     * Bound to the main Looper, so handleMessage runs on the UI thread. Messages whose obj is not
     * a Response are ignored.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Response) {

                Response res = (Response) msg.obj;
                switch (msg.what) {
                    case MessageHandler.MSG_SUCCESS:
                        deliverResult(res.getOnPreDrawListener(),res.getTarget(),res.getRetBody(), res.getRequestTag());
                        break;
                    case MessageHandler.MSG_FAILED:
                        if (res.getRetBody() != null && res.getRetBody() instanceof Drawable) {
                            deliverError(res.getOnPreDrawListener(),res.getTarget(),(Drawable) res.getRetBody(), res.getRequestTag());
                        } else {
                            deliverError(res.getOnPreDrawListener(),res.getTarget(),null, res.getRequestTag());
                            Logger.w(LoadEngine.class.getSimpleName(), "res.getRetBody is null or not Drawable in MSG_FAILED");
                        }
                        break;
                    case MessageHandler.MSG_PLACEHOLDER:
                        if (res.getRetBody() != null && res.getRetBody() instanceof Drawable) {
                            deliverPlaceholder(res.getOnPreDrawListener(),res.getTarget(),(Drawable) res.getRetBody(), res.getRequestTag());
                        }else {
                            deliverPlaceholder(res.getOnPreDrawListener(),res.getTarget(),null, res.getRequestTag());
                            Logger.w(LoadEngine.class.getSimpleName(), "res.getRetBody is null or not Drawable in MSG_PLACEHOLDER");
                        }
                        break;
                    default:
                        break;
                }

                // Runs after every code, including unknown ones, so each posted Response gets
                // unInit once it has been handled.
                res.unInit();
            }
        }
    };
}
