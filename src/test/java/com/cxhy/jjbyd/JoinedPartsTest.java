/*
 * Checks effects AppActivity produces from its lifecycle, focus changes, new intents and
 * broadcasts rather than from a direct call. Each effect is triggered with a GameStart command and
 * then read back with a call. Each test launches its own game, so it can set a system property or
 * deny a permission beforehand.
 */
package com.cxhy.jjbyd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The parts of AppActivity that its onCreate, focus, new intents and messages start. */
@RunWith(RobolectricTestRunner.class)
public class JoinedPartsTest {
	private final GameStart game = new GameStart();

	@Test
	public void phoneInfoFollowsBatteryAndSignal() throws Exception {
		game.launch("");
		game.call("battery 76");
		game.call("signal 20");
		// GameStart turns signal 20 into -73 dBm, and getPhoneInfo reports it back as 20 alongside
		// battery level 76.
		assertEquals(List.of("yoloFishApplication.getPhoneInfo -> {\"batterValue\": 76,\"signalValue\":20}"), game.call("yoloFishApplication.getPhoneInfo"));
	}

	@Test
	public void vibrate() throws Exception {
		game.launch("");
		game.call("AppActivity.setMyVabate");
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[]{100, 500, 100, 500}, shadowOf(vibrator).getPattern());
	}

	@Test
	public void clipboardIsReadWhenTheWindowGainsFocus() throws Exception {
		game.launch("");
		game.call("clip 邀请码 ABC");
		assertEquals(List.of("yoloFishApplication.getClipText -> 邀请码 ABC"), game.call("yoloFishApplication.getClipText"));
	}

	@Test
	public void inviteCodeFromInstallThenFromAWakingLink() throws Exception {
		// The property is set before launch so it is seen during start-up, and cleared in finally
		// so later tests in the same JVM do not see it.
		System.setProperty("sharetrace.params", "code=I77&from=qq");
		try {
			game.launch("");
		} finally {
			System.clearProperty("sharetrace.params");
		}
		assertEquals(List.of("yoloFishApplication.getClipTextA -> I77"), game.call("yoloFishApplication.getClipTextA"));
		game.call("wake jjbyd://open?code=W42");
		assertEquals(List.of("yoloFishApplication.getClipTextA -> W42"), game.call("yoloFishApplication.getClipTextA"));
		// A waking link without a code leaves W42 in place.
		game.call("wake jjbyd://open?from=qq");
		assertEquals(List.of("yoloFishApplication.getClipTextA -> W42"), game.call("yoloFishApplication.getClipTextA"));
	}

	@Test
	public void aRefusedPermissionShowsTheDialogThatExits() throws Exception {
		assertTrue(game.launch("READ_PHONE_STATE").contains("dialog: 温馨提示 / 无法获取手机信息权限，请检查游戏权限授予！"));
		// The exit becomes the SecurityException that GameStart reports as "exit 0".
		assertEquals(List.of("exit 0"), game.call("click 退出游戏"));
	}

	@Test
	public void umengKeyFromTheManifest() throws Exception {
		game.launch("");
		assertEquals(List.of("yoloFishApplication.getUmengKey -> 5f1e2d3c4b5a697887960a1b"), game.call("yoloFishApplication.getUmengKey"));
	}

	@Test
	public void voiceRecording() throws Exception {
		game.launch("");
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records each player's shadow as it is created, so the player's END state after release
		// can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		assertEquals(1, new JSONObject(lua(game.call("yoloFishApplication.callVoiceAndroid | \"\""))).getInt("callbacktype"));
		// what the microphone recorded: 1.5 s of silence
		File voice = new File(Environment.getExternalStorageDirectory(), "telmerex/Dzpoker/voice/text.amr");
		// 24000 bytes of 16-bit mono audio is 12000 frames, which at 8000 Hz is the vtime of 1500
		// checked below.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[24000]), new AudioFormat(8000, 16, 1, true, false), 12000),
				AudioFileFormat.Type.WAVE, voice);
		JSONObject stopped = new JSONObject(lua(game.call("yoloFishApplication.stopVoiceAndroid")));
		assertEquals(2, stopped.getInt("callbacktype"));
		assertEquals(voice.getPath(), stopped.getString("vname"));
		assertEquals(1500, stopped.getInt("vtime"));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(List.of("yoloFishApplication.getVoiceTime -> 1500"), game.call("yoloFishApplication.getVoiceTime | " + voice));
		game.call("yoloFishApplication.callVoiceAndroid | \"\"");
		// This prints nothing, and getVoiceTime then reads 0 for the same path.
		assertEquals(List.of(), game.call("yoloFishApplication.stopVoice_delFileAndroid"));
		assertEquals(List.of("yoloFishApplication.getVoiceTime -> 0"), game.call("yoloFishApplication.getVoiceTime | " + voice));
	}

	/**
	 * Each voice call must print exactly one line; the JSON follows the arrow.
	 */
	private static String lua(List<String> out) {
		assertEquals(1, out.size());
		return out.get(0).substring("lua voicecallbackandroid <- ".length());
	}
}
