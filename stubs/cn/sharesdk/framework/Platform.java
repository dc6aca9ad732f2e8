package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform), which the registry does not
 * serve. No share goes out from here. share() reports to the listener on the main looper, after it
 * returns: onError when the platform's client app is not installed (as on this machine), onCancel
 * when it is (nothing comes back from it). Only a test's own ShareSDK.completeNextShareForTest()
 * makes the next share report onComplete.
 */
public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;

    /**
     * The action code share results are reported with.
     */
    private static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public abstract String getName();

    /**
     * Package name of the client app the platform shares through.
     */
    protected abstract String getClientPackage();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * No share is sent and the params' content is never read, only checked for null. ShareSDK's
     * own Platform.share sends the content through the platform's client app.
     */
    public void share(final ShareParams params) {
        final boolean complete = ShareSDK.takeCompleteNextShare();
        final boolean clientValid = isClientValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (l == null) {
                    return;
                }
                if (complete) {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else if (params == null) {
                    l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("share params are null"));
                } else if (!clientValid) {
                    l.onError(Platform.this, ACTION_SHARE, new Exception(getName() + "客户端未安装"));
                } else {
                    l.onCancel(Platform.this, ACTION_SHARE);
                }
            }
        });
    }

    /**
     * Whether the client app is installed.
     */
    public boolean isClientValid() {
        Context context = MobSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * What to share. Only the setters and getters the app calls.
     */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String imageUrl;
        private String[] imageArray;
        private Bitmap imageData;
        private String siteUrl;
        private String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageArray(String[] imageArray) {
            this.imageArray = imageArray;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
