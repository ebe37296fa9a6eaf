/*
 * POST parameter map. Text values live in the inherited map; files and named byte arrays live in
 * side maps. Any file or byte array makes the request multipart. toString gives the URL-encoded
 * form body for the plain case. The multipart case gives part metadata and header strings built
 * through HttpUtil, and getContentLength adds up the bytes of both forms. Keys are kept in
 * insertion order throughout.
 */
package com.zalvavik.whitelabel.web.model;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.web.util.HttpUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a POST: text values in the map itself, files and byte arrays beside it.
 * With a file or byte array the request is sent as multipart.
 */
public class HttpOutputMap extends LinkedHashMap<String, String> {
    private static final String FORM_DATA = "form-data";
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, byte[]> byteArrays = new LinkedHashMap<>();
    /**
     * Parallel to byteArrays by key: putByteArray always writes both, so a name exists for every
     * array.
     */
    private final Map<String, String> byteArrayNames = new LinkedHashMap<>();

    public void putFile(String key, File file) {
        files.put(key, file);
    }

    public void putByteArray(String key, byte[] bytes, String fileName) {
        byteArrays.put(key, bytes);
        byteArrayNames.put(key, fileName);
    }

    public String getNonFile(String key) {
        return get(key);
    }

    public File getFile(String key) {
        return files.get(key);
    }

    public byte[] getByteArray(String key) {
        return byteArrays.get(key);
    }

    @Override
    public boolean isEmpty() {
        // A map holding only a file or byte array counts as non-empty, although the inherited text
        // map is empty.
        return super.isEmpty() && !isMultipart();
    }

    public boolean isMultipart() {
        return !files.isEmpty() || !byteArrays.isEmpty();
    }

    public HttpMetadata getMetadata(String key) {
        if (files.containsKey(key)) {
            File file = files.get(key);
            // Files get their content type from the file name, and their length is read from disk
            // at the time of the call.
            return new HttpMetadata(new HttpMetadata.ContentDisposition(FORM_DATA, key, file.getName()),
                    new HttpMetadata.ContentType(guessType(file.getName())), file.length());
        }
        if (byteArrays.containsKey(key)) {
            String name = byteArrayNames.get(key);
            return new HttpMetadata(new HttpMetadata.ContentDisposition(FORM_DATA, key, name),
                    new HttpMetadata.ContentType(guessType(name)), byteArrays.get(key).length);
        }
        // Any other key is treated as text. A missing or null value is measured as the text
        // "null", and the length is in bytes of the configured encoding, not chars.
        return new HttpMetadata(new HttpMetadata.ContentDisposition(FORM_DATA, key, null),
                new HttpMetadata.ContentType("text/plain; charset=" + C.connection.setting.characterEncoding),
                bytes(get(key)).length);
    }

    public String getMultipartParams() {
        return HttpUtil.generateMultipartParams(this);
    }

    public Map<String, String> getFileMultipartHeaders() {
        return headers(files.keySet());
    }

    public Map<String, String> getByteArrMultipartHeaders() {
        return headers(byteArrays.keySet());
    }

    /**
     * The number of bytes that ConnectionManager writes for this map.
     */
    public long getContentLength() {
        if (!isMultipart()) {
            return bytes(toString()).length;
        }
        // Example with two parts: params text, one delimiter, both parts' headers, their bodies,
        // one more delimiter (parts minus one), then the end marker. The delimiter is therefore
        // counted once per part in total.
        long length = bytes(getMultipartParams()).length + bytes(C.connection.delimiter.multipart).length;
        int parts = files.size() + byteArrays.size();
        for (String header : getFileMultipartHeaders().values()) {
            length += bytes(header).length;
        }
        for (String header : getByteArrMultipartHeaders().values()) {
            length += bytes(header).length;
        }
        // File lengths are read now, so a file changed before sending makes this total differ from
        // what is written.
        for (File file : files.values()) {
            length += file.length();
        }
        for (byte[] array : byteArrays.values()) {
            length += array.length;
        }
        return length + (parts - 1) * (long) bytes(C.connection.delimiter.multipart).length
                + bytes(C.connection.delimiter.endRequest).length;
    }

    /**
     * The text values URL-encoded as a form body.
     */
    @Override
    public String toString() {
        StringBuilder body = new StringBuilder();
        try {
            // Keys and values are encoded separately so that '&' and '=' inside them cannot break
            // the pairs; a null value is written as "null".
            for (Map.Entry<String, String> entry : entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), C.connection.setting.characterEncoding)).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), C.connection.setting.characterEncoding));
            }
        } catch (UnsupportedEncodingException e) {
            // The encoding name comes from constants, so an unsupported name is a setup error and
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    private Map<String, String> headers(Iterable<String> keys) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String key : keys) {
            headers.put(key, HttpUtil.generateMultipartHeader(getMetadata(key)));
        }
        return headers;
    }

    private static String guessType(String name) {
        // Unknown extensions and null names fall back to application/octet-stream.
        String type = name == null ? null : URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    private static byte[] bytes(String text) {
        try {
            // String.valueOf makes a null text measure as the four characters "null" instead of
            // throwing.
            return String.valueOf(text).getBytes(C.connection.setting.characterEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
