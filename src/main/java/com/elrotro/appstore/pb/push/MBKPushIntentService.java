/*
 * Reports fixed device tags to the igexin push SDK once it assigns a client id, and logs the
 * outcome. onReceiveClientId builds one Tag per fixed string and submits them all in a single
 * PushManager.setTag call, using the current time in milliseconds as the serial number. It then
 * maps the returned code to a message and hands that to Tracking.log. Every other callback is
 * empty, so pushed data, notification events, online state, command results and the service pid
 * are all ignored.
 */
package com.elrotro.appstore.pb.push;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.tracking.core.Tracking;

public class MBKPushIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // TextUtils.isEmpty is true for both null and "", so a missing client id skips tagging and
        // logging entirely.
        if (!TextUtils.isEmpty(clientid)) {
            int result;
            Tag[] list;

            // The last tag repeats the version text hard-coded in AppVersionActivity, so a version
            // bump must change both places.
            String[] tags = new String[]{ "xiaomi", "release", "1.0.1.180726" };
            list = new Tag[tags.length];
            // Each string gets its own Tag at the same index, so list always has exactly
            // tags.length entries (three here).
            for (int i = 0; i < tags.length; ++i) {
                Tag t = new Tag();
                t.setName(tags[i]);
                list[i] = t;
            }
            // 返回值0表示设置成功, 20001表示tag数量过大, 最大不能超过200个, 20002表示频率过快, 两次间隔应大于1s.
            result = PushManager.getInstance().setTag(context, list, "" + System.currentTimeMillis());

            // This initial text is what gets logged for any code with no case below, for example
            // 20007.
            String message = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25,\u672a\u77e5\u5f02\u5e38";
            switch (result) {
                case 0:
                    message = "\u8bbe\u7f6e\u6807\u7b7e\u6210\u529f";
                    break;

                case 20001:
                    message = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, tag\u6570\u91cf\u8fc7\u5927, \u6700\u5927\u4e0d\u80fd\u8d85\u8fc7200\u4e2a";
                    break;
                case 20002:
                    message = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u9891\u7387\u8fc7\u5feb, \u4e24\u6b21\u95f4\u9694\u5e94\u5927\u4e8e1s";
                    break;
                case 20003:
                    message = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u6807\u7b7e\u91cd\u590d";
                    break;
                case 20004:
                    message = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u670d\u52a1\u672a\u521d\u59cb\u5316\u6210\u529f";
                    break;
                case 20005:
                    message = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u672a\u77e5\u5f02\u5e38";
                    break;
                case 20006:
                    message = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, tag \u4e3a\u7a7a";
                    break;
                case 20008:
                    message = "\u8fd8\u672a\u767b\u9646\u6210\u529f";
                    break;
                case 20009:
                    message = "\u8be5\u5e94\u7528\u5df2\u7ecf\u5728\u9ed1\u540d\u5355\u4e2d,\u8bf7\u8054\u7cfb\u552e\u540e\u652f\u6301!";
                    break;
                case 20010:
                    message = "\u5df2\u5b58 tag \u8d85\u8fc7\u9650\u5236";
                    break;

                // Unlisted codes leave message at its initial value.
                default:
                    break;
            }

            // Runs for success and failure alike, so every client id callback produces exactly one
            // log entry.
            Tracking.log(message);
        }
    }

    /**
     * Messages and events in the empty callbacks below are dropped without any handling.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }
}
