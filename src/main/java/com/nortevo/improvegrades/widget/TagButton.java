/*
 * Inflates an icon, a title and a badge into itself and fills them from the Icon, Title and Tag
 * XML attributes. After that, showTag and hideTag control only the badge.
 */
package com.nortevo.improvegrades.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.tools.StringUtils;

/**
 * 带数字角标的按钮：图标、标题和右上角的角标（属性 Icon、Title、Tag）
 */
public class TagButton extends RelativeLayout {

	private TextView tag = null;

	public TagButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot set to true, the inflated views become children of this layout, so
		// findViewById finds them here.
		LayoutInflater.from(context).inflate(R.layout.view_tag_button, this, true);
		tag = (TextView) findViewById(R.id.TagButton_Tag);
		ImageView icon = (ImageView) findViewById(R.id.TagButton_Icon);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagButton);
		((TextView) findViewById(R.id.TagButton_Title)).setText(a.getString(R.styleable.TagButton_Title));
		int iconRes = a.getResourceId(R.styleable.TagButton_Icon, 0);
		// A missing Icon attribute reads as 0 and hides the icon, so it takes no space.
		if (iconRes != 0)
			icon.setImageResource(iconRes);
		else
			icon.setVisibility(GONE);
		String count = a.getString(R.styleable.TagButton_Tag);
		a.recycle();
		// A missing or empty Tag attribute starts with the badge hidden.
		if (StringUtils.isEmpty(count))
			hideTag();
		else
			showTag(count);
	}

	/** 显示角标 */
	public void showTag(String count) {
		// Any string is shown as given, so the caller decides how large counts are written.
		tag.setText(count);
		tag.setVisibility(VISIBLE);
	}

	public void hideTag() {
		tag.setVisibility(GONE);
	}
}
