// Stand-in for Umeng push (com.umeng.message.entity.UMessage): only the custom payload.
package com.umeng.message.entity;

/** 推送消息 */
public class UMessage {

	/** 自定义内容（JSON文本） */
	public String custom;
}
