package com.nortevo.improvegrades.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;

/**
 * 查看图片。带 "url" 时显示网络图片；否则显示本地文件 "file"。"title" 为 true 时显示标题栏：
 * 第 "pos"/"count" 张和删除按钮，删除返回 RESULT_OK 并带回 "pos"。
 */
public class PhotosActivity extends BaseActivity {

	/** 1-based position of the picture in the caller's list, sent back on delete. */
	private int pos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setConcealTitle();
		setContentView(R.layout.activity_photos);

		Intent intent = getIntent();
		String uri = intent.hasExtra("url") ? intent.getStringExtra("url")
				: intent.getSerializableExtra("file").toString();
		bitmapUtils.display((ImageView) findViewById(R.id.Photo_Img), uri);

		if (intent.getBooleanExtra("title", false)) {
			pos = intent.getIntExtra("pos", 1);
			((TextView) findViewById(R.id.Title_Title_Text)).setText(pos + "/"
					+ intent.getIntExtra("count", 1));
			findViewById(R.id.Photo_Title_Layout).setVisibility(View.VISIBLE);
		}
	}

	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.Title_Back_But:
			finish();
			break;
		case R.id.Title_But:
			// 删除：调用方按 pos 删掉这张图片
			setResult(RESULT_OK, new Intent().putExtra("pos", pos));
			finish();
			break;
		default:
			break;
		}
	}
}
