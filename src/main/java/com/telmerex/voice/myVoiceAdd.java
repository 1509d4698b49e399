/*
 * Records microphone audio as AMR-NB to a path given by the caller and, on stop, returns how long
 * the recording lasted in milliseconds. startRecord saves the path and start time and opens the
 * recorder. stopRecord closes it and measures the file, so the two must run in that order to share
 * mRecPath and timeSec. Playback held in mMedia is only stopped and released here.
 */
package com.telmerex.voice;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

import org.cocos2dx.lua.AppActivity;

public class myVoiceAdd {

	MediaRecorder mRecorder;
	Vibrator mVibrator;
	boolean mIsRecordOK = false;
	private String mRecPath = null;
	private int maxLong = 20*1000;
	private long timeSec = 0;
	MediaPlayer mMedia;

	public myVoiceAdd() {

	}

	/**
	 * Returning false leaves every touch unconsumed, so the view's other handling still runs.
	 */
	View.OnTouchListener ontouch = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			return false;
		}
	};

	public void stopMusic() {
		try {
			if (mMedia != null) {
				mMedia.stop();
				mMedia.release();
				mMedia = null;
			}
			stopChatAnimationDrawable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void stopChatAnimationDrawable(){

	}

	public int stopRecord() {
		try {
			int recLong = 0;
			if (mRecorder != null) {
				try {
					mRecorder.stop();
				} finally {
					mRecorder.reset();
					mRecorder.release();
					mRecorder = null;
				}
			} else{
				// With no recorder open there is nothing to measure, so the result is 0.
				return recLong;
			}
			MediaPlayer mp1 = new MediaPlayer();
			try {
				mp1.reset();
				mp1.setDataSource(mRecPath);
				try {
					mp1.prepare();
					recLong = mp1.getDuration();
				} catch (Exception e) {
				}
			} finally {
				mp1.release();
			}
			// 无法读取时长时按录音经过的时间计算
			if (recLong <= 0) {
				// Example: if prepare fails and 25 300 ms have passed since startRecord, recLong
				// becomes 25 300 and the cap below returns 20 000.
				recLong = (int) (System.currentTimeMillis() - timeSec);
			}

			if (recLong > maxLong) {
				return maxLong;
			}
			return recLong;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getVoiceTime(String file){
		int voiceTime = 0;
		MediaPlayer mp1 = new MediaPlayer();
		try{
			mp1.reset();
			mp1.setDataSource(file);
			try {
				mp1.prepare();
				voiceTime = mp1.getDuration();
			} catch (Exception e) {
			}
		}catch(Exception e){
			e.printStackTrace();
			voiceTime = 0;
		}finally{
			mp1.release();
		}
		return voiceTime;
	}

	public void startRecord(String path) throws IllegalStateException, IOException {
		openVibrator(100);
		// Any recorder still running is closed first, and the length it returns is discarded.
		stopRecord();
		mRecPath = path;
		// Start time in milliseconds, used by stopRecord when the file's length cannot be read.
		timeSec = System.currentTimeMillis();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setMaxDuration(maxLong);
		mRecorder.setOutputFile(mRecPath);
		mRecorder.prepare();
		mRecorder.start();
	}

	//震动时间(毫秒)
	public void openVibrator(int time){
		mVibrator = (Vibrator) AppActivity.m_app.getSystemService(AppActivity.m_app.VIBRATOR_SERVICE);
		mVibrator.vibrate(time);
	}

	private void sendVoice() {
		stopRecord();
		if (mIsRecordOK && !TextUtils.isEmpty(mRecPath)) {
			try {
				mIsRecordOK = false;
			    MediaPlayer mp1 = new MediaPlayer();
			    mp1.reset();
				mp1.setDataSource(mRecPath);
				mp1.prepare();
				mp1.getDuration();
				
				if (mp1 != null) {
					mp1.stop();
					mp1.release();
				}
				
			} catch (Exception e) {
			}
		}
		mRecPath = null;
	}

}
