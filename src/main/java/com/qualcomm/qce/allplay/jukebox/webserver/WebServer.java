/*
 * Serves media from the device's content providers over HTTP on a local port. It holds a Wi-Fi
 * lock and a partial wake lock while it runs, and an idle timer shuts it down after 20 minutes
 * with no open connection. A ServerThread owns the listening socket and hands each accepted
 * connection to a pooled HandleRequestThread. That worker runs the HttpService loop, which sends
 * every request to HttpFileHandler, and HttpFileHandler maps the request URI to a content URI and
 * answers with a full or byte-range response. Workers report back through Handler messages, which
 * ServerThread forwards to EventHandler to re-arm the timer or call the listener; the shared
 * connection count decides whether the idle stop may fire.
 */
package com.qualcomm.qce.allplay.jukebox.webserver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.exception.ContentRangeException;
import com.qualcomm.qce.allplay.jukebox.manager.ImageDownloader;
import com.qualcomm.qce.allplay.jukebox.manager.WebServerManager;
import com.qualcomm.qce.allplay.jukebox.utils.MimeType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.util.EntityUtils;

public class WebServer {

    private static final String TAG = WebServer.class.getSimpleName();

    /**
     * Private message codes, used only between ServerThread, StopServerRunnable and EventHandler
     * as Message.what.
     */
    private static final int WEBSERVER_START = 1;
    private static final int WEBSERVER_STOP = 2;
    private static final int WEBSERVER_ERROR = 3;
    private static final int WEBSERVER_FINISH_REQUEST = 4;

    /**
     * Public error codes carried in arg1 of a WEBSERVER_ERROR message and passed as the first
     * argument of onWebServerError.
     */
    public static final int WEBSERVER_ERROR_INTERNAL = 1;
    public static final int WEBSERVER_ERROR_REQUEST = 2;

    /**
     * Fixed pool size for connection workers; each open keep-alive connection holds one pool
     * thread until it closes, so connections past 32 wait in the pool's queue.
     */
    private static final int MAX_SERVER_TRANSFER_THREADS = 32; //Thread Pool size

    /**
     * Callbacks are delivered by EventHandler, so they run on the Looper thread that constructed
     * this WebServer, not on the server or worker threads.
     */
    public interface OnWebServerListener {
        public void onWebServerStart();
        public void onWebServerStop();
        public void onWebServerError(int error, int info);
    }

    private final int mPort;
    /**
     * Held weakly so the server does not keep the Context alive; once it is cleared, startServer
     * no longer creates a new ServerThread.
     */
    private final WeakReference<Context> mContext;
    private final EventHandler mEventHandler;
    private final WifiManager.WifiLock mWifiLock;
    private final PowerManager.WakeLock mCPULock;
    /**
     * Replaced by a new instance on each restart, because a Java Thread can only be started once.
     */
    private ServerThread mServerThread;
    /**
     * Runs only the idle-stop task; stopServer shuts it down, and startServer creates a new one
     * because a shut-down executor rejects new tasks.
     */
    private ScheduledExecutorService mScheduleExecutor;
    /**
     * The pending idle-stop task; it is cancelled before a new one is scheduled, so at most one
     * stop is pending from this field.
     */
    private ScheduledFuture<?> mLaunchHideFuture;
    private OnWebServerListener mOnWebServerListener;

    /**
     * Builds the objects but starts nothing; both locks are created unheld and are taken only in
     * startServer.
     */
    public WebServer(Context context, int port) {
        Log.v(TAG, "WebServer(final Context context, final int port)");
        mEventHandler = new EventHandler();
        mPort = port;
        mContext = new WeakReference<Context>(context);
        // This first thread is never started; startServer always replaces it, because isRunning is
        // false until run begins.
        mServerThread = new ServerThread(context, mPort, mEventHandler);
        mWifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "AllPlayJukebox_WifiLock");
        mCPULock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AllPlayJukebox_PowerLock");
    }

    /**
     * Can be called from the caller's thread, from the scheduler thread through
     * StopServerRunnable, or from EventHandler on an internal error. onWebServerStop itself is
     * posted by the ServerThread when its loop ends.
     */
    public void stopServer(){
        Log.v(TAG, "stopServer()");
        // The overridden interrupt closes the server socket, which makes the blocked accept throw,
        // and shuts down the worker pool.
        mServerThread.interrupt();

        // Shutting down the scheduler also drops any pending idle-stop task.
        if(mScheduleExecutor != null && !mScheduleExecutor.isShutdown()){
            mScheduleExecutor.shutdownNow();
        }

        // isHeld checks keep a repeated stopServer from releasing a lock that is not held.
        if(mWifiLock.isHeld()){
            mWifiLock.release();
        }
        if(mCPULock.isHeld()){
            mCPULock.release();
        }
    }

    /**
     * Safe to call again while running: the running thread is kept, the locks are taken only if
     * not held, and the idle timer is re-armed.
     */
    public void startServer(final OnWebServerListener onWebServerListener){
        Log.v(TAG, "startServer");
        mOnWebServerListener = onWebServerListener;

        if(!mServerThread.isRunning()){
            Context context = mContext.get();
            // If the Context has already been collected, no thread is started.
            if(context != null){
                mServerThread = new ServerThread(context, mPort, mEventHandler);
                mServerThread.start();
            }

        }
        // A new scheduler is needed after stopServer, since shutdownNow leaves the old one unable
        // to accept tasks.
        if(mScheduleExecutor == null || (mScheduleExecutor != null && mScheduleExecutor.isShutdown())){
            mScheduleExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        if(!mWifiLock.isHeld()){
            mWifiLock.acquire();
        }
        if(!mCPULock.isHeld()){
            mCPULock.acquire();
        }
        // A freshly started thread may not have set mRunning yet, so scheduleStopServer treats it
        // as idle and arms the 20-minute timer.
        scheduleStopServer();
    }

    /**
     * Re-arms the idle stop only when the server is not running or has zero open connections.
     * While connections are open it leaves the existing timer alone; because each finished
     * connection posts WEBSERVER_FINISH_REQUEST, which calls this again, the countdown restarts
     * from the last connection to close.
     */
    private void scheduleStopServer(){
        Log.v(TAG, "scheduleStopServer()");
        try {

            if(!(mServerThread.isRunning() && mServerThread.getConnectionCount() > 0)){
                if(mLaunchHideFuture != null){
                    // cancel(true) also interrupts the old stop task if it is already running.
                    mLaunchHideFuture.cancel(true);
                }
                if(mScheduleExecutor != null && !mScheduleExecutor.isShutdown()){
                    // 20 * 60 = 1200 seconds, that is 20 minutes from the last arming.
                    mLaunchHideFuture = mScheduleExecutor.schedule(new StopServerRunnable(), 20 * 60 , TimeUnit.SECONDS);
                }
            }else{
                Log.i(TAG, "scheduleStopServer() " + mServerThread.getConnectionCount());
            }
        } catch (final RejectedExecutionException e) {
            Log.w(TAG, "scheduleStopServer has been rejected", e);
        }
    }

    /**
     * Runs on the scheduler thread when the idle timer fires and checks the connection count
     * again, because a connection may have opened after the timer was armed.
     */
    private class StopServerRunnable implements Runnable {
        private final String TAG = StopServerRunnable.class.getSimpleName();
        @Override
        public void run() {
            Log.v(TAG, "run()");
            try {
                if (mServerThread.isRunning() && mServerThread.getConnectionCount() == 0) {
                    stopServer();
                    mEventHandler.sendEmptyMessage(WEBSERVER_STOP);
                }
            } catch (final Throwable e) {
                Log.e(TAG,"Error", e);
            }
        }
    }

    /**
     * Created in the WebServer constructor with the default Handler constructor, so it is bound to
     * that thread's Looper; every listener call and every reaction to server events happens on
     * that thread.
     */
    private class EventHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case WEBSERVER_START:
                if(mOnWebServerListener != null){
                    mOnWebServerListener.onWebServerStart();
                }
                break;
            case WEBSERVER_STOP:
                if(mOnWebServerListener != null){
                    mOnWebServerListener.onWebServerStop();
                }
                break;
            case WEBSERVER_ERROR:
                // An internal error (the accept loop or run failed) stops the whole server, while
                // a failed connection only re-arms the idle timer. The listener is told in both
                // cases and for any other arg1 as well.
                switch (msg.arg1) {
                case WEBSERVER_ERROR_INTERNAL:
                    Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    stopServer();
                    break;
                case WEBSERVER_ERROR_REQUEST:
                    Log.w(TAG, "Error Request (" + msg.arg1 + "," + msg.arg2 + ")");
                    scheduleStopServer();
                    break;
                default:
                    break;
                }
                if(mOnWebServerListener != null){
                    mOnWebServerListener.onWebServerError(msg.arg1, msg.arg2);
                }
                break;
            // Posted after every connection ends, so the idle countdown restarts once no
            // connections remain.
            case WEBSERVER_FINISH_REQUEST:
                scheduleStopServer();
                break;
            default:
                Log.e(TAG, "Unknown message type " + msg.what);
                break;
            }
        }
    }

    /**
     * One instance per accepted connection, run on a pool thread. It serves requests on the
     * connection until the connection closes or the thread is interrupted. In every case the
     * finally block closes the connection, decrements the shared count and posts REQUEST_FINISH,
     * so a failed connection sends both REQUEST_ERROR and REQUEST_FINISH.
     */
    private static class HandleRequestThread implements Runnable{

        private static final String TAG = HandleRequestThread.class.getSimpleName();

        public static final int REQUEST_ERROR = 1;
        public static final int REQUEST_FINISH = 2;

        private final HttpService mHttpService;
        private final HttpServerConnection mConnection;
        private final Handler mRequestHandler;
        private final RequestDoneListener mListener;

        public HandleRequestThread(final Handler handler, final HttpService httpService, final HttpServerConnection connection, final RequestDoneListener listener) {
            mRequestHandler = handler;
            mHttpService = httpService;
            mConnection = connection;
            mListener = listener;
        }

        @Override
        public void run() {
            Log.v(TAG, "run()");

            try
            {
                // A single context object is shared by all requests on this connection.
                HttpContext context = new BasicHttpContext(null);
                // Thread.interrupted clears the flag; shutdownNow on the pool sets it, so the loop
                // ends between requests. isOpen turns false once the response interceptors or the
                // reuse strategy close the connection after a response.
                while (!Thread.interrupted() && mConnection.isOpen())
                {
                    mHttpService.handleRequest(mConnection, context);
                }
            }
            catch (final ConnectionClosedException ex)
            {
                Log.e(TAG, "Client closed connection", ex);
                mRequestHandler.sendEmptyMessage(REQUEST_ERROR);
            }
            catch (final IOException ex)
            {
                Log.e(TAG, "I/O error: ", ex);
                mRequestHandler.sendEmptyMessage(REQUEST_ERROR);
            }
            catch (final HttpException ex)
            {
                Log.e(TAG, "Unrecoverable HTTP protocol violation: ", ex);
                mRequestHandler.sendEmptyMessage(REQUEST_ERROR);
            }
            catch (final Throwable e)
            {
                Log.e(TAG, "Unknown Exception: ", e);
                mRequestHandler.sendEmptyMessage(REQUEST_ERROR);
            }
            finally
            {
                // The order matters: the count is decremented before REQUEST_FINISH is posted, so
                // scheduleStopServer already sees the lower count when it runs.
                try
                {
                    mConnection.close();
                    mListener.onRequestDone();
                    mRequestHandler.sendEmptyMessage(REQUEST_FINISH);
                }
                catch (IOException e)
                {
                    // ignore
                }
            }
        }
    }

    /**
     * Registered for the pattern "*", so every request path on the server reaches this handler.
     */
    private static class HttpFileHandler implements HttpRequestHandler {

        private static final String TAG = HttpFileHandler.class.getSimpleName();

        public static final String ACCEPT_RANGE_HEADER = "Accept-Ranges";
        public static final String CONTENT_RANGE_HEADER = "Content-Range";
        public static final String CONTENT_LENGTH_HEADER = "Content-Length";

        public static final String CONTENT_TYPE_HEADER = "Content-Type";
        public static final String RANGE_HEADER = "Range";
        public static final String BYTES_UNIT = "bytes";
        /**
         * Prefix of a Range header value, used both to recognise a byte range and to strip it
         * before parsing.
         */
        public static final String BYTE_RANGE = BYTES_UNIT + "=";

        public static final String METHOD_GET = "GET";
        public static final String METHOD_HEAD = "HEAD";
        public static final String METHOD_POST = "POST";

        /**
         * If the Context has been collected, requests get 404 instead of content.
         */
        private final WeakReference<Context> mContext;

        public HttpFileHandler(final Context context) {
            mContext = new WeakReference<Context>(context);
        }

        @Override
        public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context)
                throws HttpException, IOException {
            Log.v(TAG, "handle(final HttpRequest request, final HttpResponse response, final HttpContext context)");
            Log.v(TAG, "WebServer.handle Request HTTP: " + request.getRequestLine().getUri());

            // Upper-cased with a fixed locale so that "get" or "Head" match; any other method
            // throws, and HttpService turns that into an error response.
            final String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
            if (!method.equals(METHOD_GET) && !method.equals(METHOD_HEAD) && !method.equals(METHOD_POST)) {
                throw new MethodNotSupportedException(method + " method not supported");
            }

            // A POST body is read fully and discarded, with only its length logged; consuming it
            // leaves the connection's input at the start of the next request.
            if (request instanceof HttpEntityEnclosingRequest) {
                final HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
                final byte[] incomingEntity = EntityUtils.toByteArray(entity);
                Log.v(TAG, "WebServer.handle Incoming entity content (bytes): " + incomingEntity.length);
            }

            sendResponse(request, response);

        }

        /**
         * Maps the request URI to a local content URI, reads the display name and size from the
         * provider's first row, opens the content stream, applies any byte range, and sets status,
         * headers and entity. Each early return sends an error page and closes the cursor first.
         */
        private void sendResponse(final HttpRequest request, final HttpResponse response)
                throws UnsupportedEncodingException, HttpException, IOException
        {
            Log.v(TAG, "sendResponse(final HttpRequest request, final HttpResponse response)");
            String path = request.getRequestLine().getUri();
            Uri httpUri = Uri.parse(path);

            // A null result means the path does not map to local content, so the reply is 404.
            Uri uri = WebServerManager.httpUriToLocalUri(httpUri);
            if (uri == null) {
                sendNotFound(response, path);
                return;
            }

            // HEAD follows the same path as GET so it gets the same headers, but no body is
            // attached below.
            boolean justHead = METHOD_HEAD.equals(request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH));

            Context context = mContext.get();

            if (context == null) {
                response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                Log.e(TAG, "Context died:" + uri);
            }
            else {
                ContentResolver cr = context.getContentResolver();

                // A null projection returns all columns; only the first row is read.
                Cursor c = cr.query ( uri , null , null , null , null ) ;

                if (c == null) {
                    sendInternalServerError(response, "Cursor null for: " + uri);
                }
                else
                {
                    // These defaults are used only by the albumart branch, which never reads the
                    // cursor's columns.
                    String name = "thumbnail_Image.png";
                    String contentType = MimeType.guessMimeTypeFromName(name);
                    int sizeBytes = 0;
                    InputStream inputStream = null;

                    c.moveToFirst();
                    // Every type other than "albumart", including no type parameter at all, takes
                    // this branch and reads the name and size from the cursor.
                    if(!"albumart".equals(httpUri.getQueryParameter("type"))){
                        int nameColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                        name = c.getString(nameColumn);

                        contentType = MimeType.guessMimeTypeFromName(name);
                        Log.v(TAG, "WebServer.sendResponse contentType: " + contentType);
                        // A null MIME type means the display name's extension is not recognised,
                        // so the reply is 415.
                        if(contentType == null){
                            sendUnsupportedMediaType(response, name);
                            c.close();
                            return;
                        }

                        int sizeColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
                        // The stored size becomes the total used for range checks and for the
                        // Content-Range total.
                        sizeBytes = c.getInt(sizeColumn);
                    }else if("albumart".equals(httpUri.getQueryParameter("type"))){
                        // Album art is a scaled bitmap of 147 dp rendered in pixels; with a
                        // density of 3.0 the width is 441 and the height the same, so the image is
                        // square.
                        try{
                            int dpValue = 147;
                            float d = context.getResources().getDisplayMetrics().density;
                            int width = (int) d * dpValue;
                            int height = width;

                            Bitmap b = ImageDownloader.getImageIfNeeded(context, uri, width, height);
                            // A missing image gets 200 with an empty body rather than an error
                            // status.
                            if(b == null){
                                sendEmpty(response);
                                c.close();
                                return;
                            }
                            // The bitmap is encoded as JPEG at quality 100 in memory, and
                            // sizeBytes becomes the encoded byte count, so range handling works on
                            // this in-memory copy.
                            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            inputStream = new ByteArrayInputStream(stream.toByteArray());
                            sizeBytes = stream.size();
                        }catch(NumberFormatException nfe){
                            Log.e(TAG, "NumberFormatException", nfe);
                            sendNotFound(response, path);
                            c.close();
                            return;
                        }

                    }else if("photo".equals(httpUri.getQueryParameter("type")) && !(httpUri.getQueryParameter("width") == null || httpUri.getQueryParameter("height") == null)){
                        try{
                            int width = Integer.parseInt(httpUri.getQueryParameter("width"));
                            int height = Integer.parseInt(httpUri.getQueryParameter("height"));

                            Bitmap b = ImageDownloader.getImageIfNeeded(context, uri, width, height);
                            if(b != null){
                                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                inputStream = new ByteArrayInputStream(stream.toByteArray());
                                sizeBytes = stream.size();
                            }

                        }catch(NumberFormatException nfe){
                            Log.e(TAG, "NumberFormatException", nfe);
                            sendNotFound(response, path);
                            c.close();
                            return;
                        }
                    }

                    Log.v(TAG, "WebServer.sendResponse name:" + name);
                    Log.v(TAG, "WebServer.sendResponse sizeBytes:" + sizeBytes);

                    // Only the cursor branch reaches here without a stream; it opens the provider
                    // content directly, and FileNotFoundException becomes 404.
                    if(inputStream == null){
                        try
                        {
                            inputStream = cr.openInputStream(uri);
                        }
                        catch (FileNotFoundException e)
                        {
                            Log.e(TAG, "ContentRangeException", e);
                            sendNotFound(response, path);
                            c.close();
                            return;
                        }
                    }

                    // The default values for start and end
                    long start = 0;
                    // An end of -1 means no end was given, which calculateLength reads as "to the
                    // end of the content".
                    long end = -1;

                    final Header rHeader = request.getFirstHeader(RANGE_HEADER);
                    final String rangeHeader = rHeader == null ? null : rHeader.getValue();
                    // Traces for a 1000-byte file: with no Range header, start is 0 and end is -1.
                    // "bytes=100-199" gives start 100 and end 199. "bytes=100-" gives start 100
                    // and end 999. The header "bytes=0-" skips parsing and stays a full request.
                    if (rangeHeader != null && rangeHeader.startsWith(BYTE_RANGE) && !rangeHeader.equals(BYTE_RANGE + "0-"))
                    { // a range starting at zero with no end is served as a full request
                        String byteRangeString = rangeHeader.substring(BYTE_RANGE.length());
                        int charPos = byteRangeString.indexOf('-');

                        if (charPos != -1)
                        {
                            if (charPos > 0)
                            {
                                String startString = byteRangeString.substring(0, charPos).trim();
                                start = Integer.parseInt(startString);
                            }

                            if (charPos != byteRangeString.length() - 1)
                            {
                                String endString = byteRangeString.substring(charPos + 1).trim();
                                end = Integer.parseInt(endString);
                            }
                            else
                            {
                                end = sizeBytes - 1;
                            }
                        }
                    }

                    // Checks the range against sizeBytes and turns it into the number of bytes to
                    // send.
                    int iContentLength;
                    try
                    {
                        iContentLength = calculateLength(start, end, sizeBytes);
                        Log.d(TAG, "WebServer.sendResponse iContentLength:" + iContentLength);
                    }
                    catch (ContentRangeException e)
                    {
                        Log.e(TAG, "ContentRangeException", e);
                        // Any range that fails the checks is answered with 416, with the requested
                        // start in the body.
                        sendRequestRangeNotSatisfiable(response, start);
                        c.close();
                        return;
                    }

                    // Moves the stream to the first requested byte so the entity starts there.
                    if (start > 0)
                    {
                        inputStream.skip(start);
                    }
                    response.setStatusCode(HttpStatus.SC_OK);
                    response.addHeader(ACCEPT_RANGE_HEADER, BYTES_UNIT);
                    response.addHeader(CONTENT_TYPE_HEADER, contentType);
                    response.addHeader(CONTENT_LENGTH_HEADER, "" + iContentLength);

                    // Evaluated as start != 0 || (end != sizeBytes && end != -1). A full request
                    // (0, -1) stays 200, "bytes=100-" becomes 206, and "bytes=0-999" on a
                    // 1000-byte file also becomes 206 because 999 differs from 1000.
                    if (start != 0 || end != sizeBytes && end != -1)
                    {
                        response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
                        // The last byte is start + length - 1; for "bytes=100-199" on 1000 bytes
                        // this gives "bytes 100-199/1000".
                        response.addHeader( CONTENT_RANGE_HEADER, BYTES_UNIT + " " + start + "-" + (start + iContentLength - 1) + "/" + sizeBytes);
                    }

                    if (!justHead)
                    {
                        Log.i(TAG, "Sending file content");

                        // The entity length caps what is copied from the stream at iContentLength;
                        // the copy happens when HttpService writes the response after this handler
                        // returns.
                        response.setEntity(new InputStreamEntity(inputStream, iContentLength));
                    }
                    else
                    {
                        Log.i(TAG, "Sending Only head content");
                        // HEAD keeps the headers added above but attaches a zero-byte entity, so
                        // no content is read from the stream.
                        sendEmpty(response);
                    }

                    // Closed on the success path; the stream is separate from the cursor and is
                    // read later by the entity.
                    c.close();
                }
            }

        }

        /**
         * Requires start < sizeBytes and, when end > 0, start < end < sizeBytes; otherwise it
         * throws ContentRangeException. It returns sizeBytes - start for an open end, else end -
         * start + 1. For 1000 bytes: (100, -1) gives 900, (100, 199) gives 100, and (1000, -1)
         * throws.
         */
        private int calculateLength(long start, long end, int sizeBytes) throws ContentRangeException
        {
            int rangeLength;
            if (start >= sizeBytes)
            {
                throw new ContentRangeException("Offset is too high:" + start + "/" + sizeBytes);
            }
            else
            {
                if (end > 0)
                {
                    if (start >= end)
                    {
                        throw new ContentRangeException("Endpoit must be greater than the offset : offset=" + start + ", endpoint=" + end);
                    }
                    else if(end >= sizeBytes)
                    {
                        throw new ContentRangeException("Endpoit must be smaller than the file size : offset=" + start + ", file size=" + sizeBytes);
                    }
                }

                // Endpoint can be -1 if not set. This means the end of the file
                rangeLength = end == -1 ? sizeBytes - (int) start : (int) (end - start + 1);
            }

            return rangeLength;
        }

        /**
         * Sets 416 with a short HTML body that names the rejected offset; no content type is set
         * on this entity.
         */
        private void sendRequestRangeNotSatisfiable(final HttpResponse response, final long offset) throws UnsupportedEncodingException, HttpException, IOException
        {
            Log.v(TAG, "sendRequestRangeNotSatisfiable(final HttpResponse response, final long offset)");
            response.setStatusCode(HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
            EntityTemplate body = new EntityTemplate(new ContentProducer() {
                public void writeTo(final OutputStream outstream) throws IOException
                {
                    OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
                    writer.write("<html><body><h1>");
                    writer.write("Requested Range not satisfiable: ");
                    writer.write(Long.toString(offset));
                    writer.write("</h1></body></html>");
                    writer.flush();
                    writer.close();
                }
            });

            response.setEntity(body);
        }


        /**
         * Sets 200 with a zero-length text/html entity; it is used for HEAD replies and for album
         * art that could not be loaded.
         */
        private void sendEmpty(final HttpResponse response)
                throws UnsupportedEncodingException, HttpException, IOException {
            Log.v(TAG, "sendEmpty(final HttpResponse response, final long offset)");

            response.setStatusCode(HttpStatus.SC_OK);
            EntityTemplate body = new EntityTemplate(new ContentProducer() {
                public void writeTo(final OutputStream outstream) throws IOException {

                }
            });
            body.setContentType("text/html; charset=UTF-8");
            response.setEntity(body);
        }

        /**
         * Sets 404 with an HTML body that echoes the requested path, or an empty string if the
         * path is null.
         */
        private void sendNotFound(final HttpResponse response, final String path)
                throws UnsupportedEncodingException, HttpException, IOException {
            Log.v(TAG, "sendNotFound(final HttpResponse response, final String path)");
            Log.w(TAG, "Not found :" + path);

            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
            EntityTemplate body = new EntityTemplate(new ContentProducer() {
                public void writeTo(final OutputStream outstream) throws IOException {
                    OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
                    writer.write("<html><body><h1>");
                    writer.write("File ");
                    writer.write((path == null) ? "" : path);
                    writer.write(" not found");
                    writer.write("</h1></body></html>");
                    writer.flush();
                    writer.close();
                }
            });
            body.setContentType("text/html; charset=UTF-8");
            response.setEntity(body);
        }

        /**
         * Sets 500 with an HTML body that echoes the error text.
         */
        private void sendInternalServerError(final HttpResponse response, final String error)
                throws UnsupportedEncodingException, HttpException, IOException {
            Log.v(TAG, "sendInternalServerError(final HttpResponse response, final String path)");
            Log.e(TAG, "Internal Server Error: " + error);

            response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
            EntityTemplate body = new EntityTemplate(new ContentProducer() {
                public void writeTo(final OutputStream outstream) throws IOException {
                    OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
                    writer.write("<html><body><h1>");
                    writer.write("Internal Server Error: ");
                    writer.write((error == null) ? "" : error);
                    writer.write("</h1></body></html>");
                    writer.flush();
                    writer.close();
                }
            });
            body.setContentType("text/html; charset=UTF-8");
            response.setEntity(body);
        }

        /**
         * Sets 415 with an HTML body that names the display name whose type could not be guessed.
         */
        private void sendUnsupportedMediaType(final HttpResponse response, final String type)
                throws UnsupportedEncodingException, HttpException, IOException {
            Log.v(TAG, "sendUnsupportedMediaType(final HttpResponse response, final String path)");
            Log.w(TAG, "Unsupported Media Type: " + type);

            response.setStatusCode(HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE);
            EntityTemplate body = new EntityTemplate(new ContentProducer() {
                public void writeTo(final OutputStream outstream) throws IOException {
                    OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
                    writer.write("<html><body><h1>");
                    writer.write("Unsupported Media Type: ");
                    writer.write((type == null) ? "" : type);
                    writer.write("</h1></body></html>");
                    writer.flush();
                    writer.close();
                }
            });
            body.setContentType("text/html; charset=UTF-8");
            response.setEntity(body);
        }
    }

    /**
     * Owns the listening socket, the worker pool and the open-connection count. The HttpService is
     * built once and shared by every worker; its interceptors add the Date, Server and Connection
     * headers to each response.
     */
    private static class ServerThread extends Thread implements RequestDoneListener {

        private final String TAG = ServerThread.class.getSimpleName();

        private final HttpService mHttpService;
        private final EventHandler mEventHandler;
        /**
         * Set on the shared HttpService; accepted connections are bound with their own fresh
         * BasicHttpParams instead.
         */
        private final HttpParams mHttpParams = new BasicHttpParams();
        private ServerSocket mServerSocket;
        private int mPort;
        /**
         * Created in the constructor, so it runs on the Looper of the thread that built this
         * ServerThread and forwards worker results to EventHandler.
         */
        private Handler mRequestHandler;
        private ExecutorService mExecutor;
        /**
         * Volatile because it is written by this thread and read from the caller's thread and the
         * scheduler thread.
         */
        private volatile boolean mRunning;
        /**
         * Guarded by this object's monitor: it is incremented in the accept loop and decremented
         * by worker threads through onRequestDone.
         */
        private int mConnections;

        public ServerThread(final Context context, final int port, final EventHandler eventHandler) {
            mPort = port;
            mEventHandler = eventHandler;

            final BasicHttpProcessor httpproc = new BasicHttpProcessor();
            httpproc.addInterceptor(new ResponseDate());
            httpproc.addInterceptor(new ResponseServer());
            httpproc.addInterceptor(new ResponseConnControl());

            final HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
            reqistry.register("*", new HttpFileHandler(context));

            mHttpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
            mHttpService.setParams(mHttpParams);
            mHttpService.setHandlerResolver(reqistry);

            mRequestHandler = new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    Log.v(TAG, "handleMessage(Message msg)");

                    switch (msg.what) {
                    case HandleRequestThread.REQUEST_ERROR:
                        // A failed connection becomes a request-level error, which only re-arms
                        // the idle timer; arg2 is left at 0.
                        final Message msgF = new Message();
                        msgF.what = WEBSERVER_ERROR;
                        msgF.arg1 = WEBSERVER_ERROR_REQUEST;
                        mEventHandler.sendMessage(msgF);
                        break;
                    case HandleRequestThread.REQUEST_FINISH:
                        mEventHandler.sendEmptyMessage(WEBSERVER_FINISH_REQUEST);
                        break;
                    default:
                        Log.e(TAG, "Unknown message type " + msg.what);
                        break;
                    }
                }
            };

        }

        /**
         * A blocking accept does not respond to the interrupt flag, so the socket is closed as
         * well, which makes accept throw and ends the loop. shutdownNow interrupts the workers,
         * whose loops check the flag between requests.
         */
        @Override
        public void interrupt() {
            Log.v(TAG, "interrupt()");
            super.interrupt();

            if (mServerSocket != null && !mServerSocket.isClosed()) {
                try {
                    mServerSocket.close();
                } catch (final IOException e) {
                    Log.e(TAG, "Error when closing socket", e);
                }
            }

            if(mExecutor != null && !mExecutor.isShutdown()){
                mExecutor.shutdownNow();
            }
        }

        public boolean isRunning() {
            return mRunning;
        }

        @Override
        public void run() {
            Log.v(TAG, "run()");
            // thread starts up, indicating it is now running
            try {
                Log.i(TAG, "Started webserver");
                mRunning = true;

                // Up to five bind attempts, moving down one port after each failure; starting at
                // 8080, the attempts are 8080, 8079 and so on down to 8076. Setting countTries to
                // 5 ends the loop on success, and mPort keeps the last port tried.
                int countTries = 0;
                while(countTries < 5){
                    try {
                        mServerSocket = new ServerSocket(mPort);
                        countTries = 5;
                        Log.v(TAG, "Server socket success");
                    } catch (IOException e) {
                        Log.v(TAG, "Server socket failed");
                        mPort = mPort - 1;
                        countTries++;
                    }
                }

                // START is posted once the bind attempts are done, before the worker pool exists.
                mEventHandler.sendEmptyMessage(WEBSERVER_START);

                // Created here rather than in the constructor, so an interrupt that arrives before
                // this point finds mExecutor null and skips it.
                mExecutor = Executors.newFixedThreadPool(MAX_SERVER_TRANSFER_THREADS);

                while (!Thread.interrupted()) {
                    try {
                        // Set up HTTP connection
                        final Socket socket = mServerSocket.accept();
                        Log.d(TAG, "run() Socket accepted, running handle thread");
                        final DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
                        // Each connection gets its own default parameters rather than the shared
                        // mHttpParams.
                        serverConnection.bind(socket, new BasicHttpParams());

                        // Counted before submission, so the worker's decrement in onRequestDone
                        // can never run before this increment.
                        synchronized (this) {
                            mConnections++;
                        }

                        mExecutor.submit(new HandleRequestThread(mRequestHandler, mHttpService, serverConnection, this));

                    } catch (final InterruptedIOException ex) {
                        // The server was stopped.
                        Log.d(TAG, "InterruptedIOException");
                        break;
                    } catch (final SocketException e) {
                        // Closing the socket from interrupt produces this exception; the message
                        // check only chooses the log level, and the loop ends either way.
                        if("Socket closed".equals(e.getMessage())){
                            Log.v(TAG, "Socket closed");
                        }
                        else{
                            Log.e(TAG, "SocketException", e);
                        }
                        break;
                    } catch (final IOException e) {
                        Log.e(TAG, "Problem accepting socket ", e);
                        // Any other accept failure is reported as internal, which makes
                        // EventHandler stop the whole server.
                        final Message msg = new Message();
                        msg.what = WEBSERVER_ERROR;
                        msg.arg1 = WEBSERVER_ERROR_INTERNAL;
                        mEventHandler.sendMessage(msg);
                        break;
                    }
                }
                // Cleared first so that a later startServer sees the thread as stopped and creates
                // a new one.
                mRunning = false;
                try {
                    // The socket and pool may already be closed by interrupt; the checks keep this
                    // cleanup from doing it twice.
                    if (mServerSocket != null && !mServerSocket.isClosed()) {
                        mServerSocket.close();
                    }
                    if(mExecutor != null && !mExecutor.isShutdown()){
                        mExecutor.shutdownNow();
                    }
                } finally {
                    // In a finally block so the listener hears of the stop even if closing the
                    // socket throws.
                    mEventHandler.sendEmptyMessage(WEBSERVER_STOP);
                }

                Log.i(TAG, "SERVER STOPPED");
            } catch (final Throwable e) {
                // This path reports an internal error instead of posting WEBSERVER_STOP.
                Log.e(TAG, "Start Server Error ", e);
                mRunning = false;
                final Message msg = new Message();
                msg.what = WEBSERVER_ERROR;
                msg.arg1 = WEBSERVER_ERROR_INTERNAL;
                mEventHandler.sendMessage(msg);
            }
        }

        /**
         * Called from worker threads; synchronized with the increment in run and with
         * getConnectionCount.
         */
        @Override
        public synchronized void onRequestDone() {
            Log.i(TAG, "onRequestDone:" + mConnections);
            mConnections--;
        }

        /**
         * Read from the caller's thread and the scheduler thread to decide whether the idle stop
         * may run.
         */
        public synchronized int getConnectionCount(){
            return mConnections;
        }

    }

    /**
     * Lets a worker report the end of its connection without depending on ServerThread directly.
     */
    interface RequestDoneListener {
        void onRequestDone();
    }
}
