// Stand-in server (no part of the app): the read-only catalog of the stand-in for the app's server,
// loaded from catalog.json next to this file, with the media/ placeholder files it serves.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Categories (sortNo 1..9; below 7 picture books, 7 and up audio), their items, and the other
 * lists of the data file. URLs in the file are relative to the server unless they start with http.
 */
class Catalog {

    final File dir;
    final JsonObject data;
    final Map<Integer, JsonObject> categoryBySortNo = new LinkedHashMap<>();
    final Map<String, JsonObject> itemById = new LinkedHashMap<>();

    Catalog(File dir) throws IOException {
        this.dir = dir;
        try (Reader in = new InputStreamReader(new java.io.FileInputStream(new File(dir, "catalog.json")), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("categories")) {
            categoryBySortNo.put(e.getAsJsonObject().get("sortNo").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("items")) {
            itemById.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
    }

    /**
     * The folder holding catalog.json: the setting standin.data, else stubs/standin/server found
     * from the working folder or from where this class was loaded (a build folder of the project).
     */
    static File findDir() {
        String set = System.getProperty("standin.data");
        if (set != null) return new File(set);
        List<File> starts = new ArrayList<>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(Catalog.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException ignored) {
        }
        for (File start : starts) {
            for (File f = start; f != null; f = f.getParentFile()) {
                File dir = new File(f, "stubs/standin/server");
                if (new File(dir, "catalog.json").isFile()) return dir;
            }
        }
        throw new IllegalStateException("stubs/standin/server/catalog.json not found; set -Dstandin.data=<folder>");
    }

    JsonArray array(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    List<JsonObject> itemsOf(int sortNo) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : itemById.values()) {
            if (item.get("sortNo").getAsInt() == sortNo) list.add(item);
        }
        return list;
    }

    /** A file under media/, or null when there is none (no path may leave the folder). */
    File media(String name) {
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\")) return null;
        File f = new File(new File(dir, "media"), name);
        return f.isFile() ? f : null;
    }

    /** Size in bytes of a media file named by a relative URL (0 if it is not one). */
    int sizeOf(String url) {
        File f = url == null ? null : media(mediaName(url));
        return f == null ? 0 : (int) f.length();
    }

    /** Length in whole seconds (rounded up) of a WAV media file named by a relative URL. */
    int secondsOf(String url) {
        File f = url == null ? null : media(mediaName(url));
        if (f == null || !f.getName().endsWith(".wav")) return 0;
        try {
            byte[] b = Files.readAllBytes(f.toPath());
            int byteRate = le32(b, 28);
            int pos = 12;
            while (pos + 8 <= b.length) {
                int size = le32(b, pos + 4);
                if (b[pos] == 'd' && b[pos + 1] == 'a' && b[pos + 2] == 't' && b[pos + 3] == 'a') {
                    return byteRate <= 0 ? 0 : (size + byteRate - 1) / byteRate;
                }
                pos += 8 + size + (size & 1);
            }
        } catch (IOException ignored) {
        }
        return 0;
    }

    private static String mediaName(String url) {
        if (!url.startsWith("media/")) return "";
        String name = url.substring("media/".length());
        int q = name.indexOf('?');
        return q < 0 ? name : name.substring(0, q);
    }

    private static int le32(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }
}
