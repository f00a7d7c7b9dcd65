// Stand-in for Umeng update (com.umeng.update.UpdateResponse): the stand-in never has an update to describe.
package com.umeng.update;

/** 更新信息 */
public class UpdateResponse {
}
