package com.zalvavik.whitelabel.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.StreamUtil;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;
import com.zalvavik.whitelabel.web.util.HttpUtil;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends a HTTP request (optionally with POST or multipart data) and returns the response
 */
public class ConnectionManager {
    /**
     * Checks to see if we are connected to the internet
     * @return true if there is an active, connected network
     */
    static public boolean isConnected() {
        // getActiveNetworkInfo returns null when no network is active, so the null check makes
        // that case count as offline.
        ConnectivityManager connMgr = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Connects to the specified URL
     *
     * @param urlString the URL to connect to
     * @return String representation of the response
     * @throws ConnectionException
     */
    static public String connect(String urlString)
            throws NotConnectedException, ConnectionException {
            return connect(urlString, null, null);
    }

    /**
     * Connects to the specified URL with the POST data
     *
     * @param urlString the URL to connect to
     * @param outputMap the data to POST
     * @return String representation of the response
     * @throws ConnectionException
     */
    static public String connect(String urlString, HttpOutputMap outputMap)
            throws NotConnectedException, ConnectionException {
        return connect(urlString, outputMap, null);
    }

    /**
     * Pass in a Progress object and track the progress of the connection
     *
     * @param urlString the URL to connect to
     * @param progress progress to set/update
     * @return String representation of the response
     * @throws NotConnectedException
     * @throws ConnectionException
     */
    static public String connect(String urlString, Progress progress)
            throws NotConnectedException, ConnectionException {
        return connect(urlString, null, progress);
    }

    /**
     * Connects to the specified URL with the POST data
     *
     * @param urlString the URL to connect to
     * @param outputMap the data to POST
     * @param progress progress to set/update
     * @return String representation of the response
     * @throws ConnectionException
     */
    static public String connect(String urlString, HttpOutputMap outputMap, Progress progress)
            throws NotConnectedException, ConnectionException {
        return connect(urlString, outputMap, progress, String.class);
    }

    /**
     * Connects to the specified URL with the POST data and pass in a progress object
     *
     * @param urlString the URL to connect to
     * @param outputMap the data to POST
     * @param progress progress to set/update
     * @param returnType Class to return
     * @return the response as String or byte[], or null for any other return type
     * @throws NotConnectedException
     * @throws ConnectionException
     */
    static public <T> T connect(String urlString, HttpOutputMap outputMap, Progress progress, Class<T> returnType)
            throws NotConnectedException, ConnectionException {
        // This fails before any socket is opened, so callers can tell no network
        // (NotConnectedException) apart from a failed request (ConnectionException).
        if (!isConnected()) {
            throw new NotConnectedException();
        }

        // An empty map is treated like no map. The request then has no body and uses the GET
        // header list.
        boolean hasOutput = (outputMap != null && !outputMap.isEmpty());
        // Multipart is only checked when there is a body to send.
        boolean isMultipart = (hasOutput && outputMap.isMultipart());

        OutputStream out = null;
        InputStream in = null;

        try {
            URL url = new URL(urlString);

            // Firebase Performance wraps the connection so the request gets recorded. The cast
            // needs an http or https URL.
            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(hasOutput);
            // Both timeouts are in milliseconds: 120 s to connect and 200 s between reads.
            urlConnection.setConnectTimeout(120000);
            urlConnection.setReadTimeout(200000);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // This asks the server to close the connection after the response instead of
                // keeping it open for reuse.
                urlConnection.setRequestProperty("Connection", "close");
            }

            setRequestHeaders(urlConnection, hasOutput);

            if (isMultipart) {
                // This runs after setRequestHeaders, so setRequestProperty replaces any earlier
                // value for the same key rather than adding a second one.
                setMultipartRequestHeader(urlConnection);
            }

            if (progress != null) progress.setPhaseProgress(5);

            if (hasOutput) {
                long contentLength = outputMap.getContentLength();

                urlConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));
                // Fixed-length streaming sends the body without buffering all of it. The bytes
                // written must equal contentLength exactly, and the length must fit in an int.
                urlConnection.setFixedLengthStreamingMode((int) contentLength);
            }

            if (progress != null) progress.setPhaseProgress(25);

            // All request properties and the streaming mode must be set before this call. They
            // cannot be changed once the connection is open.
            urlConnection.connect();

            if (hasOutput) { // START OUTPUT BLOCK
                out = urlConnection.getOutputStream();
                writeOutput(outputMap, out, progress);
            } // END OUTPUT BLOCK

            if (progress != null) progress.setPhaseProgress(100);

            int responseCode = urlConnection.getResponseCode();
            // Integer division keeps the first digit. 204 / 100 = 2 passes, while 302 / 100 = 3
            // and 404 / 100 = 4 throw.
            if (responseCode / 100 != 2) {
                // Any response code starting with 2 is positive
                throw new HttpException(responseCode);
            }

            if (progress != null) progress.setPhaseProgress(20);
            in = urlConnection.getInputStream();
            T result = null;
            // Only String and byte[] read the body. Any other type returns null without reading
            // it.
            if (returnType == String.class) {

                // After the text come the content type and content encoding, each preceded by
                // boundaryPart, so callers split on that delimiter. A missing header is
                // concatenated as "null".
                String resultString = StreamUtil.readInputStreamToString(new BufferedInputStream(in), C.connection.setting.characterEncoding);
                // Add content type and content encoding
                resultString += C.connection.delimiter.boundaryPart +
                        urlConnection.getContentType() +
                        C.connection.delimiter.boundaryPart +
                        urlConnection.getContentEncoding();

                result = (T)resultString;

            } else if (returnType == byte[].class) {
                // The whole body is held in memory.
                byte [] resultBytes = StreamUtil.readInputStream(new BufferedInputStream(in));
                result = (T)resultBytes;
            }
            if (progress != null) progress.setPhaseProgress(95);

            return result;
        } catch (HttpException e) {
            // Every failure reaches the caller as ConnectionException with the cause attached,
            // including a non-2xx status.
            throw new ConnectionException(e);
        } catch (MalformedURLException e) {
            throw new ConnectionException(e);
        } catch (IOException e) {
            throw new ConnectionException(e);
        } finally {
            // Closing in finally releases the streams on success and on error. A close failure is
            // only reported silently and never replaces the result or the exception in flight.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    App.resolveException(new ConnectionException("upon closing output stream", e).silence());
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    App.resolveException(new ConnectionException("upon closing input stream", e).silence());
                }
            }
        }
    }

    /**
     * Set the Request Headers for the HttpURLConnection
     *
     * @param urlConnection HttpConnection to set the header on
     * @param hasOutput true if pushing data to server/false if getting data
     */
    private static void setRequestHeaders(HttpURLConnection urlConnection, boolean hasOutput) {
        // Each entry has the form "key:value". An entry with no colon, or with a colon inside the
        // value, splits into a different number of parts and is skipped. addRequestProperty
        // appends, so repeated keys are all sent.
        String[] headers = hasOutput ? C.connection.httpHeader.post : C.connection.httpHeader.get;

        for (String header : headers) {
            String[] headerComponents = header.split(":");
            if (headerComponents.length == 2) {
                String headerKey = headerComponents[0];
                String headerValue = headerComponents[1];

                urlConnection.addRequestProperty(headerKey, headerValue);
            }
        }
    }

    /**
     * Set Request Header for Multipart Data
     *
     * @param urlConnection HttpConnection to set the header on
     */
    private static void setMultipartRequestHeader(HttpURLConnection urlConnection) {
        String mpHeaderString = C.connection.httpHeader.multipart;
        String[] headerComponents = mpHeaderString.split(":");
        if (headerComponents.length == 2) {
            String headerKey = headerComponents[0];
            // The header value ends with C.connection.delimiter.boundary, so the delimiters
            // written in the body must use that same boundary.
            String headerValue = headerComponents[1] + C.connection.delimiter.boundary;

            urlConnection.setRequestProperty(headerKey, headerValue);
        }
    }

    /**
     * Write Output Map to output stream
     * Optionally update the Progress object
     *
     * @param outputMap the data to write
     * @param out OutputStream to write to
     * @param progress optional progress, can be null
     * @throws IOException
     */
    private static void writeOutput(HttpOutputMap outputMap, OutputStream out, Progress progress) throws IOException {
        // Closing dataOut at the end also closes out, the connection's output stream.
        DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(out));
        if (outputMap.isMultipart()) { //Multipart request

            // The plain form fields always go first, before any file or byte-array part.
            dataOut.write(outputMap.getMultipartParams().getBytes(C.connection.setting.characterEncoding));
            LogUtil.log("ConnectionManager writeOutput", outputMap.getMultipartParams());

            Map<String, String> filesMap = outputMap.getFileMultipartHeaders();
            Map<String, String> byteArrMap = outputMap.getByteArrMultipartHeaders();

            // Progress share of each file or byte array part
            int hardcodedPartialTarget = 0;

            // Split the remaining progress up to 95 evenly across the parts
            if (progress != null) {
                // Starting at 10 to offset for writing the header
                progress.incrementPhaseProgress(10);
                // For example, if phase progress is 35 after the +10, with 2 files and 1 byte
                // array, each part gets (95 - 35) / 3 = 20. When both maps are empty this is 60 /
                // 0.0 = Infinity, which becomes Integer.MAX_VALUE, but no part then uses it.
                hardcodedPartialTarget = (int) ((95 - progress.getPhaseProgress()) * 1. / (filesMap.size() + byteArrMap.size()));
            }
            // If there are no files and no byte Arrays to write out
            if (filesMap.isEmpty() && byteArrMap.isEmpty()) {
                // With no parts, the delimiter after the form fields is the closing one.
                dataOut.write(HttpUtil.getMultipartDelimiter(false).getBytes(C.connection.setting.characterEncoding));
            } else {
                // This opens the first file or byte-array part.
                dataOut.write(HttpUtil.getMultipartDelimiter(true).getBytes(C.connection.setting.characterEncoding));

                Iterator<Map.Entry<String, String>> iterator = filesMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // true while more parts follow this one
                    boolean hasNextPart = !byteArrMap.isEmpty() || iterator.hasNext();
                    // Every key in filesMap must have a file in outputMap, because its length and
                    // bytes are read below.
                    File fileToWrite = outputMap.getFile(entry.getKey());
                    dataOut.write(entry.getValue().getBytes(C.connection.setting.characterEncoding));

                    if (progress != null) {
                        progress.setRawPhaseTargetValue(fileToWrite.length());
                        progress.setHardcodedPartialTarget(hardcodedPartialTarget);
                    }
                    LogUtil.log("ConnectionManager writeOutput", entry.getValue());
                    StreamUtil.writeFileToStream(fileToWrite, dataOut);

                    // Write delimiter

                    dataOut.write(HttpUtil.getMultipartDelimiter(hasNextPart).getBytes(C.connection.setting.characterEncoding));
                    LogUtil.log("ConnectionManager writeOutput", HttpUtil.getMultipartDelimiter(hasNextPart));
                    if (progress != null) { // if progress, update
                        progress.incrementPhaseProgress(hardcodedPartialTarget);
                    }
                }

                iterator = byteArrMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    byte[] bytes = outputMap.getByteArray(entry.getKey());
                    // Byte arrays are written after all files, so the last byte array gets the
                    // closing delimiter.
                    boolean hasNextPart = iterator.hasNext();

                    dataOut.write(entry.getValue().getBytes(C.connection.setting.characterEncoding));
                    LogUtil.log("ConnectionManager writeOutput", entry.getValue());
                    dataOut.write(bytes);
                    // Write delimiter
                    dataOut.write(HttpUtil.getMultipartDelimiter(hasNextPart).getBytes(C.connection.setting.characterEncoding));
                    LogUtil.log("ConnectionManager writeOutput", HttpUtil.getMultipartDelimiter(hasNextPart));

                    if (progress != null) { // if progress, update
                        progress.incrementPhaseProgress(hardcodedPartialTarget);
                    }
                }
            }

        } else { //Standard POST request
            // The whole body is toString() in the configured encoding. Its byte count must match
            // getContentLength for fixed-length streaming.
            dataOut.write(outputMap.toString().getBytes(C.connection.setting.characterEncoding));
            LogUtil.log("ConnectionManager writeOutput", outputMap.toString());
        }
        dataOut.flush();
        dataOut.close();
        if (progress != null) { // if progress, update
            // Integer shares can fall short of 95. For example, 60 over 7 parts gives 8 each, or
            // 56 in total, so progress is set to 95 directly.
            progress.setPhaseProgress(95);
        }
    }

    public static void main(String... args) {

    }


    /**
     * Thrown when a connection attempt fails
     */
    public static class ConnectionException extends GTException {
        public ConnectionException(){}
        public ConnectionException(String message) {
            super(message);
        }
        public ConnectionException(Throwable throwable) {
            super(throwable);
        }
        public ConnectionException(String message, Throwable throwable) {
            super(message, throwable);
        }

        @Override
        public String getTypeMessage() {
            return C.exception.connection.msg.debug;
        }

        @Override
        public String getUserFriendlyMessage() {
            return C.exception.connection.msg.userfriendly;
        }

        @Override
        public void initializeFlags() {
            // The silent, error-report and surface flags all come from C.exception.connection.
            setSilent(C.exception.connection.silent);
            setShouldSendErrorReport(C.exception.connection.sendErrorReport);
            setShouldSurface(C.exception.connection.surface);
        }
    }

    /**
     * Thrown when there is no network connection
     */
    public static class NotConnectedException extends GTException {
        public NotConnectedException(){}
        public NotConnectedException(String message) {
            super(message);
        }
        public NotConnectedException(Throwable throwable) {
            super(throwable);
        }
        public NotConnectedException(String message, Throwable throwable) {
            super(message, throwable);
        }

        @Override
        public String getTypeMessage() {
            return C.exception.notConnected.msg.debug;
        }

        @Override
        public String getUserFriendlyMessage() {
            return C.exception.notConnected.msg.userfriendly;
        }

        @Override
        public void initializeFlags() {
            // The flags come from C.exception.notConnected, separate from the connection settings.
            setSilent(C.exception.notConnected.silent);
            setShouldSendErrorReport(C.exception.notConnected.sendErrorReport);
            setShouldSurface(C.exception.notConnected.surface);
        }
    }

    /**
     * Special case GTException, triggered when a bad response code is received from the server
     */
    public static class HttpException extends GTException {
        public HttpException(){}
        public HttpException(int responseCode) {
            // The message is built from the status code by HttpUtil.
            super(HttpUtil.getHttpErrorMessage(responseCode));
        }
        private HttpException(String message, int responseCode) {
            super(message + " - " + HttpUtil.getHttpErrorMessage(responseCode));
        }
        public HttpException(Throwable throwable, int responseCode) {
            super(HttpUtil.getHttpErrorMessage(responseCode), throwable);
        }
        public HttpException(String message, Throwable throwable, int responseCode) {
            super(message + " - " + HttpUtil.getHttpErrorMessage(responseCode), throwable);
        }

        @Override
        public String getTypeMessage() {
            return C.exception.http.msg.debug;
        }

        @Override
        public String getUserFriendlyMessage() {
            return C.exception.http.msg.userfriendly;
        }

        @Override
        public void initializeFlags() {
            // The flags come from C.exception.http.
            setSilent(C.exception.http.silent);
            setShouldSendErrorReport(C.exception.http.sendErrorReport);
            setShouldSurface(C.exception.http.surface);
        }
    }
}
