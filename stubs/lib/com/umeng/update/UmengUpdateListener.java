// Stand-in for Umeng update (com.umeng.update.UmengUpdateListener).
package com.umeng.update;

/** 更新检查结果：0 有更新，1 没有更新，2 无网络 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
