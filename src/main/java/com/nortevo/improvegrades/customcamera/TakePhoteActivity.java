/*
 * Gets a picture, lets the user crop it and writes the crop as a JPEG. onCreate picks the source
 * and target files and either loads the picture at once or launches the camera first, and
 * onActivityResult loads the photo once the camera returns. The confirm button's save then writes
 * the cropped bitmap to target and hands back its path. source and target are the only state these
 * steps share, and in camera mode both point at the same file.
 */
package com.nortevo.improvegrades.customcamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.customcamera.clip.cropper.CropImageView;
import com.nortevo.improvegrades.tools.PathUtil;

/**
 * 拍照并裁剪。
 * 相机模式（"crop_hint"、"take_photo_hint"）：打开系统相机，照片存入图片目录，裁剪结果覆盖该文件。
 * 裁剪模式（"crop" 为 true、"path"、"desDir"、"desName"）：裁剪 path，结果写到 desDir/desName。
 * 确定返回 RESULT_OK 和 "path"（保存的 JPEG）；取消或返回键为 RESULT_CANCELED。
 */
public class TakePhoteActivity extends BaseActivity {

	private static final int REQUEST_CAMERA = 1;
	/** Longest side of the picture loaded for cropping; larger pictures are read scaled down. */
	private static final int MAX_SIDE = 2048;

	private CropImageView cropImageView = null;
	/** The picture to crop and the JPEG the crop is written to. */
	private File source = null;
	private File target = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setConcealTitle();
		setContentView(R.layout.activity_take_phote);
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);

		Intent intent = getIntent();
		((TextView) findViewById(R.id.crop_hint)).setText(intent.getStringExtra("crop_hint"));
		if (intent.getBooleanExtra("crop", false)) {
			source = new File(intent.getStringExtra("path"));
			target = new File(intent.getStringExtra("desDir"), intent.getStringExtra("desName"));
			showSource();
		} else {
			// Named by the current time in milliseconds inside the app's image directory. Because
			// target is this same file, the crop overwrites the photo.
			source = new File(PathUtil.getImagePath(this), System.currentTimeMillis() + ".jpg");
			target = source;
			show(intent.getStringExtra("take_photo_hint"));
			// EXTRA_OUTPUT makes the camera write the full-size picture to source rather than
			// return a thumbnail in the result intent.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
					MediaStore.EXTRA_OUTPUT, Uri.fromFile(source)), REQUEST_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 没拍照就关闭，结果为 RESULT_CANCELED
		if (resultCode == RESULT_OK)
			showSource();
		else
			finish();
	}

	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.crop_confirm:
			save();
			break;
		case R.id.crop_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the source picture in the crop view; a picture that cannot be read closes the screen.
	 */
	private void showSource() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source.getPath(), options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles the sample size until the longest side divided by it is at most MAX_SIDE. For a
		// 4000x3000 photo, 4000/1 = 4000 is too large and 4000/2 = 2000 fits, so inSampleSize ends
		// at 2.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
			options.inSampleSize *= 2;
		// The second pass decodes the pixels at the reduced size. It gives null when the file is
		// missing or cannot be decoded as an image.
		Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
		if (bitmap == null) {
			show(R.string.TakePhoteStr_Failed);
			finish();
		} else {
			cropImageView.setImageBitmap(bitmap);
		}
	}

	/** 保存裁剪结果并返回其路径 */
	private void save() {
		try {
			FileOutputStream out = new FileOutputStream(target);
			cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("path", target.getAbsolutePath()));
			finish();
		} catch (IOException e) {
			show(R.string.TakePhoteStr_Failed);
		}
	}
}
