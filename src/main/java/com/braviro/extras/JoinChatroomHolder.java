/*
 * Reads a chat-room join result from a Bundle: the base fields through BaseResp first, then an
 * extra message string.
 */
package com.braviro.extras;

import android.os.Bundle;
import com.braviro.response.BaseResp;

public class JoinChatroomHolder {
    public static class JoinChatroomResp extends BaseResp {
        public String extMsg;

        public JoinChatroomResp() {
        }

        public JoinChatroomResp(Bundle b) {
            // The overridden fromBundle runs here, so the subclass key is read too.
            fromBundle(b);
        }

        @Override
        public void fromBundle(final Bundle b) {
            super.fromBundle(b);
            extMsg = b.getString("_wxapi_join_chatroom_ext_msg");
        }

        @Override
        public int getType() {
            return 15;
        }
    }
}
