/*
 * Wraps VoiceRecorder for hold-to-talk. start begins a new recording and tells the listener; stop
 * ends it and reports the file only if it lasted at least one whole second.
 */
package com.nortevo.improvegrades.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;

/**
 * 按住录音：start 开始，stop 结束并把录好的文件交给监听者（没录上或不到一秒时为 false、null）
 */
public class SpeechSound {

	public interface OnVoiceListener {

		void onVoiceStart();

		void onVoiceStop(Boolean isSucceed, File voiceFile);
	}

	private VoiceRecorder recorder = null;
	private OnVoiceListener listener = null;

	private SpeechSound(Context context, OnVoiceListener listener) {
		// The handler is bound to the main looper, so the recorder's volume task runs on the UI
		// thread.
		this.recorder = new VoiceRecorder(context, new Handler(Looper.getMainLooper()));
		this.listener = listener;
	}

	public static SpeechSound getNewinstance(Context context, OnVoiceListener listener) {
		return new SpeechSound(context, listener);
	}

	public void start(View v) {
		// A millisecond timestamp in the name gives each press its own file.
		recorder.startRecording("speech" + System.currentTimeMillis());
		listener.onVoiceStart();
	}

	public void stop() {
		// stopRecoding returns whole seconds. A result of 0 (under a second or not recording) or
		// -1 (start failed) is reported as false with a null file.
		if (recorder.stopRecoding() > 0) {
			listener.onVoiceStop(true, new File(recorder.getVoiceFilePath()));
		} else {
			listener.onVoiceStop(false, null);
		}
	}
}
