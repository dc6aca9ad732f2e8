package com.opensource.svgaplayer;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for com.opensource.svgaplayer.SVGAParser (SVGAPlayer, not served; no SVGA renderer here).
 * parse() reads an asset in the SVGA 1.x form, a zip whose movie.spec (JSON) gives the movie's
 * fps and frames, and answers onComplete with those on the calling thread. An asset that
 * is missing or not in that form answers onError.
 */
public class SVGAParser {
    private final Context context;

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void parse(String assetsName, ParseCompletion callback) {
        SVGAVideoEntity entity;
        try {
            InputStream in = context.getAssets().open(assetsName);
            try {
                entity = read(in);
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            callback.onError();
            return;
        }
        callback.onComplete(entity);
    }

    private static SVGAVideoEntity read(InputStream in) throws IOException, JSONException {
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            if ("movie.spec".equals(entry.getName())) {
                ByteArrayOutputStream spec = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = zip.read(buffer)) > 0) {
                    spec.write(buffer, 0, n);
                }
                JSONObject movie = new JSONObject(spec.toString("UTF-8")).getJSONObject("movie");
                return new SVGAVideoEntity(movie.getInt("fps"), movie.getInt("frames"));
            }
        }
        // An SVGA 2.x file is not a zip holding movie.spec, so in this stub it ends here and the
        // caller gets onError, unlike SVGAPlayer, which parses that form too.
        throw new IOException("no movie.spec");
    }
}
