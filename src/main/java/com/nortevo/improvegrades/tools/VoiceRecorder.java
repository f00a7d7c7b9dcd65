/*
 * Records microphone audio as AMR-NB into files/voice/<name>.amr and tracks the start time. While
 * recording, it posts a volume level to the handler every 100 ms. A call to startRecording must be
 * followed by stopRecoding or discardRecording, because both release the MediaRecorder and stop
 * the level task.
 */
package com.nortevo.improvegrades.tools;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;

/**
 * 录音（AMR）。录音时每 100ms 向 handler 发一次话筒音量，msg.what 为 0..13。
 */
public class VoiceRecorder {

	private Context context = null;
	private Handler handler = null;
	private MediaRecorder recorder = null;
	private boolean recording = false;
	/** 录音没能开始（多半是没有录音权限） */
	private boolean startFailed = false;
	private long startTime = 0;
	private String voiceFilePath = "";

	/**
	 * Each run sends one level and reposts itself. The recording flag, cleared in release, ends
	 * the chain even if a run is already queued.
	 */
	private Runnable levelTask = new Runnable() {
		@Override
		public void run() {
			if (!recording)
				return;
			// getMaxAmplitude gives the peak since the last call, from 0 to 32767. For example,
			// 16384 * 13 / 32768 = 6.
			handler.sendEmptyMessage(recorder.getMaxAmplitude() * 13 / 32768);
			handler.postDelayed(this, 100);
		}
	};

	public VoiceRecorder(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** 开始录音，文件名为 name.amr；不能开始时 stopRecoding 返回 -1 */
	public void startRecording(String name) {
		// Any recording still running is released and its file deleted before a new one starts.
		discardRecording();
		File dir = new File(context.getFilesDir(), "voice");
		dir.mkdirs();
		voiceFilePath = new File(dir, name + ".amr").getAbsolutePath();
		startFailed = false;
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFilePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			// Makes the next stopRecoding return -1 once, so the caller can tell a failed start
			// apart from a recording that was too short.
			startFailed = true;
			return;
		}
		recording = true;
		startTime = SystemClock.elapsedRealtime();
		handler.post(levelTask);
	}

	/** 停止录音，返回录音秒数；录音没能开始时为 -1，没有在录音时为 0 */
	public int stopRecoding() {
		if (startFailed) {
			startFailed = false;
			return -1;
		}
		if (!recording)
			return 0;
		release();
		// Elapsed time is truncated to whole seconds. 1.9 s gives 1 and 0.9 s gives 0.
		return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
	}

	/** 放弃录音并删除文件 */
	public void discardRecording() {
		// The file is deleted only when a recording is in progress; a finished recording's file is
		// left in place.
		if (recording) {
			release();
			FileUtils.delete(new File(voiceFilePath));
		}
		startFailed = false;
	}

	public boolean isRecording() {
		return recording;
	}

	/** 最近一次录音的文件路径（还没录过时为 ""） */
	public String getVoiceFilePath() {
		return voiceFilePath;
	}

	private void release() {
		// The flag is cleared before the callbacks are removed, so a level run already under way
		// returns without reposting.
		recording = false;
		handler.removeCallbacks(levelTask);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音太短时 stop 会抛异常；调用方按秒数把这样的录音当作太短
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
	}
}
