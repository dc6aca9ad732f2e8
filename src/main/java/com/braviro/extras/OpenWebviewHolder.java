/*
 * Reads a webview result from a Bundle: the shared BaseResp fields, then one result string.
 */
package com.braviro.extras;

import android.os.Bundle;
import com.braviro.response.BaseResp;

public class OpenWebviewHolder {
    public static class OpenWebviewResp extends BaseResp {
        public String result;

        public OpenWebviewResp() {
        }

        public OpenWebviewResp(Bundle b) {
            fromBundle(b);
        }

        @Override
        public void fromBundle(final Bundle b) {
            super.fromBundle(b);
            result = b.getString("_wxapi_open_webview_result");
        }

        @Override
        public int getType() {
            // A fixed type code that tells this response apart from the other responses.
            return 12;
        }
    }
}
