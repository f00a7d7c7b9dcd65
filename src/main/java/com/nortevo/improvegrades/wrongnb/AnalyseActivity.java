/*
 * Parses the JSON string in extra "data" and copies its title and url into the extras
 * CoachWebActivity reads, then runs the parent's setup.
 */
package com.nortevo.improvegrades.wrongnb;

import android.os.Bundle;

import com.nortevo.improvegrades.logic.selfstudy.CoachWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看一项错题解析：extra "data" 为解析的 JSON（"title"、"url"），在立体教辅网页中打开
 */
public class AnalyseActivity extends CoachWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// This must happen before super.onCreate, which reads the extras. If parsing fails,
			// the exception is printed and the extras are left unchanged.
			JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
			getIntent().putExtra(KEY_TITLE, data.optString("title"));
			getIntent().putExtra(KEY_URL, data.optString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}
}
