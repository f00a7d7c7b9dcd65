/*
 * Adds nothing to ListView; both constructors only pass through, so it behaves as a plain
 * ListView.
 */
package com.nortevo.improvegrades.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 聊天记录列表（普通 ListView）
 */
public class RefreshListView extends ListView {

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
