package com.nortevo.improvegrades.customcamera.clip.cropper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageViewTest {

	@Test
	public void letterboxedImageIsCroppedWhereTheWindowIs() {
		// 100x50, its top 10 rows black, shown at scale 2 in a 200x200 view: 50 px bars above and below.
		Bitmap photo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.WHITE);
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 10; y++)
				photo.setPixel(x, y, Color.BLACK);
		CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
		view.setImageBitmap(photo);
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 200);
		// The window starts 10% inside the image: view (20, 60) to (180, 140), bitmap (10, 5) to (90, 45).
		Bitmap crop = view.getCroppedImage();
		assertEquals(80, crop.getWidth());
		assertEquals(40, crop.getHeight());
		assertEquals(Color.BLACK, crop.getPixel(0, 0));
		assertEquals(Color.WHITE, crop.getPixel(0, 5));
	}
}
