/*
 * Part of the API server stand-in: reads the parts of a multipart/form-data body (the app's file uploads,
 * Apache httpmime's MultipartEntity), each with its field name, file name and bytes.
 */
package com.dw.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class Multipart {
    final String name;
    final String fileName;
    final String contentType;
    final byte[] data;

    private Multipart(String name, String fileName, String contentType, byte[] data) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
    }

    /** The part sent under the field name, or Rc.PARAM_ERROR when the body has none. */
    static Multipart part(ApiRequest request, String field) throws ApiException {
        String type = request.contentType;
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            throw new ApiException(Rc.PARAM_ERROR, "not a multipart upload");
        }
        String boundary = type.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        byte[] body = request.bodyBytes;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = attribute(head, "name");
            if (field.equals(name)) {
                String partType = null;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        partType = line.substring("content-type:".length()).trim();
                    }
                }
                // The part's bytes run up to the CRLF before the next delimiter.
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                return new Multipart(name, attribute(head, "filename"), partType, data);
            }
            pos = next;
        }
        throw new ApiException(Rc.PARAM_ERROR, "no part " + field);
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        int end = head.indexOf('"', start);
        return end < 0 ? null : head.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
