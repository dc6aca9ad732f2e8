/*
 * Reads a chat-room creation result from a Bundle: the base fields through BaseResp, then an extra
 * message string.
 */
package com.braviro.extras;

import android.os.Bundle;
import com.braviro.response.BaseResp;

public class CreateChatroomHolder {
    public static class CreateChatroomResp extends BaseResp {
        public String extMsg;

        public CreateChatroomResp() {
        }

        public CreateChatroomResp(Bundle b) {
            fromBundle(b);
        }

        @Override
        public void fromBundle(final Bundle b) {
            super.fromBundle(b);
            // This is null when the key is absent from the Bundle.
            extMsg = b.getString("_wxapi_create_chatroom_ext_msg");
        }

        @Override
        public int getType() {
            return 14;
        }
    }
}
