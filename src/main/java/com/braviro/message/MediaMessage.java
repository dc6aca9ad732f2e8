/*
 * Holds a media item's title, description and thumbnail bytes, with a nested codec that copies
 * them into and out of a Bundle under fixed keys.
 */
package com.braviro.message;

import android.os.Bundle;
import com.braviro.util.StringUtil;

public class MediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;

    /**
     * A message needs a title.
     */
    public boolean isValid() {
        return !StringUtil.isEmpty(title);
    }

    public static class MediaMessageCodec {
        /**
         * A null message yields an empty Bundle rather than an error; the keys written here must
         * match those read in fromBundle.
         */
        public static Bundle toBundle(MediaMessage message) {
            final Bundle b = new Bundle();
            if (message != null) {
                b.putString("_wxobject_title", message.title);
                b.putString("_wxobject_description", message.description);
                b.putByteArray("_wxobject_thumbdata", message.thumbData);
            }
            return b;
        }

        /**
         * The Bundle must not be null; any key it lacks leaves that field null.
         */
        public static MediaMessage fromBundle(Bundle b) {
            final MediaMessage message = new MediaMessage();
            message.title = b.getString("_wxobject_title");
            message.description = b.getString("_wxobject_description");
            message.thumbData = b.getByteArray("_wxobject_thumbdata");
            return message;
        }
    }
}
