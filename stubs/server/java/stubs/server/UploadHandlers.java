// Part of the stand-in for the app's backend: the file host (media and avatar uploads) and the files
// it serves back under /files/.
package stubs.server;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import stubs.server.FenravoServer.Fail;
import stubs.server.FenravoServer.Req;
import stubs.server.FenravoServer.Router;

final class UploadHandlers {
    private final Store s;

    UploadHandlers(Store s) {
        this.s = s;
    }

    void routes(Router r) {
        r.post("/filesystem/oss/upload", this::upload);
        r.post("/filesystem/oss/photo/upload", this::photo);
        r.get("/files/{name}", this::serve);
    }

    private Multipart.Part file(Req q) {
        for (Multipart.Part p : q.parts.values()) if (p.fileName != null && p.data.length > 0) return p;
        throw new Fail(-1, "no file part");
    }

    /** Width and height from a PNG or GIF header or a JPEG's SOFn marker; 0 for other formats. */
    static int[] size(byte[] d) {
        if (d.length > 24 && d[0] == (byte) 0x89 && d[1] == 'P') {
            return new int[]{((d[16] & 255) << 24) | ((d[17] & 255) << 16) | ((d[18] & 255) << 8) | (d[19] & 255),
                    ((d[20] & 255) << 24) | ((d[21] & 255) << 16) | ((d[22] & 255) << 8) | (d[23] & 255)};
        }
        if (d.length > 10 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return new int[]{(d[6] & 255) | ((d[7] & 255) << 8), (d[8] & 255) | ((d[9] & 255) << 8)};
        }
        // JPEG: walk the marker segments to the first SOFn (not DHT C4, JPG C8, DAC CC): height, then width
        for (int i = 2; i + 8 < d.length && (d[0] & 255) == 0xFF && (d[1] & 255) == 0xD8 && (d[i] & 255) == 0xFF; ) {
            int m = d[i + 1] & 255;
            if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
                return new int[]{((d[i + 7] & 255) << 8) | (d[i + 8] & 255), ((d[i + 5] & 255) << 8) | (d[i + 6] & 255)};
            }
            i += m == 0xFF ? 1 : 2 + (((d[i + 2] & 255) << 8) | (d[i + 3] & 255));
        }
        return new int[]{0, 0};
    }

    private String store(Multipart.Part p) {
        String type = p.contentType;
        if (type == null || type.endsWith("/*")) {
            int[] wh = size(p.data);
            type = wh[0] == 0 ? "application/octet-stream" : p.data[0] == 'G' ? "image/gif" : p.data[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
        }
        return s.saveFile(p.fileName, type, p.data);
    }

    /** Media for a new post (area, fenravoType and the file). */
    private Object upload(Req q) {
        Multipart.Part p = file(q);
        String url = s.url(store(p));
        int[] wh = size(p.data);
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("mediaUrlNew", url);
        o.addProperty("previewUrl", url);
        o.addProperty("mediaPreviewUrlNew", url);
        o.addProperty("fileName", p.fileName);
        o.addProperty("width", wh[0]);
        o.addProperty("height", wh[1]);
        o.addProperty("mediaSize", p.data.length);
        o.addProperty("param", "");
        return o;
    }

    /** An avatar; the account shows it once user/update names it. */
    private Object photo(Req q) {
        String url = s.url(store(file(q)));
        JsonObject o = new JsonObject();
        o.addProperty("urlFile", url);
        o.addProperty("userImageOriginal", url);
        o.addProperty("userImageNew", url);
        return o;
    }

    private Object serve(Req q) {
        Store.StoredFile f = s.files.get(q.s("name"));
        if (f == null) return new MockResponse().setResponseCode(404);
        return new MockResponse().setHeader("Content-Type", f.type).setBody(new Buffer().write(f.data));
    }
}
