package com.android.egeanbindapp.util;

import java.io.File;

import android.media.MediaRecorder;

/**
 * 录音（AMR）并读取音量
 */
public class SoundMeter {

	private MediaRecorder mRecorder;

	/** 录到 FileUtil.getDirectoryAudio()/fileName */
	public void start(String fileName) {
		if (mRecorder != null) {
			return;
		}
		try {
			new File(FileUtil.getDirectoryAudio()).mkdirs();
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(FileUtil.getDirectoryAudio() + "/" + fileName);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		release();
	}

	private void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** 音量，约 0..12（最大振幅 32767 / 2700） */
	public double getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		try {
			return mRecorder.getMaxAmplitude() / 2700.0;
		} catch (Exception e) {
			return 0;
		}
	}
}
