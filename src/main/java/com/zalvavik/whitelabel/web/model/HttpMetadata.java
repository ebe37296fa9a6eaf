/*
 * Immutable value object describing one multipart part. HttpOutputMap builds it per key, and
 * HttpUtil turns it into the part's header text. The nested ContentDisposition holds type, field
 * name and optional file name, and ContentType holds the media type string. contentLength is the
 * part body's size in bytes.
 */
package com.zalvavik.whitelabel.web.model;

/**
 * The headers of one multipart part: its disposition, content type and length.
 */
public class HttpMetadata {
    private final ContentDisposition contentDisposition;
    private final ContentType contentType;
    private final long contentLength;

    public HttpMetadata(ContentDisposition contentDisposition, ContentType contentType, long contentLength) {
        this.contentDisposition = contentDisposition;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    public ContentDisposition getContentDisposition() {
        return contentDisposition;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public static class ContentDisposition {
        private final String type;
        private final String name;
        /**
         * Null for plain text parts, which have no file name.
         */
        private final String fileName;

        public ContentDisposition(String type, String name, String fileName) {
            this.type = type;
            this.name = name;
            this.fileName = fileName;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getFileName() {
            return fileName;
        }
    }

    public static class ContentType {
        private final String type;

        public ContentType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
