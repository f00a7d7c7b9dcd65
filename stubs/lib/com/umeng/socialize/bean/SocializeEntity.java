// Stand-in for Umeng social (com.umeng.socialize.bean.SocializeEntity): handed to SnsPostListener.onComplete.
package com.umeng.socialize.bean;

/** 分享实体 */
public class SocializeEntity {
}
