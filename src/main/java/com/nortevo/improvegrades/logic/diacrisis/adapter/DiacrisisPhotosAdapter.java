/*
 * Backs a grid of 60dp square rounded image cells, one cell per path string in dataList, each
 * loaded through an xUtils BitmapUtils whose default config shows the jiaui drawable while loading
 * and on failure. The list starts with a single empty-string entry, so one cell shows before any
 * image is added. addItem, replace, remove and setContent change the list and then call
 * notifyDataSetChanged so the view redraws. getContentList returns the live list, so callers who
 * change it must refresh the view themselves.
 */
package com.nortevo.improvegrades.logic.diacrisis.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.widget.RoundAngleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;

public class DiacrisisPhotosAdapter extends BaseAdapter {

	private BaseActivity context = null;
	/**
	 * 数据
	 */
	private ArrayList<String> dataList = null;
	/***
	 * 位图工具类
	 */
	private BitmapUtils bitmapUtils = null;
	/**
	 * 条目宽度
	 */
	private int width = 0;

	public DiacrisisPhotosAdapter(BaseActivity context) {
		this.context = context;

		this.dataList = new ArrayList<String>();
		this.dataList.add("");

		// 设置显示配置
		BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves decoded
		// bitmap memory but drops transparency.
		displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		displayConfig.setLoadFailedDrawable(context.getResources().getDrawable(
				R.drawable.jiaui));
		displayConfig.setLoadingDrawable(context.getResources().getDrawable(
				R.drawable.jiaui));

		// 配置图片加载类
		this.bitmapUtils = new BitmapUtils(context);
		this.bitmapUtils.configDefaultDisplayConfig(displayConfig);

		// 计算条目宽度（60dp）
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 60dp to pixels and rounds to the nearest pixel before truncating, e.g. density
		// 1.5 gives 60*1.5+0.5 = 90.5, which becomes 90.
		this.width = (int) (60 * density + 0.5f);
	}

	/**
	 * 添加图片
	 * @param path	图片路径
	 */
	public void addItem(String path) {
		dataList.add(path);
		notifyDataSetChanged();
	}
	/**
	 * 返回数据链表
	 * @return
	 */
	public ArrayList<String> getContentList(){
		return dataList;
	}
	/**
	 * 设置链表内容
	 * @param list
	 */
	public void setContent(ArrayList<String> list){
		// Keeps the caller's list itself, not a copy, so later addItem, replace and remove calls
		// change that same list.
		this.dataList = list;
		notifyDataSetChanged();
	}
	/**
	 * 替换图片
	 * @param position
	 * @param path
	 */
	public void replace(int position,String path){
		dataList.set(position, path);
		notifyDataSetChanged();
	}
	/**
	 * 删除图片
	 * @param position
	 */
	public void remove(int position) {
		dataList.remove(position);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public String getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoundAngleImageView img = null;
		if (convertView == null) {
			img = new RoundAngleImageView(context);
			img.setImageResource(R.drawable.jiaui);
			// AbsListView.LayoutParams matches the list or grid parent and fixes each cell to a
			// width-by-width square.
			img.setLayoutParams(new AbsListView.LayoutParams(width, width));
			convertView = img;
		} else {
			img = (RoundAngleImageView) convertView;
		}
		// Runs for new and recycled cells alike, so a reused view is pointed at this position's
		// path rather than keeping the old image.
		bitmapUtils.display(img, dataList.get(position));
		return convertView;
	}

}
