/*
 * A response with no fields of its own beyond the base ones, which fromBundle fills from the
 * Bundle.
 */
package com.braviro.message;

import android.os.Bundle;
import com.braviro.response.BaseResp;

public class SimpleReqHolder {
    public static class SimpleReq extends BaseResp {
        public SimpleReq() {
        }

        public SimpleReq(Bundle b) {
            // This dispatches to the override, which only forwards to BaseResp.
            fromBundle(b);
        }

        @Override
        public void fromBundle(final Bundle b) {
            super.fromBundle(b);
        }

        @Override
        public int getType() {
            return 2;
        }
    }
}
