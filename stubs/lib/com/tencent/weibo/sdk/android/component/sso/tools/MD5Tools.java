// Stand-in for Tencent Weibo SDK's MD5Tools (com.tencent.weibo.sdk.android.component.sso.tools): real MD5.
package com.tencent.weibo.sdk.android.component.sso.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5工具 */
public class MD5Tools {

	/** 返回小写十六进制的MD5 */
	public static String getMD5String(byte[] source) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(source)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
