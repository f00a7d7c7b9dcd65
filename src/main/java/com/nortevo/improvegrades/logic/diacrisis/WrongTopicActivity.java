/*
 * Hosts the wrong-answer flow in one fragment container, starting with WrongTopicFragment and
 * switching to UploadExaminPaperSecond through next(). A full-screen popup offers camera, gallery
 * or close. While index is 1, either source button only switches to the second fragment, passing
 * pattern 1 or 2. Otherwise it launches the camera or picker intent from that fragment. The
 * photoUrl, voiceUrl and describe fields hold the data that UploadExaminPaperThird sends.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.tools.PathUtil;

import java.io.File;

public class WrongTopicActivity extends BaseActivity {
	
	public PopupWindow selectPop = null;
	protected Button pictureBut = null;
	protected Button photographBut = null;
	private Button closeBut = null;

	/**
	 * Created once and reused: next() shows it, and picker intents are started from it so their
	 * results arrive in its onActivityResult.
	 */
	private UploadExaminPaperSecond second = null;
	
	protected File photosName = null;// 拍照时保存的文件名
	protected final static int REQUEST_PICTURE = 1000;/** 上传图片 */
	protected final static int REQUEST_DELETE_PICTURE = 1001;
	/**
	 * At 1, the popup's source buttons switch fragments; any other value launches the camera or
	 * picker directly.
	 */
	protected int index = 1;
	
	/**
	 * Read by UploadExaminPaperThird when it builds its upload request.
	 */
	protected String photoUrl = null;
	protected String voiceUrl = null;
	protected String describe = null;
	
	protected final static int REQUEST_CODE_UPLOAD 	= 100;
	protected final static int REQUEST_CODE_SUBMIT 	= 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.fragment_layout);
		initUI();
		initPop();
	}

	private void initUI() {
		second = new UploadExaminPaperSecond();
		FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();  
		// Only the first fragment is added now; the second is shown later by next().
		ft.add(R.id.Fragmen_Layout, new WrongTopicFragment());
		ft.commit();
	}
	
	/**
	 * 加载添加图片弹窗
	 */
	private void initPop(){
		View view = LayoutInflater.from(this).inflate(R.layout.view_select_photo, null);
		selectPop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
		        LayoutParams.MATCH_PARENT, true);
		pictureBut = (Button) view.findViewById(R.id.SelectPhoto_Picture_But);
		pictureBut.setOnClickListener(onClickListener);
		photographBut = (Button) view.findViewById(R.id.SelectPhoto_Choose_But);
		photographBut.setOnClickListener(onClickListener);
		closeBut  = (Button) view.findViewById(R.id.SelectPhoto_Close_But);
		closeBut.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
			switch (v.getId()) 
			{
				case R.id.SelectPhoto_Picture_But:// 拍照
					try {
						selectPop.dismiss();
						
						// Camera button: with index 1 it only opens the second fragment with
						// pattern 1.
						if (index == 1) {
							next(1);
						} else {
							photosName = null;
							// A new file named by the current time in milliseconds, such as
							// <millis>.jpg in the image folder, receives the camera's output
							// through EXTRA_OUTPUT.
							photosName = new File(PathUtil.getImagePath(WrongTopicActivity.this), 
									System.currentTimeMillis() + ".jpg");
							second.startActivityForResult(
									new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photosName)), 
									REQUEST_PICTURE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case R.id.SelectPhoto_Choose_But:// 从相册中选取
					selectPop.dismiss();
					if (index == 1) {
						// Gallery button: pattern 2 for the same first-time switch.
						next(2);
					} else {
						second.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
					}
					break;
					
				case R.id.SelectPhoto_Close_But:// 关闭弹窗
					selectPop.dismiss();
					break;
					
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Finishes the activity whichever view is passed in.
	 */
	public void onClickListener(View v) {
		finish();
	}
	
	private void next(int pattern) {
		second.pattern = pattern;
		FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();  
		ft.replace(R.id.Fragmen_Layout, second);  
		// On the back stack, so Back returns to the first fragment instead of closing the
		// activity.
		ft.addToBackStack(null);   
		ft.commit();  
	}
}
