/*
 * Shows a styled dialog with a title, a message, a confirm button and a close button. One shared
 * click handler dismisses the dialog and then tells the listener which button was pressed. The
 * setters return the dialog so calls can be chained before show().
 */
package com.nortevo.improvegrades.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevo.improvegrades.R;

/**
 * 提示框：标题、内容、一个确定按钮和关闭按钮。两个按钮都先关掉对话框，再通知监听。
 */
public class TfbDialog extends Dialog {

	private TextView title = null;
	private TextView message = null;
	private Button positive = null;
	private OnTfbClickListener listener = null;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissing first means the listener can show another dialog or close the screen
			// without this one still being on top.
			dismiss();
			if (listener == null)
				return;
			// Any id other than the confirm button is treated as close.
			if (v.getId() == R.id.TfbDialog_Positive_But)
				listener.onConfirmClickListener(v);
			else
				listener.onCloseClickListener(v);
		}
	};

	public TfbDialog(Context context) {
		// The views are looked up once here, so every setter works on them directly and can be
		// called before show().
		super(context, R.style.customDialog);
		setContentView(R.layout.view_tfb_dialog);
		title = (TextView) findViewById(R.id.TfbDialog_Title);
		message = (TextView) findViewById(R.id.TfbDialog_Message);
		positive = (Button) findViewById(R.id.TfbDialog_Positive_But);
		positive.setOnClickListener(clickListener);
		findViewById(R.id.TfbDialog_Close_But).setOnClickListener(clickListener);
	}

	/** 能否用返回键或点外面取消 */
	public TfbDialog setCancel(boolean cancel) {
		setCancelable(cancel);
		return this;
	}

	public TfbDialog setTitle(String text) {
		title.setText(text);
		return this;
	}

	public TfbDialog setMessage(String text) {
		message.setText(text);
		return this;
	}

	/** 确定按钮的文字 */
	public TfbDialog setButtonText(String text) {
		positive.setText(text);
		return this;
	}

	public TfbDialog setOnTfbClickListener(OnTfbClickListener l) {
		listener = l;
		return this;
	}

	/** 确定按钮、关闭按钮的点击 */
	public interface OnTfbClickListener {
		void onConfirmClickListener(View v);

		void onCloseClickListener(View v);
	}
}
