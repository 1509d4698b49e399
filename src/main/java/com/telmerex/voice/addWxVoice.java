/*
 * Records microphone audio to one fixed AMR-NB file and reports each step to Lua as JSON through
 * the running activity. startVoice replaces the old file and starts the recorder. stopVoice stops
 * it, measures the file and sends the name and length. It does nothing until startVoice has set
 * voicePathName.
 */
package com.telmerex.voice;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class addWxVoice {
	private AppActivity myAppActivity;
	private MediaRecorder recorder;
	private String voicePathName = null;
	private Vibrator mVibrator;
	private int maxLong = 20*1000;

	public addWxVoice(AppActivity mAppActivity) {
		myAppActivity = mAppActivity;
	}

	private String getVoiceFilePath(){
		// Stays empty when external storage is not mounted, so the bare file name is then used on
		// its own.
		String path = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		path = Environment.getExternalStorageDirectory() + File.separator + "telmerex" + File.separator + "Dzpoker" + File.separator + "voice" + File.separator;
    		File dir = new File(path);
    		if (!dir.exists()) {
    			dir.mkdirs();
    		}
        }
		return path;
	}

	public void startVoice(){
		try {
			voicePathName = null;
			// The name is fixed, so each new recording replaces the previous one.
			voicePathName = getVoiceFilePath() + "text.amr";
			File file = new File(voicePathName);
			if (file.exists()) {
				file.delete(); // 如果存在，删除之
			}
			file.createNewFile();
			startRecord(voicePathName);
			// Reached only if the recorder started; when startRecord throws, Lua gets no type 1
			// message even though voicePathName is already set.
			toluaCallBack(1, null, 0);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getVoiceTime(String file){
		int voiceTime = 0;
		MediaPlayer mp1 = new MediaPlayer();
		try{
			mp1.reset();
			mp1.setDataSource(file);
			try {
				// A failed prepare leaves voiceTime at 0, so an unreadable file reports a length
				// of 0 ms.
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

	//1 是开始录音,2 是录音结束
	private void toluaCallBack(int type, String voiceName, int voiceTime){
		Log.v("douniuniu", "type1---------------==" + type);
		JSONObject callbackobject = new JSONObject();
		try {
			callbackobject.put("callbacktype", type);
			// org.json drops a key put with null, so the start message reads
			// {"callbacktype":1,"vtime":0} with no vname.
			callbackobject.put("vname", voiceName);
			callbackobject.put("vtime", voiceTime);

			AppActivity.m_app.callLuaFunctionByName("voicecallbackandroid", callbackobject.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void stopVoice(){
		if (voicePathName == null) {
			return;
		}
		stopRecord();
		if (new File(voicePathName).exists()) {
			int voiceTime = getVoiceTime(voicePathName);
			toluaCallBack(2, voicePathName, voiceTime);
		} else {
			// A missing file is still reported as finished, with an empty name and length 0.
			toluaCallBack(2, "", 0);
		}
	}

	public void stopVoice_andclean(){
		if (voicePathName == null) {
			return;
		}
		// Same stop as stopVoice, but it sends no callback and leaves the file on disk.
		stopRecord();
	}


	public void startRecord(String voicePathName) throws IllegalStateException, IOException{
		openVibrator(100);
		stopRecord();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setMaxDuration(maxLong);
		recorder.setOutputFile(voicePathName);
		recorder.prepare();
		recorder.start();
	}

	public int stopRecord() {
		try {
			if (recorder != null) {
				try {
					// stop can throw when almost nothing was recorded. The finally still releases
					// the recorder and the outer catch swallows the error, so the method returns 0
					// in every case.
					recorder.stop();
				} finally {
					recorder.reset();
					recorder.release();
					recorder = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}


	//震动时间(毫秒)
	public void openVibrator(int time){
		mVibrator = (Vibrator) AppActivity.m_app.getSystemService(AppActivity.m_app.VIBRATOR_SERVICE);
		mVibrator.vibrate(time);
	}
}
