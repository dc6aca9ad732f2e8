/*
 * Carries lang and country through a Bundle; toBundle and fromBundle share the same two keys, so a
 * written request reads back with the same values.
 */
package com.braviro.message;

import android.os.Bundle;
import com.braviro.response.MessageReqBase;

public final class GetMessageHolder {
    public static class GetMessageReq extends MessageReqBase {

        public String lang;
        public String country;

        public GetMessageReq() {
        }

        public GetMessageReq(Bundle b) {
            fromBundle(b);
        }

        @Override
        public boolean isValid() {
            // No field is required, so a null lang or country still counts as valid.
            return true;
        }

        @Override
        public void toBundle(final Bundle b) {
            // The base fields go in first, so they share the Bundle with these keys.
            super.toBundle(b);
            b.putString("_wxapi_getmessage_req_lang", lang);
            b.putString("_wxapi_getmessage_req_country", country);
        }

        @Override
        public void fromBundle(final Bundle b) {
            super.fromBundle(b);
            lang = b.getString("_wxapi_getmessage_req_lang");
            country = b.getString("_wxapi_getmessage_req_country");
        }

        @Override
        public int getType() {
            return 3;
        }
    }
}
