/*
 * Shows each banner item as a centre-cropped image that opens the item's URL in CoachWebActivity
 * when tapped. In mode 1 the count is Integer.MAX_VALUE and positions map onto the items by
 * modulo, so the pager can keep moving forward. In any other mode there is one page per item.
 */
package com.nortevo.improvegrades.widget.viewpager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortevo.improvegrades.logic.selfstudy.CoachWebActivity;

import java.util.ArrayList;

/**
 * 轮播图：点击一张图打开它的网页。mode 为 1 时页数不限（循环），否则为图片张数
 */
public class BannerAdapter extends PagerAdapter {

	private Context context = null;
	private ArrayList<BannerItem> items = null;
	private int mode;

	public BannerAdapter(Context context, ArrayList<BannerItem> items, int mode) {
		this.context = context;
		this.items = items;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return mode == 1 ? Integer.MAX_VALUE : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page object, so identity matches
		// them and destroyItem can cast it back to a View.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 items, position 7 shows item 7 % 3 = 1; in non-looping mode the position is
		// already below the size.
		final BannerItem item = items.get(position % items.size());
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(item.drawableId);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CoachWebActivity.class);
				// The title extra is the same for every banner; only the URL comes from the item.
				intent.putExtra(CoachWebActivity.KEY_TITLE, "立体案例");
				intent.putExtra(CoachWebActivity.KEY_URL, item.url);
				context.startActivity(intent);
			}
		});
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
