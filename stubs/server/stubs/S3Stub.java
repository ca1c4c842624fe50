// Stand-in for Amazon S3 (<bucket>.s3.amazonaws.com or s3.amazonaws.com/<bucket>): PUT stores an
// object and answers the quoted hex MD5 of its body as ETag (the SDK checks it), GET/HEAD return it.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class S3Stub implements StubServer.Service {
    private static class StoredObject {
        final byte[] data;
        final String contentType;
        final String etag;

        StoredObject(byte[] data, String contentType, String etag) {
            this.data = data;
            this.contentType = contentType;
            this.etag = etag;
        }
    }

    private final Map<String, StoredObject> mObjects = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String key = host.equals("s3.amazonaws.com") ? path.substring(1)
                : host.substring(0, host.length() - ".s3.amazonaws.com".length()) + path;
        String method = ex.getRequestMethod();
        if (method.equals("PUT")) {
            byte[] data = StubServer.body(ex);
            StoredObject object = new StoredObject(data, ex.getRequestHeaders().getFirst("Content-Type"),
                    "\"" + md5(data) + "\"");
            mObjects.put(key, object);
            StubServer.exactHeader(ex, "ETag", object.etag);
            StubServer.send(ex, 200, null, new byte[0]);
            return;
        }
        StoredObject object = mObjects.get(key);
        if (object == null) {
            String error = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><Key>" + key + "</Key></Error>";
            StubServer.send(ex, 404, "application/xml", error.getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") || method.equals("HEAD")) {
            StubServer.exactHeader(ex, "ETag", object.etag);
            StubServer.send(ex, 200, object.contentType == null ? "binary/octet-stream" : object.contentType,
                    object.data);
        } else {
            StubServer.send(ex, 405, "application/xml", "<Error><Code>MethodNotAllowed</Code></Error>"
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
