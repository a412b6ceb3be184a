/*
 * Starts and stops the StreamingService, keeps a two-way Messenger channel with it, and converts
 * between HTTP stream URLs and MediaStore content URIs. A lazily created singleton starts its own
 * looper thread, and the handler on that thread receives messages sent back to the manager.
 * setContext must be called before startServer, which starts the service and then binds to it.
 * Once connected, the manager sends message 1 carrying its reply messenger. Incoming what 1 sets
 * the static started flag; what 2 clears it and runs stopServer. buildStreamUrl and
 * httpUriToLocalUri are static and share the "id" and "type" query parameters.
 */
package com.qualcomm.qce.allplay.jukebox.manager;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.webserver.StreamingService;

public class WebServerManager {

  /**
   * Codes understood by IncomingHandler; the same numbers go to the service as literals, 1 from
   * onServiceConnected and 2 from stopServer.
   */
  public final static int WEBSERVER_STARTED = 1;
  public final static int WEBSERVER_STOPPED = 2;

  private static final String TAG = "WebServerManager";

  /**
   * Held singleton; resetInstance clears it so the next getInstance builds a fresh manager with a
   * new looper thread and no Context.
   */
  private static WebServerManager instance = null;
  private static Object synchObject = new Object();

  private Context mContext;

  private Messenger mReceiveMessenger;
  private Messenger mSendMessenger;
  /**
   * Public and static, so every holder sees one shared value; it is written both from the handler
   * thread and from whatever thread calls stopServer.
   */
  public static boolean mIsServerStarted = false;

  /**
   * mReceiveMessenger is assigned on the new thread, not here, so it can still be null just after
   * construction returns.
   */
  private WebServerManager() {
    Log.v(TAG, "WebServerManager()... Always do setContext next!");
    mReceiveMessenger = null;
    mSendMessenger = null;
    new Thread() {
      @Override
      public void run() {
        // prepare must run before the Handler is created, because creating a Handler on a thread
        // with no Looper throws; loop() then keeps this thread serving messages.
        Looper.prepare();
        mReceiveMessenger = new Messenger(new IncomingHandler());
        Looper.loop();
      };
    }.start();
  }

  /**
   * Replaces the singleton; the previous instance's looper thread is not stopped here, and
   * setContext must be called again on the new one.
   */
  public static WebServerManager resetInstance() {
    Log.v(TAG, "resetInstance()");
    instance = null;
    return getInstance();
  }

  /**
   * Creates the instance on first use; the second null check inside the lock stops two racing
   * callers from each building one.
   */
  public static WebServerManager getInstance() {
    Log.v(TAG, "getInstance()");
    if (instance == null) {
      synchronized (synchObject) {
        if (instance == null) {
          instance = new WebServerManager();
        }
      }
    }

    return instance;
  }

  public void setContext(Context context) {
    Log.v(TAG, "setContext(Context context)");
    this.mContext = context;
  }

  /**
   * Runs on the looper thread started by the constructor, so flag changes and the stopServer call
   * here happen off the caller's thread.
   */
  class IncomingHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      Log.v(TAG, "handleMessage()");
      switch (msg.what) {
        case WEBSERVER_STARTED:
          mIsServerStarted = true;
          break;

        case WEBSERVER_STOPPED:
          mIsServerStarted = false;
          try {
            // Besides unbinding and stopping the service, this sends what 2 back to the service if
            // the send messenger is still set.
            WebServerManager.this.stopServer();
          } catch (ContentProviderException e) {
            Log.e(TAG, "[IncomingHandler::handleMessage] WebServer Stopped : " + e);
          }
          break;

        default:
          super.handleMessage(msg);
      }
    }
  }

  /**
   * On connect, wraps the binder in mSendMessenger and sends what 1 with replyTo set, so the
   * service has a messenger to answer through; a failed send is ignored.
   */
  private final ServiceConnection mConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      Log.v(TAG, "[ServiceConnection::onServiceConnected]");
      
      mSendMessenger = new Messenger(service);

      try{
        // tell the service a client is connected
        Message msg = Message.obtain(null, 1);
        msg.replyTo = mReceiveMessenger;
        mSendMessenger.send(msg);
      } catch (RemoteException e) {}
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      Log.v(TAG, "[ServiceConnection::onServiceDisconnected]");
      // With no send messenger, stopServer skips its stop message and only unbinds and stops the
      // service.
      mSendMessenger = null;
    }
  };

  /**
   * Requires setContext first and throws ContentProviderException when the context is null; a
   * SecurityException is only logged, which leaves the manager unbound.
   */
  public void bindService() throws ContentProviderException {
    if (this.mContext == null) {
      throw new ContentProviderException("startServer() Context should never be null!");
    }

    try {
      mContext.bindService(new Intent(this.mContext, StreamingService.class), mConnection,
              Context.BIND_AUTO_CREATE);
    } catch (SecurityException e) {
      Log.e(TAG, "[WebServerManager::bindService] " + e);
    }
  }

  public void unbindService() {
    try {
      // Android throws IllegalArgumentException when the connection is not registered, for example
      // when unbinding twice; it is logged and ignored.
      mContext.unbindService(mConnection);
    } catch (IllegalArgumentException e) {
      Log.e(TAG, "[WebServerManager::unbindService] " + e);
    }
  }

  /**
   * start the webserver and bind to it
   * 
   * @throws ContentProviderException
   */
  public void startServer() throws ContentProviderException {
    Log.v(TAG, "startServer()");
    mContext.startService(new Intent(this.mContext, StreamingService.class));
    bindService();
  }

  /**
   * unbind from the webserver and stop it
   * 
   * @throws ContentProviderException
   */
  public void stopServer() throws ContentProviderException {
    Log.v(TAG, "stopServer()");
    if (mSendMessenger!=null) {
      try {
        // ask the service to stop
        Message msg = Message.obtain(null, 2);
        msg.replyTo = mReceiveMessenger;
        mSendMessenger.send(msg);
      } catch (RemoteException e) {}
    }
    unbindService();
    mContext.stopService(new Intent(this.mContext, StreamingService.class));
    mIsServerStarted = false;
  }

  /**
   * id is the id of the resource being loaded (eg Audio audio._ID) type is the type of
   * resource
   */
  public static Uri buildStreamUrl(String type, long id, String stringUri) {
    Uri.Builder uriBuilder = new Uri.Builder();

    uriBuilder.scheme("http");
    uriBuilder.encodedAuthority(stringUri);

    uriBuilder.appendQueryParameter("id", Long.toString(id));
    uriBuilder.appendQueryParameter("type", type);

    return uriBuilder.build();
  }

  /**
   * Convert an allPlay URI into a local Android URI.
   * 
   * @param uriHttp
   *          A HTTP URI generated by WebServerManager.buildStreamUrl()
   * @return Either the converted URI or null in the event of an error
   */
  public static Uri httpUriToLocalUri(Uri uriHttp) {
    Log.v(TAG, "httpUriToLocalUri(Uri uriHttp)");
    Uri uri = null;

    String id = uriHttp.getQueryParameter("id");
    if (id != null) {
      String type = uriHttp.getQueryParameter("type");
      if (type.equals("audio")) {
        uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                Long.parseLong(uriHttp.getQueryParameter("id")));
      } else if (type.equals("albumart")) {
        uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                Long.parseLong(uriHttp.getQueryParameter("id")));
      }
    }

    return uri;
  }

}
