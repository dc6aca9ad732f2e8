/*
 * Carries a media message plus language and country through a Bundle, and counts as valid only
 * when a media message is present and itself valid.
 */
package com.braviro.message;

import android.os.Bundle;
import com.braviro.response.MessageReqBase;

public class ShowMessageHolder {
    public static class ShowMessageReq extends MessageReqBase {
        public MediaMessage mediaMessage;
        public String lang;
        public String country;

        public ShowMessageReq() {
        }

        public ShowMessageReq(Bundle b) {
            fromBundle(b);
        }

        @Override
        public boolean isValid() {
            if (mediaMessage == null) {
                return false;
            }
            return mediaMessage.isValid();
        }

        @Override
        public void toBundle(final Bundle b) {
            // The codec builds a separate Bundle, and the base fields are written into it rather
            // than into b.
            final Bundle mediaMessageBundle = MediaMessage.MediaMessageCodec.toBundle(mediaMessage);
            super.toBundle(mediaMessageBundle);
            b.putString("_wxapi_showmessage_req_lang", lang);
            b.putString("_wxapi_showmessage_req_country", country);
            // It is merged last, so its media and base keys replace any same-named keys already in
            // b.
            b.putAll(mediaMessageBundle);
        }

        @Override
        public void fromBundle(final Bundle b) {
            super.fromBundle(b);
            lang = b.getString("_wxapi_showmessage_req_lang");
            country = b.getString("_wxapi_showmessage_req_country");
            // All fields are read back from the one merged Bundle.
            mediaMessage = MediaMessage.MediaMessageCodec.fromBundle(b);
        }

        @Override
        public int getType() {
            return 4;
        }
    }
}
