/*
 * Builds the text of a multipart HTTP request body. Each part gets Content-Disposition,
 * Content-Type and Content-Length lines ended by CRLF, then a blank line before the value.
 * generateMultipartParams starts with the multipart delimiter and then adds each non-file entry
 * with its header and value. After each entry, getMultipartDelimiter picks the separator.
 */
package com.zalvavik.whitelabel.web.util;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.web.model.HttpMetadata;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import java.util.Iterator;

public class HttpUtil {
	public static String generateContentDispositionString(HttpMetadata.ContentDisposition contentDisposition) {
		StringBuilder header = new StringBuilder("Content-Disposition");
		header.append(": ").append(contentDisposition.getType()).append("; ").append("name").append("=\"")
			  .append(contentDisposition.getName()).append('"');
		
		String fileName = contentDisposition.getFileName();
		// The filename parameter is added only when it is non-null. For example, type form-data,
		// name a and file x.txt give Content-Disposition: form-data; name="a"; filename="x.txt".
		if (fileName != null) {
			header.append("; ").append("filename").append("=\"").append(fileName).append('"');
		}
		
		return header.toString();
	}
	
	public static String generateContentTypeString(HttpMetadata.ContentType contentType) {
		return "Content-Type: " + contentType.getType();
	}
	
	public static String generateContentLengthString(long length) {
		return "Content-Length: " + length;
	}
	
	public static String generateMultipartHeader(HttpMetadata metadata) {
		return new StringBuilder(generateContentDispositionString(metadata.getContentDisposition())).append("\r\n")
				   .append(generateContentTypeString(metadata.getContentType())).append("\r\n")
				   .append(generateContentLengthString(metadata.getContentLength())).append("\r\n").append("\r\n")
				   .toString();
	}
	
	public static String generateMultipartParams(HttpOutputMap parameterMap) {
		StringBuilder requestBuilder = new StringBuilder(C.connection.delimiter.multipart);
		
		Iterator<String> iterator = parameterMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = parameterMap.getNonFile(key);
			// A key whose getNonFile value is null gets no part, no header and no delimiter.
			if (value != null) {
				HttpMetadata metadata = parameterMap.getMetadata(key);
				// With isLast true, the final entry is followed by an empty string, so no closing
				// end-request delimiter is written here.
				requestBuilder.append(generateMultipartHeader(metadata)).append(value)
							  .append(getMultipartDelimiter(iterator.hasNext(), true));
			}
		}
		
		return requestBuilder.toString();
	}
	
	public static String getMultipartDelimiter(boolean hasNext) {
		return getMultipartDelimiter(hasNext, false);
	}
	
	/**
	 * hasNext takes precedence over isLast. (true, any) gives the multipart delimiter, (false,
	 * true) gives "", and (false, false) gives endRequest.
	 */
	public static String getMultipartDelimiter(boolean hasNext, boolean isLast) {
		if (hasNext) {
			return C.connection.delimiter.multipart;
		} else if (isLast) {
			return "";
		} else {
			return C.connection.delimiter.endRequest;
		}
	}
	
	public static String getHttpErrorMessage(int code) {
		return "Http Response Code: " + code;
	}
}
