/*
 * Base for a video player screen: it forwards controller-overlay callbacks, handles media and
 * volume keys, saves the playback position, and leaves many hooks empty for subclasses. It also
 * runs a local HTTP proxy. getLocalURL rewrites the remote URI to point at mLocalHost:mLocalPort
 * and posts the result to mHandler. startProxy then accepts connections on mLocalServer and starts
 * a ProxyThread for each one. Each ProxyThread relays one request to mServerAddress, serves bytes
 * already in the shared cache file, and writes newly streamed bytes into that file under mLock,
 * renaming the temp file to mLocalFile once its length reaches mTotalSize.
 */
package com.dw.babytime.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;

public class BaseVideoPlayer implements ControllerOverlay.Listener {
    protected static final String TAG = "VideoPlayer";
    /**
     * Message codes handled through mHandler. DOWNLOAD_PROGRESS_SIGNAL is posted by ProxyThread
     * after each cached chunk, with the next write offset as msg.obj.
     */
    protected static final int DOWNLOAD_PROGRESS_SIGNAL = 0x01;
    /**记录视频位置的KEY**/
    protected static final String KEY_VIDEO_POSITION = "video-position";
    /**
     * Bundle key for mResumeableTime; onSaveInstanceState writes it next to KEY_VIDEO_POSITION.
     * The timeout below is 3 * 60 * 1000 = 180000 ms.
     */
    protected static final String KEY_RESUMEABLE_TIME = "resumeable-timeout";
    protected static final long RESUMEABLE_TIMEOUT = 3 * 60 * 1000; // 3mins
    /**
     * Starts at Long.MAX_VALUE and is saved as is by onSaveInstanceState.
     */
    protected long mResumeableTime = Long.MAX_VALUE;
    protected long mVideoPosition = 0;
    protected static final int CONNECTION_TIMEOUT = 20 * 1000;
    protected static final int READ_TIMEOUT = 30 * 1000;
    protected static final int GET_LENGTH_TRY_COUNT = 0x03;//(3)
    /**
     * getLocalURL posts GET_LOCAL_URL_DONE with the rewritten URL string (possibly empty) as
     * msg.obj.
     */
    protected static final int GET_LOCAL_URL_DONE = 0x04;
    /**
     * sendGetBufferPercentageMsg posts this code after a 500 ms delay.
     */
    protected static final int GET_BUFFER_PERCENTAGE = 0x05;  //缓冲时间，记录缓冲进度，显示缓存区域用

    protected boolean mHasPaused = false;
    protected boolean mPaused = false;
    protected boolean mDragging;
    /**
     * Volatile because the accept loop and every ProxyThread read it on their own threads. Once it
     * is true, startProxy ends after its next accept returns, and relay loops stop before their
     * next upstream read.
     */
    protected volatile boolean mExit = false;
    protected boolean mError = false;
    protected boolean mShowing;

    protected Context mContext;
    protected Uri mUri;
    protected String mLocalFile;
    protected ControllerOverlay mController;
    protected int mTotalSize;
    protected int mLocalPort;
    protected String mLocalHost;
    protected String mRemoteHost;
    /**
     * -1 means the URI had no explicit port. getLocalURL then connects to port 80 but keeps -1
     * here, and that value is what HttpParser receives.
     */
    protected int mRemotePort = -1;
    /**
     * Set by getLocalURL; every ProxyThread opens its upstream connection to this address.
     */
    protected SocketAddress mServerAddress;
    protected ServerSocket mLocalServer = null;
    protected AudioBecomingNoisyReceiver mAudioBecomingNoisyReceiver;

    protected boolean pauseManual = false;
    protected boolean mDataChanged = false;         // 判断进度条移动时，数据是否已接收
    protected boolean mSeekComplate = true;         // 判断进度条移动是否完成
    protected boolean mSaveWhilePlaying;
    /**
     * When true, a relay thread stops once it has passed exactly the byte range the server's
     * response announced.
     */
    protected boolean mManualCloseSocket = false;

    protected static final String SERVICECMD = "com.android.music.musicservicecommand";
    protected static final String CMDNAME = "command";
    protected static final String CMDPAUSE = "pause";
    /**
     * Shared by all proxy threads to throttle sendLogToServer to roughly one call per 10 seconds.
     */
    private long mLastLogTime;

    private void logError(String msg) {
    }

    /**
     * onKeyUp consumes these key codes.
     */
    protected static boolean isMediaKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
    }

    protected boolean isVolume(int keyCode) {
        return KeyEvent.KEYCODE_VOLUME_DOWN == keyCode
                || KeyEvent.KEYCODE_VOLUME_UP == keyCode;
    }

    /**
     * Inner class so it can use the outer mContext. unregister must follow a register, because
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    public class AudioBecomingNoisyReceiver extends BroadcastReceiver {
        protected AudioBecomingNoisyReceiver() {
        }
        public void register() {
            mContext.registerReceiver(this, new IntentFilter(
                    AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }

        public void unregister() {
            mContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires when audio output is about to become noisy, for example when headphones are
            // unplugged; subclasses react in onNoisyReceive.
            onNoisyReceive();
        }
    }

    protected void onNoisyReceive() {}

    protected TextView mEditTv;
    @Override
    public boolean isPointerInEdit(int x, int y) {
        if(mEditTv == null || mEditTv.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] result = new int[2];
        mEditTv.getLocationOnScreen(result);
        int x1 = result[0];
        int y1 = result[1];
        int width1 = mEditTv.getMeasuredWidth();
        int height1 = mEditTv.getMeasuredHeight();
        Rect rect = new Rect(x1, y1, x1 + width1, y1 + height1);
        return rect.contains(x, y);
    }

    public void onDestroy() {}

    public void onCompletion() {
    }

    @Override
    public void onReplay() {
    }

    public void setVideoUri(String uri, String url) {}
    /**
     * 设置视频显示的url，和显示的宽和高
     */
    public void setVideoUri(String uri, String url, int width, int height) {}

    /**
     * Like the helpers below, this acts only when the controller is a VideoControllerOverlay; with
     * any other overlay type the call does nothing.
     */
    public void allowDelete(boolean delete) {
        if(mController == null) {
            return;
        }
        if(mController instanceof VideoControllerOverlay) {
            VideoControllerOverlay controller = (VideoControllerOverlay)mController;
            controller.allowDelete(delete);
        }
    }

    public void setMoreBtnVisible(boolean value) {
        if(mController == null) {
            return;
        }
        if(mController instanceof VideoControllerOverlay) {
            VideoControllerOverlay controller = (VideoControllerOverlay)mController;
            controller.setMoreBtnVisible(value);
        }
    }

    /**
     * Returns false both when there is no controller and when the controller is not a
     * VideoControllerOverlay.
     */
    public boolean isTimeBarvisible(){
        if(mController == null){
            return false;
        }
        if(mController instanceof VideoControllerOverlay) {
            VideoControllerOverlay controller = (VideoControllerOverlay)mController;
            return controller.isTimeBarVisible();
        }
        return false;
    }

    public void startTimeBarAnimation(VideoActionBar actionBar) {
        if(mController == null)
            return;
        if(mController instanceof VideoControllerOverlay) {
            VideoControllerOverlay controller = (VideoControllerOverlay)mController;
            controller.startHideTimeBarAnimation(actionBar);
        }
    }

    public void hideByConfigChanged() {
        if(mController == null) {
            return;
        }
        if(mController instanceof VideoControllerOverlay) {
            VideoControllerOverlay controller = (VideoControllerOverlay)mController;
            controller.hideOnTouch();
        }
    }

    public void hideController() {
        if (mController != null && mController.getView() != null
                && mController.getView().getVisibility() == View.VISIBLE) {
            // GONE rather than INVISIBLE, so the hidden controller also takes no layout space; the
            // visibility check avoids redundant updates.
            mController.getView().setVisibility(View.GONE);
        }
    }

    public void showController() {
        if (mController != null && mController.getView() != null
                && mController.getView().getVisibility() != View.VISIBLE) {
            mController.getView().setVisibility(View.VISIBLE);
        }
    }

    public void showTimeBar() {
        mController.showTimeBar();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Media keys are reported as handled on key-up so they are not passed further. onKeyDown
     * returns false for every key.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isMediaKey(keyCode)) {
            return true;
        }
        return false;
    }

    /**
     * Moves the music stream one step up or down, then reports the new level to the controller as
     * a percentage. Each AudioManager call is guarded on its own, so one failure still leaves
     * usable defaults.
     */
    protected void adjustVolume(boolean isUp) {
        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        int direction = isUp ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
        try {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    direction, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int max = 0;
        try {
            max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or zero maximum falls back to 100, which keeps the division below from
        // dividing by zero.
        if (max <= 0) {
            max = 100;
        }
        int cur = 0;
        try {
            cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Integer division truncates: cur 7 with max 15 gives 700 / 15 = 46. Math.min caps the
        // result at 100.
        int percentage = cur * 100 / max;
        mController.onVolume(Math.min(percentage, 100));
    }

    public void onPause() {
    }

    public void onResume() {}

    public int getTimeBarHeight() {
        if(mController != null) {
            return ((VideoControllerOverlay) mController).getTimeBarHeight();
        }
        return 0;
    }

    /**
     * Both values go into the bundle, so a restored instance can read the position and its resume
     * deadline.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(KEY_VIDEO_POSITION, mVideoPosition);
        outState.putLong(KEY_RESUMEABLE_TIME, mResumeableTime);
    }

    public void seekManual(int value) {
    }

    public void autoRotation(boolean autoRotation) {
        if(mController != null) {
            mController.autoRotation(autoRotation);
        }
    }

    public void setVideoPlayErrorListener(OnVideoPlayErrorListener listener){
        this.mVideoPlayErrorListener = listener;
    }

    /**
     * 记录视频播放错误码信息，向外部提供接口
     */
    protected OnVideoPlayErrorListener mVideoPlayErrorListener;

    /**
     * 视频错误回调接口，when the video error happend
     */
    public interface OnVideoPlayErrorListener {

        void onVideoPlayError(int what, int status);
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public void onSeekEnd(int time) {
    }

    @Override
    public void onSeekMove(int time) {
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onLollipopSeekEnd(long time) {
    }

    @Override
    public void onLollipopSeekMove(long time) {
    }

    protected boolean isLocalFile() {
        // Only the "file" scheme counts; a null URI, "content" or "http" all give false.
        if (mUri != null) {
            final String scheme = mUri.getScheme();
            return "file".equals(scheme);
        }
        return false;
    }

    /**
     * 发送一个信息去Handler获取缓存的百分比
     */
    protected void sendGetBufferPercentageMsg() {
        // Nothing is sent if mHandler is null. Each call queues a separate delayed message;
        // earlier ones are not replaced.
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(GET_BUFFER_PERCENTAGE);
            mHandler.sendMessageDelayed(msg, 500);
        }
    }

    protected String getSavedTmpFile(String fileName) {
        // "a.mp4" becomes "a.mp4.vp-tmp"; the proxy renames the completed file back to the name
        // without the suffix.
        return fileName + ".vp-tmp";
    }

    protected void getLocalURL() {
        // Runs on a new thread because the InetSocketAddress(String, int) constructor resolves the
        // host name, which may need the network.
        new Thread() {
            @Override
            public void run() {
                String path = mUri.toString();
                // Any parse error is swallowed, so the empty string is what gets posted in that
                // case.
                String localUrl = "";
                try {
                    URI uri = URI.create(path);
                    mRemoteHost = uri.getHost();
                    if(uri.getPort() != -1) {
                        mServerAddress = new InetSocketAddress(mRemoteHost, uri.getPort());
                        mRemotePort = uri.getPort();
                        // String.replace swaps every occurrence of the "host:port" text. For
                        // example, host:8080 in the path becomes mLocalHost:mLocalPort.
                        localUrl = path.replace(mRemoteHost + ":" + uri.getPort(),
                                mLocalHost + ":" + mLocalPort);
                    } else {
                        // Without an explicit port, the bare host name is replaced by local host
                        // and port, and the upstream connection uses port 80.
                        mServerAddress = new InetSocketAddress(mRemoteHost, 80);
                        mRemotePort = -1;
                        localUrl = path.replace(mRemoteHost,
                                mLocalHost + ":" + mLocalPort);
                    }
                } catch (Exception e) {}
                // The result reaches handleVideoMessage on mHandler's thread, not on this worker
                // thread.
                if(mHandler != null) {
                    Message msg = mHandler.obtainMessage(GET_LOCAL_URL_DONE);
                    msg.obj = localUrl;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }
    /**
     * 设置本地路径
     */
    public void setLocalFile(String fileName){}
    /**
     * 设置本地路径
     */
    public void setLocalFile(String localFile, int size, int version){}

    protected void handleVideoMessage(Message message){
   	 
    }
    protected void sendLogToServer(Exception ex){}

    protected void hitAliyunNormalPlay(int position){}

   public long getCurPos(){
   	    return 0;
   }
   
   /****************************** server ********************************/
   protected int mLastBufferPercentage;
   
   /**
    * Calls setVideoProgress each time it is run; subclasses decide when to post it.
    */
   protected final Runnable mProgressChecker = new Runnable() {
       @Override
       public void run() {
           setVideoProgress();
       }
   };
   
   protected void setVideoProgress(){
   }
   
   /**
    * Built without a Looper argument, so it binds to the looper of the thread that constructs the
    * player, and handleVideoMessage runs there.
    */
   protected Handler mHandler = new Handler(){
       @Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
           handleVideoMessage(msg);
       }
   };
   
  /*
   * VideoPlayerProxy
   */

  protected RandomAccessFile mSavedFile = null;
  /**
   * Guards mSavedFile, which startProxy and all ProxyThreads share. Every read, write, close and
   * rename of the cache file happens inside this lock.
   */
  protected final Object mLock = new Object();

  /**
   * Serves one accepted local connection. It reads the player's request, forwards it upstream, and
   * streams the reply back while copying body bytes into the cache file.
   */
  class ProxyThread extends Thread {
      private Socket clientSocket = null;
      private Socket serverSocket = null;
      private int index;

      public ProxyThread(Socket soc, String name, int num) {
          clientSocket = soc;
          index = num;
          setName(name);
      }

      @Override
      protected void finalize() throws Throwable {
          try {
              closeSockets();
          } finally {
              super.finalize();
          }
      }

      /**
       * Fields are set to null after closing, so a later call skips sockets that are already
       * closed.
       */
      public void closeSockets() {
          try {
              if (clientSocket != null) {
                  clientSocket.close();
                  clientSocket = null;
              }
              if (serverSocket != null) {
                  serverSocket.close();
                  serverSocket = null;
              }
          } catch (IOException e) {
              e.printStackTrace();
          }
      }

      @Override
      public void run() {
          ProxyConfig.ProxyRequest request = null;
          ProxyConfig.ProxyResponse response = null;
          HttpGetProxyUtils client = null;
          HttpParser parser = null;
          int count = 0;
          // bytes passed through after the response header was handled
          int received = 0;
          // Byte range taken from the parsed response; both stay -1 until a response header has
          // been handled.
          long start = -1;
          long end = -1;
          byte[] clientBuffer = new byte[1024];
          // Requests are read in 1 KB pieces, and upstream data in 50 KB pieces.
          byte[] serverBuffer = new byte[50 * 1024];
          boolean headerParsed = false;
          try {
              parser = new HttpParser(mRemoteHost, mRemotePort, mLocalHost,
                      mLocalPort);
              while (true) {
                  // Keeps reading until getRequestBody returns a body. If the client closes first,
                  // request stays null and the thread ends just below.
                  if ((count = clientSocket.getInputStream().read(clientBuffer)) == -1) {
                      break;
                  }
                  byte[] body = parser.getRequestBody(clientBuffer, count);
                  if (body != null) {
                      request = parser.getProxyRequest(body);
                      break;
                  }
              }
              client = new HttpGetProxyUtils(clientSocket, mServerAddress);

              if (request == null) {
                  closeSockets();
                  return;
              }
              try {
                  // A failure here is only logged, not rethrown. serverSocket then stays null and
                  // the relay loop is skipped.
                  serverSocket = client.sentToServerNoCatch(request.body);
              } catch (Exception e){
                  if(!mExit) {
                      // Nothing is logged while exiting, and at most one report goes out per 10
                      // seconds across threads.
                      if(SystemClock.elapsedRealtime() - mLastLogTime > 10000) {
                          mLastLogTime = SystemClock.elapsedRealtime();
                          sendLogToServer(e);
                      }
                  }
              }
              while (!mExit && serverSocket != null) {
                  // Example: with start 0 and end 999, the loop stops once received reaches 1000,
                  // which is exactly the announced range.
                  if (mManualCloseSocket && start != -1 && end != 0
                          && end - start == received - 1) {
                      break;
                  }
                  if ((count = serverSocket.getInputStream().read(serverBuffer)) == -1) {
                      break;
                  } else {
                      // After the header is done, each chunk is forwarded and counted, then falls
                      // through to be cached at response.startPosition.
                      if (headerParsed) {
                          if (!client.sendToMP(serverBuffer, count)) {
                              break;
                          }
                          received += count;
                      } else {
                          try {
                              // Before a header is handled, a cache file that has reached full
                              // size is closed and promoted to mLocalFile.
                              synchronized (mLock) {
                                  if (mSavedFile != null
                                          && mSavedFile.length() == mTotalSize) {
                                      mSavedFile.close();
                                      mSavedFile = null;
                                      new File(getSavedTmpFile(mLocalFile))
                                              .renameTo(new File(mLocalFile));
                                  }
                              }
                          } catch (IOException e) {
                              e.printStackTrace();
                          }
                          response = parser.getProxyResponse(serverBuffer,
                                  count);
                          // A null response means the header is not complete yet, so reading
                          // continues.
                          if (response == null) {
                              continue;
                          }
                          if (!client.sendToMP(response.body)) {
                              break;
                          }
                          int tmp;
                          synchronized (mLock) {
                              // A positive tmp moves the upstream request forward by tmp bytes.
                              // With rangePosition 1000 and tmp 5000, the new request asks from
                              // 6000.
                              tmp = client.sendPrebufferToMP(mSavedFile,
                                      request.rangePosition);
                          }
                          if (tmp > 0) {
                              String newBody = parser
                                      .modifyRequestRange(request.body,
                                              (int) (tmp + request.rangePosition));
                              Log.i(TAG, Thread.currentThread().getName() + ": " + newBody);
                              // The old upstream connection is closed before the rewritten request
                              // opens a new one.
                              if (serverSocket != null) {
                                  try {
                                      serverSocket.close();
                                  } catch (IOException e) {
                                  }
                              }
                              try{
                                  serverSocket = client.sentToServerNoCatch(newBody);
                              } catch (Exception e){
                                  if(!mExit) {
                                      if(SystemClock.elapsedRealtime() - mLastLogTime > 10000) {
                                          mLastLogTime = SystemClock.elapsedRealtime();
                                          sendLogToServer(e);
                                      }
                                  }
                                  // Unlike the first send, this failure is rethrown and ends the
                                  // thread through the outer catch.
                                  throw e;
                              }
                              synchronized (mLock) {
                                  // Reads the new connection's header under the lock, because it
                                  // is given the shared cache file. headerParsed is then set, so
                                  // later chunks are relayed directly.
                                  response = client.removeResponseHeader(
                                          serverSocket, parser, mSavedFile);
                              }
                              if(response != null) {
                                  start = response.startPosition;
                                  end = response.endPosition;
                              }
                              headerParsed = true;
                              continue;
                          }
                          headerParsed = true;
                          // When no prebuffered bytes were served, body bytes that arrived with
                          // the header are forwarded, cached at startPosition, and the offset is
                          // advanced past them.
                          if (response.other != null) {
                              if (!client.sendToMP(response.other)) {
                                  break;
                              }
                              try {
                                  synchronized (mLock) {
                                      client.writeToFile(mSavedFile,
                                              response.startPosition,
                                              response.other,
                                              response.other.length);
                                  }
                              } catch (Exception e) {
                                  e.printStackTrace();
                                  Log.e(TAG, Thread.currentThread().getName()
                                          + ": " + e.toString());
                                  logError(e.toString());
                              }
                              response.startPosition += response.other.length;
                              Message msg = mHandler.obtainMessage(DOWNLOAD_PROGRESS_SIGNAL);
                              msg.obj = response.startPosition;
                              mHandler.sendMessage(msg);
                          }
                          if (response != null) {
                              start = response.startPosition;
                              end = response.endPosition;
                          }
                          continue;
                      }
                      // Guards chunks read before any response exists; such data is neither cached
                      // nor advances the offset.
                      if (response == null) {
                          continue;
                      }
                      try {
                          // Cache write failures are only logged. The chunk has already gone to
                          // the player, so playback continues without the cache.
                          synchronized (mLock) {
                              client.writeToFile(mSavedFile,
                                      response.startPosition, serverBuffer,
                                      count);
                          }
                      } catch (Exception e) {
                          e.printStackTrace();
                          Log.e(TAG, Thread.currentThread().getName() + ": "
                                  + e.toString());
                      }
                      // Example: startPosition 6000 plus a 51200-byte chunk gives 57200, which is
                      // posted as progress.
                      response.startPosition += count;
                      Message msg = mHandler.obtainMessage(DOWNLOAD_PROGRESS_SIGNAL);
                      msg.obj = response.startPosition;
                      mHandler.sendMessage(msg);
                  }
              }
              closeSockets();
          } catch (Exception e) {
              e.printStackTrace();
              Log.e(TAG, Thread.currentThread().getName() + ": " + e.toString());
              logError(e.toString());
          } finally {
              // Runs even after an error, so a cache file that reached mTotalSize is still
              // promoted.
              try {
                  synchronized (mLock) {
                      if (mSavedFile != null
                              && mSavedFile.length() == mTotalSize) {
                          mSavedFile.close();
                          mSavedFile = null;
                          new File(getSavedTmpFile(mLocalFile))
                                  .renameTo(new File(mLocalFile));
                      }
                  }
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }
  }

  /**
   * Blocks the calling thread until mExit is set. mLocalServer must already be bound, and
   * mLocalFile and mTotalSize set.
   */
  protected void startProxy() {
      String tmpFile = getSavedTmpFile(mLocalFile);
      File f = new File(tmpFile);
      if (f.exists()) {
          try {
              // An existing temp file is reopened in "rw" mode without truncation, so bytes cached
              // by an earlier session stay available.
              mSavedFile = new RandomAccessFile(f, "rw");
          } catch (FileNotFoundException e1) {
              e1.printStackTrace();
          }
      } else {
          try {
              // The cache folder may not be there yet (nothing else has been cached in it).
              f.getParentFile().mkdirs();
              // A new empty temp file is created before being opened for random access.
              f.createNewFile();
              mSavedFile = new RandomAccessFile(f, "rw");
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
      int i = 0;
      while (!mExit) {
          try {
              // accept blocks; mExit is checked only after it returns, so a connection accepted
              // after exit is closed and the loop ends.
              Socket soc = mLocalServer.accept();
              if (!mExit) {
                  // i++ runs after the name is built, so the first thread is "proxy 0" with index
                  // 0.
                  new ProxyThread(soc, "proxy " + i, i++).start();
                  continue;
              }
              if (soc != null) {
                  soc.close();
              }
              break;
          } catch (IOException e) {
              e.printStackTrace();
              Log.e(TAG, e.toString());
              logError(e.toString());
          }
      }
      // Once the loop ends, the shared file is closed under the lock so no ProxyThread still holds
      // it. The temp file is renamed only if its length equals mTotalSize.
      synchronized (mLock) {
          if (mSavedFile != null) {
              try {
                  mSavedFile.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
              mSavedFile = null;
          }
          f = new File(tmpFile);
          if (f.exists() && f.length() == mTotalSize) {
              f.renameTo(new File(mLocalFile));
          }
      }
  }
}
