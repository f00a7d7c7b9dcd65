// Stand-in for xUtils' com.lidroid.xutils.BitmapUtils: loads an http(s) URL or a local file path on a
// background thread and shows it in the view on the main thread; a loaded http image is kept as a file
// per address in the app's cache directory.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

/**
 * 图片加载。先显示加载中图片，成功后显示图片，失败或地址为空时显示失败图片。
 * ImageView 设为图片，其他 View 设为背景。
 */
public class BitmapUtils {

	private final Context context;
	private BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
	/** 每个 View 最后要显示的地址，复用的列表项只显示最后一次的图片 */
	private final WeakHashMap<View, String> shown = new WeakHashMap<View, String>();

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultLoadingImage(int resId) {
		defaultConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
	}

	public void configDefaultLoadFailedImage(int resId) {
		defaultConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
	}

	public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		defaultConfig.setBitmapMaxSize(new BitmapSize(maxWidth, maxHeight));
	}

	public void configDefaultShowOriginal(boolean showOriginal) {
		defaultConfig.setShowOriginal(showOriginal);
	}

	public void configDefaultDisplayConfig(BitmapDisplayConfig displayConfig) {
		defaultConfig = displayConfig;
	}

	public void display(View container, String uri) {
		display(container, uri, defaultConfig);
	}

	public void display(final View container, final String uri, final BitmapDisplayConfig config) {
		shown.put(container, uri);
		if (uri == null || uri.length() == 0) {
			show(container, config.getLoadFailedDrawable());
			return;
		}
		show(container, config.getLoadingDrawable());
		BitmapSize size = config.getBitmapMaxSize();
		final BitmapSize maxSize = config.isShowOriginal() ? null
				: size != null ? size : BitmapCommonUtils.getScreenSize(context);
		final Handler main = new Handler(Looper.getMainLooper());
		// A new thread for each call and no memory cache here: every display reads the file or
		// address again, where xUtils first looks in its in-memory cache and runs loads on a
		// thread pool.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, maxSize, config.getBitmapConfig(), cacheFile(uri));
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(shown.get(container))) {
							return;
						}
						show(container, bitmap == null ? config.getLoadFailedDrawable()
								: new BitmapDrawable(context.getResources(), bitmap));
					}
				});
			}
		}.start();
	}

	/** 磁盘缓存中的图片文件（加载过的 http 图片），没有时为 null */
	public File getBitmapFileFromDiskCache(String uri) {
		File file = cacheFile(uri);
		return file.isFile() ? file : null;
	}

	/** 地址在缓存目录中的文件，一个地址一个文件 */
	private File cacheFile(String uri) {
		return new File(context.getCacheDir(), URLEncoder.encode(uri, StandardCharsets.UTF_8));
	}

	/**
	 * 读取并解码图片，按最大尺寸缩小；http 图片写入 cache；失败返回 null
	 */
	private static Bitmap load(String uri, BitmapSize maxSize, Bitmap.Config bitmapConfig, File cache) {
		try {
			boolean http = uri.startsWith("http://") || uri.startsWith("https://");
			InputStream in = http ? new URL(uri).openStream() : new FileInputStream(uri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			HttpUtils.copy(in, out);
			byte[] data = out.toByteArray();
			if (http) {
				File part = new File(cache.getPath() + ".part");
				FileOutputStream file = new FileOutputStream(part);
				file.write(data);
				file.close();
				part.renameTo(cache);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = bitmapConfig != null ? bitmapConfig : Bitmap.Config.ARGB_8888;
			options.inSampleSize = 1;
			if (maxSize != null && maxSize.getWidth() > 0 && maxSize.getHeight() > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				options.inJustDecodeBounds = false;
				while (options.outWidth / options.inSampleSize > maxSize.getWidth()
						|| options.outHeight / options.inSampleSize > maxSize.getHeight()) {
					options.inSampleSize *= 2;
				}
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	private void show(View container, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		Drawable.ConstantState state = drawable.getConstantState();
		Drawable own = state != null ? state.newDrawable(context.getResources()) : drawable;
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(own);
		} else {
			container.setBackgroundDrawable(own);
		}
	}
}
