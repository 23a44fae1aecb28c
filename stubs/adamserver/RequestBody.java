/*
 * Stand-in (not the vendor's code): part of the stand-in ADAM server used for local runs and tests.
 * Reads the request parameters the app sends: urlencoded bodies (Volley, Apache HttpClient) and the
 * multipart bodies AdamClient.multipartRequest writes (boundary ---VendorAdam<millis>---).
 */
package adamserver;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class RequestBody {

    /** Text parameters, in the order they came. */
    final Map<String, String> fields = new LinkedHashMap<>();
    /** File parts: part name -> bytes. */
    final Map<String, byte[]> files = new LinkedHashMap<>();

    /**
     * @param contentType the Content-Type header (may be null)
     * @param body        the raw body
     */
    RequestBody(String contentType, byte[] body) {
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).trim();
            parseMultipart(body, boundary);
        } else {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
        }
    }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0)
                break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            int contentEnd = next - 2; // CRLF before the next delimiter
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headerEnd + 4, Math.max(0, contentEnd - headerEnd - 4));

            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename != null) {
                files.put(name, content.toByteArray());
            } else {
                String value = content.toString(StandardCharsets.UTF_8);
                // push token and user fields are URL-encoded by both multipart methods of AdamClient
                boolean encoded = name.equals("push_token") || name.startsWith("user_");
                fields.put(name, encoded ? decode(value) : value);
            }
            pos = next;
        }
    }

    /** The value of name="..." in the Content-Disposition header. */
    private static String headerParam(String headers, String param) {
        String marker = " " + param + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0)
            return null;
        int from = i + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
