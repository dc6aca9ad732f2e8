package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), which the registry does not serve.
 * getPlatform gives a new Platform for the two platforms the app shares to, or null for any other
 * name. Test hook: completeNextShareForTest().
 */
public class ShareSDK {

    private static boolean completeNextShare;

    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        }
        return null;
    }

    /**
     * For tests only: the next share() on any platform reports onComplete. No app code calls it.
     */
    public static synchronized void completeNextShareForTest() {
        completeNextShare = true;
    }

    static synchronized boolean takeCompleteNextShare() {
        boolean complete = completeNextShare;
        completeNextShare = false;
        return complete;
    }
}
