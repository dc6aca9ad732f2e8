/*
 * Concatenates the arguments with a fixed suffix and encodes eight of its characters into key
 * bytes.
 */
package com.braviro.codec;

import com.sdk.open.api.util.ByteEncoder;

public final class KeyDeriver {
    public static byte[] deriveKey(String x, int y, String z) {
        StringBuffer buffer = new StringBuffer();

        // 1.组装字符串
        if (x != null) {
            buffer.append(x);
        }
        // The nine-character suffix keeps the length at least ten, so substring(1, 9) cannot fail.
        buffer.append(y).append(z).append("mMcShCsTr");

        // 2.取第1到8位字符编码
        return ByteEncoder.encode(buffer.toString().substring(1, 9).getBytes()).getBytes();
    }
}
