/*
 * Turns a gallery Uri into a file path, shrinks a photo into a JPEG of bounded size, and opens
 * files for upload. compressToFile decodes in two passes, first reading only the bounds and then a
 * subsampled bitmap. It then lowers JPEG quality step by step until the size limit or the quality
 * floor is reached.
 */
package com.nortevo.improvegrades.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具：相册路径、压缩、读取上传流
 */
public class ImageUtlis {

	/** 压缩时图片的最长边 */
	private static final int MAX_SIDE = 1280;

	/** 相册返回的 Uri（content 或 file）对应的文件路径，无法得知时为 "" */
	public static String getAlbumPhotos(Context context, Uri uri) {
		// A file Uri already carries the path, so the content provider is not queried.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		// Asks the media provider for the DATA column; a missing provider, no row or a null value
		// all end as "".
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		return path == null ? "" : path;
	}

	/**
	 * 把 src 缩放并压成 JPEG 写到 dst（两者可以是同一文件），大小尽量不超过 kb KB。失败时为 false。
	 */
	public static boolean compressToFile(File src, File dst, int kb) {
		if (src == null || dst == null || !src.isFile())
			return false;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
			// filled in.
			decode(src, opts);
			int sample = 1;
			// Doubles the sample size until the longest side fits. For 4000x3000 the longest side
			// goes 4000, then 2000, then 1000, so sample is 4 and the bitmap decodes at about
			// 1000x750.
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE)
				sample *= 2;
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bitmap = decode(src, opts);
			if (bitmap == null)
				return false;
			// All JPEG bytes are kept in memory, and dst is opened only after src has been read
			// and closed, which is what lets src and dst be the same file.
			ByteArrayOutputStream out = compress(bitmap, kb);
			bitmap.recycle();
			FileOutputStream fos = new FileOutputStream(dst);
			out.writeTo(fos);
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static Bitmap decode(File file, BitmapFactory.Options opts) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			// Both decode passes reuse this helper, which closes the stream even when decoding
			// throws.
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/** 从质量 90 往下每次减 10，直到不超过 kb KB（最低 10） */
	private static ByteArrayOutputStream compress(Bitmap bitmap, int kb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Takes at most nine passes. With kb = 100, quality goes 90, 80, 70 and so on while the
		// output exceeds 102400 bytes, and it stops at 10 even if the result is still larger.
		while (out.size() > kb * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out;
	}

	/** 读取要上传的文件 */
	public static InputStream getPhotosInputStream(Context context, File file) throws FileNotFoundException {
		return new FileInputStream(file);
	}

	/** 读取要上传的文件（图片或录音） */
	public static InputStream getPhotosInputStream(Context context, String path) throws FileNotFoundException {
		return new FileInputStream(path);
	}
}
