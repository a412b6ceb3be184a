package com.qualcomm.qce.allplay.jukebox.webserver;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.qualcomm.qce.allplay.jukebox.R;

/**
 * Bound clients drive the server through messages, and the notification's pending intent stops it;
 * WebServer reports back through the listener callbacks below.
 */
public class StreamingService extends Service implements WebServer.OnWebServerListener {

    /**
     * Action to send to the service to tell it to stop the web server
     */
    public static final String STOP_INTENT = "com.qualcomm.qce.allplay.jukebox.webserver.action.STOP";

    /**
     * Key for the "command" extra field of the intent.
     */
    public static final String EXTRA_COMMAND = "command";

    /**
     * Value of the "command" extra field to start the web server
     */
    public static final int ACTION_START = 1;

    /**
     * Value of the "command" extra field to stop the web server
     */
    public static final int ACTION_STOP = 2;

    /**
     * Log identifier
     */
    private static final String TAG = StreamingService.class.getSimpleName();

    /**
     * Unique identifier for the notification
     */
    private final int NOTIFICATION_ID = 1;

    /**
     * Instance of the web server
     */
    private WebServer mWebServer;

    /**
     * Used for receiving the messages. Each message has a field for sending
     * the messenger used to send the responses back.
     */
    private final Messenger mReceiveMessenger = new Messenger(new IncomingHandler());

    /**
     * Used for sending the responses back to the client.
     */
    private Messenger mSendMessenger = null;

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate");

        super.onCreate();

        // The server object is created once per service instance on port 9998; it is started only
        // by an ACTION_START message, not here.
        mWebServer = new WebServer(this, 9998);
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");

        super.onDestroy();

        // Runs after super.onDestroy(), so the server is stopped even when the service is torn
        // down without a stop request.
        mWebServer.stopServer();
    }

    public IBinder onBind(Intent intent) {
        return mReceiveMessenger.getBinder();
    }

    /**
     * The intent is read without a null check; only the stop action is handled, anything else just
     * keeps the service running.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand(Intent intent int flags, int startId)");

        final String action = intent.getAction();
        if (STOP_INTENT.equals(action)) {
            processStopServer();
        }

        // The service is not recreated after being killed, since the server state would be lost
        // anyway.
        return Service.START_NOT_STICKY;
    }

    /**
     * Besides starting the web server, does a number of other actions that
     * are part of the startup process for the web server and that are
     * common to different code paths.
     */
    public void processStartServer() {
        Log.v(TAG, "processStartServer()");

        // This only asks the server to start; the move to the foreground waits for the
        // onWebServerStart callback.
        mWebServer.startServer(this);
    }

    /**
     * Besides stopping the web server, does a number of other actions that
     * are part of the shut down process for the web server and that are
     * common to different code paths.
     */
    public void processStopServer() {
        Log.v(TAG, "processStopServer()");

        mWebServer.stopServer();
        // The notification is removed before stopSelf(); calling this again when already stopped
        // has no extra effect here.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Moves this service to the foreground.
     *
     * @param ticker Description of the service that will be shown in the
     * notification when the service starts up.
     */
    public void setUpAsForeground(CharSequence ticker) {
        Log.v(TAG, "setUpAsForeground(CharSequence text)");

        // Tapping the notification sends STOP_INTENT back to this service, which onStartCommand
        // turns into a full server stop.
        Intent notificationIntent = new Intent(StreamingService.STOP_INTENT);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(pendingIntent);
        builder.setTicker(ticker);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // A when-time of 0 keeps the notification from showing a start time.
        builder.setWhen(0);
        // Devices before Honeycomb get the grey status-bar icon.
        int icon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ?
            R.drawable.icon_status_bar : R.drawable.icon_status_bar_grey;
        builder.setSmallIcon(icon);
        builder.setContentTitle(getText(R.string.streaming_service_title));
        builder.setContentText(getText(R.string.http_service_description));

        Notification notification = builder.build();
        startForeground(NOTIFICATION_ID, notification);
    }

    public void onWebServerStart() {
        Log.v(TAG, "onWebServerStart()");

        // move to the foreground
        setUpAsForeground(getText(R.string.http_service_start));

        try {
            if (mSendMessenger != null) {
                // Reply code 1 reports that the server started, with this service's hash code as
                // arg1; a failed send only loses the notification to the client.
                mSendMessenger.send(Message.obtain(null, 1, hashCode(), 0));
            }
        } catch (RemoteException e) {
            // ignore
        }
    }

    public void onWebServerStop() {
        Log.v(TAG, "onWebServerStop()");

        // The service is stopped first and the client is told afterwards.
        processStopServer();

        if (mSendMessenger != null) {
            // The reply is sent from a separate thread; hashCode() there belongs to the anonymous
            // Thread, not the service, unlike the start reply.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Reply code 2 reports that the server stopped.
                        mSendMessenger.send(Message.obtain(null, 2, hashCode(), 0));
                    } catch (RemoteException e) {
                        // ignore
                    }
                }
            }.start();
        }
    }

    public void onWebServerError(int errorCode, int errorDetails) {
        Log.v(TAG, "onWebServerError()");

        switch (errorCode) {
            // Only error code 1 is handled; the service leaves the foreground and stops, but the
            // server itself is not asked to stop here.
            case 1:
                Toast.makeText(this, R.string.streaming_service_error, Toast.LENGTH_SHORT).show();
                stopForeground(true);
                stopSelf();
                break;

            default:
                break;
        }
    }

    /**
     * Runs on the thread that created the service; each message replaces the reply target with its
     * replyTo, so only the latest sender gets replies.
     */
    class IncomingHandler extends Handler {

        public void handleMessage(Message msg) {
            Log.v(TAG, "handleMessage()");

            // A message without replyTo clears the reply target, silencing later start and stop
            // replies.
            mSendMessenger = msg.replyTo;

            switch (msg.what) {
                case ACTION_START:
                    if (mWebServer != null) {
                        processStartServer();
                    }
                    break;
                case ACTION_STOP:
                    if (mWebServer != null) {
                        processStopServer();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
