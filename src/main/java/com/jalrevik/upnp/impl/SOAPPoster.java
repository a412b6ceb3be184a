/*
 * Sends a ready-made SOAP body to a control URL with the JDK's HttpURLConnection and keeps the
 * whole reply in memory. Callers set the body, call doPost to get the status code, then read the
 * stored bytes through getResponseStream. When the status is not 200, the reply is taken from the
 * error stream, so fault bodies are kept too. Each doPost opens and disconnects its own
 * connection.
 */
package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.BaseDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/***
 * Invokes SOAP via standard Java HTTP classes.
 * <p>
 * Actions are invoked using the SOAPACTION header.
 */
public class SOAPPoster {

    // Request HTTP declarations
    static final String POST = "POST";

    String action;
    String serviceType;
    /**
     * UTF-8 bytes of the request. They must be set before doPost, which sends them and takes
     * Content-Length from their count.
     */
    byte[] body;
    /**
     * The complete reply body from the last doPost, whether it succeeded or returned an error
     * status.
     */
    byte[] buffy;
    URL url;

    public SOAPPoster(String serviceType, URL controlUrl, String action, boolean oans) {
        this.url = controlUrl;
        this.action = action;
        this.serviceType = serviceType;
    }

    /**
     * The body is encoded as UTF-8, matching the Content-Type header.
     */
    public void setBody(String b) {
        body = b.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Wraps the stored reply in a new stream on each call, so it can be read more than once. It is
     * valid only after doPost has completed.
     */
    public InputStream getResponseStream() {
        return new ByteArrayInputStream(buffy);
    }

    public int doPost() throws IOException {
        // Replaced by the response code; an IOException is logged and rethrown to the caller.
        int rc = HttpURLConnection.HTTP_BAD_REQUEST;
        HttpURLConnection conn = (HttpURLConnection) this.url.openConnection();
        InputStream is = null;
        try {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod(POST);
            conn.setRequestProperty("Content-Type", "text/xml; charset=\"UTF-8\"");
            conn.setRequestProperty("SOAPACTION", "\"" + this.serviceType + "#" + this.action + "\"");
            // Length in bytes, not characters: a body containing "é" counts that character as 2
            // bytes in UTF-8.
            conn.setRequestProperty("Content-Length", String.valueOf(this.body.length));
            conn.setUseCaches(false);
            conn.setReadTimeout(60000); // 1 minute

            OutputStream os = conn.getOutputStream();
            os.write(this.body);
            os.flush();
            os.close();

            // Blocks until the server answers; reads then wait at most the timeout set above.
            rc = conn.getResponseCode();
            ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            // For any status other than 200 the body comes from getErrorStream, because
            // getInputStream throws on error statuses.
            if (rc == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
            }
            byte[] buffer = new byte[1024];
            // Copies the reply in chunks of up to 1024 bytes until read returns -1 at end of
            // stream.
            while (true) {
                int nread = is.read(buffer);
                if (nread == -1) {
                    break;
                }
                bos.write(buffer, 0, nread);
            }
            bos.flush();
            bos.close();
            this.buffy = bos.toByteArray();
            BaseDriver.logDebug("got: " + new String(this.buffy));
        } catch (IOException ix) {
            BaseDriver.log(1, "Error in SOAP POST: " + ix.getMessage(), ix);
            throw ix;
        } finally {
            // Disconnect runs even when the post fails, and before the input stream is closed.
            conn.disconnect();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return rc;
    }

}
