/*
 * Robolectric tests for Bundle-backed request and response holders. Each holder is built from a
 * Bundle or written to one under fixed "_wxapi_" keys, reads the shared BaseResp fields plus its
 * own, and reports a fixed getType number. The tests also cover ShowMessageReq's validity check on
 * its MediaMessage, the hex text that KeyDeriver.deriveKey returns, and how StringUtil.isEmpty
 * treats blank strings.
 */
package com.braviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import com.braviro.codec.KeyDeriver;
import com.braviro.extras.CreateChatroomHolder.CreateChatroomResp;
import com.braviro.extras.JoinChatroomHolder.JoinChatroomResp;
import com.braviro.extras.OpenWebviewHolder.OpenWebviewResp;
import com.braviro.message.GetMessageHolder.GetMessageReq;
import com.braviro.message.MediaMessage;
import com.braviro.message.ShowMessageHolder.ShowMessageReq;
import com.braviro.message.SimpleReqHolder.SimpleReq;
import com.braviro.response.BaseResp;
import com.braviro.util.StringUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleHoldersTest {

    /**
     * Fills only the four shared base keys; each test adds the keys of the holders it checks, so
     * one bundle can feed every holder at once.
     */
    private static Bundle respBundle() {
        Bundle b = new Bundle();
        b.putInt("_wxapi_baseresp_errcode", -2);
        b.putString("_wxapi_baseresp_errstr", "cancel");
        b.putString("_wxapi_baseresp_transaction", "t1");
        b.putString("_wxapi_baseresp_openId", "o1");
        return b;
    }

    /**
     * These four expected values must match those put in respBundle.
     */
    private static void assertBase(BaseResp r) {
        assertEquals(-2, r.errCode);
        assertEquals("cancel", r.errStr);
        assertEquals("t1", r.transaction);
        assertEquals("o1", r.openId);
    }

    @Test
    public void responsesReadBaseAndOwnKeys() {
        Bundle b = respBundle();
        b.putString("_wxapi_create_chatroom_ext_msg", "c");
        b.putString("_wxapi_join_chatroom_ext_msg", "j");
        b.putString("_wxapi_open_webview_result", "w");
        CreateChatroomResp create = new CreateChatroomResp(b);
        JoinChatroomResp join = new JoinChatroomResp(b);
        OpenWebviewResp web = new OpenWebviewResp(b);
        // SimpleReq takes the same response base keys; assertBase accepts it, so it is a BaseResp
        // as well.
        SimpleReq simple = new SimpleReq(b);
        assertBase(create);
        assertBase(join);
        assertBase(web);
        assertBase(simple);
        // Each holder reads only its own extra key from the shared bundle, so c, j and w do not
        // leak into one another.
        assertEquals("c", create.extMsg);
        assertEquals("j", join.extMsg);
        assertEquals("w", web.result);
        // The type numbers are fixed per class: 14 for create, 15 for join, 12 for web and 2 for
        // simple.
        assertEquals(14, create.getType());
        assertEquals(15, join.getType());
        assertEquals(12, web.getType());
        assertEquals(2, simple.getType());
    }

    @Test
    public void missingKeysLeaveDefaults() {
        // An empty bundle does not throw: the int field stays 0 and the strings stay null.
        OpenWebviewResp web = new OpenWebviewResp(new Bundle());
        assertEquals(0, web.errCode);
        assertNull(web.errStr);
        assertNull(web.result);
    }

    @Test
    public void getMessageReqRoundTripsAndIsAlwaysValid() {
        GetMessageReq req = new GetMessageReq();
        req.transaction = "t";
        req.lang = "zh";
        req.country = "CN";
        Bundle b = new Bundle();
        // toBundle writes into the caller's bundle and the Bundle constructor reads it back, so
        // transaction, lang and country must survive the round trip.
        req.toBundle(b);
        GetMessageReq back = new GetMessageReq(b);
        assertEquals("t", back.transaction);
        assertEquals("zh", back.lang);
        assertEquals("CN", back.country);
        assertEquals(3, back.getType());
        // Checked on a fresh, empty request, so GetMessageReq requires no field to be valid.
        assertTrue(new GetMessageReq().isValid());
    }

    @Test
    public void showMessageReqCarriesMediaMessageAndChecksIt() {
        ShowMessageReq req = new ShowMessageReq();
        // Invalid with no MediaMessage and still invalid with an empty one; filling title,
        // description, transaction and lang makes it valid, though the test does not separate
        // which of these is required.
        assertFalse(req.isValid());
        req.mediaMessage = new MediaMessage();
        assertFalse(req.isValid());
        req.mediaMessage.title = "story";
        req.mediaMessage.description = "d";
        req.transaction = "t";
        req.lang = "en";
        assertTrue(req.isValid());

        Bundle b = new Bundle();
        req.toBundle(b);
        // The MediaMessage travels inside the same bundle, and the restored request passes isValid
        // again.
        ShowMessageReq back = new ShowMessageReq(b);
        assertEquals(4, back.getType());
        assertEquals("t", back.transaction);
        assertEquals("en", back.lang);
        assertEquals("story", back.mediaMessage.title);
        assertEquals("d", back.mediaMessage.description);
        assertTrue(back.isValid());
    }

    @Test
    public void deriveKeyEncodesCharactersOneToEight() {
        // "ab" + 7 + "z" + suffix = "ab7zmMcShCsTr"; characters 1..8 are "b7zmMcSh"
        assertEquals("62377a6d4d635368", new String(KeyDeriver.deriveKey("ab", 7, "z")));
        // a null x is skipped, a null z is appended as "null"
        assertEquals("6e756c6c6d4d6353", new String(KeyDeriver.deriveKey(null, 1, null)));
    }

    @Test
    public void stringUtilOnlyNullOrEmptyIsEmpty() {
        // Only null and the empty string count as empty; a single space does not, so no trimming
        // takes place.
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        assertFalse(StringUtil.isEmpty(" "));
    }
}
