/*
 * Pairs a drawable resource id for a banner image with the URL opened when it is tapped.
 */
package com.nortevo.improvegrades.widget.viewpager;

/**
 * 轮播图的一项：图片与点击后打开的网页
 */
public class BannerItem {

	public int drawableId;
	public String url = null;

	public BannerItem(int drawableId, String url) {
		this.drawableId = drawableId;
		this.url = url;
	}
}
