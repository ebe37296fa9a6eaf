/*
 * Holds compile-time constants for the app in nested classes that read like paths, such as
 * C.exception.http.silent. They cover API key names, multipart delimiters and HTTP headers, URL
 * parameters, the messages and flags for each kind of failure, and the switches of the options
 * menu. Nothing here changes at run time. Because each field is a static final constant, the
 * compiler copies its value into the code that uses it, so changing a value needs a full rebuild.
 */
package com.zalvavik.whitelabel.constant;

/**
 * Constants of the app, grouped as nested classes.
 */
public class C {
    public static class api {
        public static class keyName {
            public static final String code = "code";
            public static final String error = "error";
        }
    }

    public static class connection {
        public static class delimiter {
            public static final String boundary = "GtMultipartBoundary7MA4YWxkTrZu0gW";
            /**
             * Goes before each part: CRLF, two dashes, the boundary, then CRLF. This is how a
             * multipart body separates its parts.
             */
            public static final String multipart = "\r\n--" + boundary + "\r\n";
            /**
             * Closes the body. The boundary is followed by two dashes, which marks that no part
             * comes after it.
             */
            public static final String endRequest = "\r\n--" + boundary + "--\r\n";
            /**
             * Does not use the boundary above, and ends its lines with bare newlines rather than
             * CRLF.
             */
            public static final String boundaryPart = "\n--boundaryPart--\n";
        }

        public static class httpHeader {
            /**
             * Each header is one "Name:value" string. post sends the same two as get, plus a
             * form-encoded content type.
             */
            public static final String[] get = {"Accept:application/json", "Accept-Charset:UTF-8"};
            public static final String[] post = {"Accept:application/json", "Accept-Charset:UTF-8",
                    "Content-Type:application/x-www-form-urlencoded; charset=UTF-8"};
            /**
             * Incomplete on its own: the boundary must be appended. It must be the same boundary
             * used in multipart and endRequest, or the body's parts cannot be split.
             */
            public static final String multipart = "Content-Type:multipart/form-data; boundary=";
        }

        public static class setting {
            public static final String characterEncoding = "UTF-8";
        }

        public static class url {
            /**
             * domain is a bare host. webdomain adds the scheme and port, for building full web
             * URLs.
             */
            public static final String domain = "127.0.0.1";
            public static final String webdomain = "http://127.0.0.1:8765";

            public static class param {
                public static final String userId = "user_id";
                public static final String teamId = "team_id";
                public static final String team = "team";
                public static final String group = "group";
                public static final String sessionKey = "session_key";
            }
        }
    }

    public static class exception {
        public static class connection {
            public static class msg {
                public static final String debug = "Connection failed";
                public static final String userfriendly = "Could not reach the server. Please try again.";
            }
            /**
             * These flags have the same meaning as GTException's: keep silent, send an error
             * report, show to the user. A connection failure is both reported and shown.
             */
            public static final boolean silent = false;
            public static final boolean sendErrorReport = true;
            public static final boolean surface = true;
        }

        public static class notConnected {
            public static class msg {
                public static final String debug = "No network connection";
                public static final String userfriendly = "You are offline. Please check your connection.";
            }
            public static final boolean silent = false;
            /**
             * Unlike the other two kinds, being offline is shown to the user but never reported.
             */
            public static final boolean sendErrorReport = false;
            public static final boolean surface = true;
        }

        public static class http {
            public static class msg {
                public static final String debug = "Bad HTTP response";
                public static final String userfriendly = "The server could not handle the request.";
            }
            public static final boolean silent = false;
            public static final boolean sendErrorReport = true;
            public static final boolean surface = true;
        }
    }

    /**
     * Switches for the options menu. They are constants, so any code that tests them is fixed at
     * compile time.
     */
    public static class optionsMenu {
        public static final boolean allowSharing = true;
        public static final boolean allowBookmarks = true;
        public static final boolean allowTeamSearch = true;
    }
}
