// Stand-in for Umeng update (com.umeng.update.UmengDialogButtonListener).
package com.umeng.update;

/** 更新对话框按钮监听 */
public interface UmengDialogButtonListener {

	void onClick(int status);
}
