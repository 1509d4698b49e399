/*
 * Drives GameStart the way the Lua scripts would, one call line at a time, and checks the printed
 * lines each call returns. The areas covered are device values, clipboard, web pages, chat and
 * login, payment, update download, sharing, image saving and the Lua listener queue. The @Before
 * method gives each test a freshly launched game with every permission granted, so tests that need
 * a refusal launch their own GameStart. recordWechat swaps the static payfor.wxapi for a proxy
 * that logs each SDK call into wechat, so WeChat behaviour is checked by what was sent.
 */
package com.cxhy.jjbyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.telmerex.paysdk.payfor;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The jobs the game's Lua scripts ask of the Android shell, each called as GameStart calls it. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	/**
	 * JUnit makes one instance per test method, so out, dialog and exited never carry over between
	 * tests.
	 */
	private final GameStart game = new GameStart();
	private final Context app = RuntimeEnvironment.getApplication();
	/** What the game asked of WeChat: the SDK's calls, each answered as with no WeChat app installed. */
	private final List<Object> wechat = new ArrayList<>();

	@Before
	public void start() throws Exception {
		game.launch("");
	}

	private void recordWechat() {
		payfor.wxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
				(proxy, method, args) -> {
					// Only args[0] is kept, so a request object can be cast back as in the checks
					// below, and a call with no arguments is kept as its method name.
					wechat.add(args == null ? method.getName() : args[0]);
					// Boolean methods get false because a null returned for a primitive boolean
					// would fail when unboxed.
					return method.getReturnType() == boolean.class ? false : null;
				});
	}

	@Test
	public void startReadsTheDeviceIdWhenGranted() throws Exception {
		// Without the sdk 28 step and getMyPhoneInfo, getIMEI returns the ANDROID_ID that
		// GameStart.launch stores, not the telephony device id.
		assertEquals(List.of("yoloFishApplication.getIMEI -> a1b2c3d4e5f60718"), game.call("yoloFishApplication.getIMEI"));
	}

	@Test
	public void deviceAndAppInfo() throws Exception {
		// Only the 8-4-4-4-12 lowercase hex form is checked, not a fixed value.
		assertTrue(game.call("yoloFishApplication.getUUID").get(0).matches(".* -> [0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals("yoloFishApplication.getVar -> 1.0.0", game.call("yoloFishApplication.getVar").get(0));
		assertEquals("yoloFishApplication.getNetwrokType -> 2", game.call("yoloFishApplication.getNetwrokType").get(0));
		assertEquals("yoloFishApplication.getChannelID -> 1001", game.call("yoloFishApplication.getChannelID").get(0));
		// GameStart.invoke picks the overload by argument count, so the text after the pipe
		// selects the one-String-argument method.
		assertEquals("yoloFishApplication.getMainString -> jjbyd_1001", game.call("yoloFishApplication.getMainString | channelid").get(0));
		assertEquals("yoloFishApplication.getFileContent -> jjbyd_1001", game.call("yoloFishApplication.getFileContent | channel").get(0));
		// An unknown key yields an empty string, which prints as nothing after the arrow.
		assertEquals("yoloFishApplication.getFileContent -> ", game.call("yoloFishApplication.getFileContent | nothing").get(0));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		boolean wasOn = wifi.isWifiEnabled();
		// openWifi is expected to flip the state, so the result is compared with what it was
		// before rather than with a fixed value.
		game.call("yoloFishApplication.openWifi");
		assertEquals(!wasOn, wifi.isWifiEnabled());
	}

	@Test
	public void beforeAndroid10TheIdsComeFromThePhone() throws Exception {
		// sdk 28 rewrites SDK_INT so the older branch runs, and getMyPhoneInfo then fills in the
		// device and subscriber ids set on the shadow TelephonyManager.
		game.call("sdk 28");
		game.call("yoloFishApplication.getMyPhoneInfo");
		assertEquals("yoloFishApplication.getIMEI -> 867530912345678", game.call("yoloFishApplication.getIMEI").get(0));
		assertEquals("yoloFishApplication.getIMSI -> 460001234567890", game.call("yoloFishApplication.getIMSI").get(0));
	}

	@Test
	public void aRefusedPhoneGivesNoIds() throws Exception {
		// This needs its own GameStart because the one from @Before granted everything. Denying
		// READ_PHONE_STATE turns off the shadow's phone-read permission, so getIMEI ends up empty.
		GameStart denied = new GameStart();
		denied.launch("READ_PHONE_STATE");
		denied.call("sdk 28");
		denied.call("yoloFishApplication.getMyPhoneInfo");
		assertEquals("yoloFishApplication.getIMEI -> ", denied.call("yoloFishApplication.getIMEI").get(0));
	}

	@Test
	public void copyText() throws Exception {
		// Fields split only on " | ", so the space inside the text stays within one argument.
		assertEquals(List.of("toast: 复制成功"), game.call("yoloFishApplication.textToCopy | 邀请码 8848"));
		assertEquals("邀请码 8848", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void webPages() throws Exception {
		// An alipays: URL is started as an intent, while an https URL with empty params loads into
		// the game's web view.
		assertEquals(List.of("started: alipays://platformapi/startapp?appId=1"),
				game.call("yoloFishApplication.toShowWebUrl | alipays://platformapi/startapp?appId=1 | \"\""));
		assertEquals(List.of("web view: https://example.com/game"), game.call("yoloFishApplication.toShowWebUrl | https://example.com/game | \"\""));
		// With params 2 the page opens in a new WebActivity that carries url and params as extras,
		// and that activity's web view then reports the page.
		List<String> page = game.call("yoloFishApplication.toShowWebUrl | https://example.com/pay | 2");
		assertEquals("started: #Intent;component=com.cxhy.jjbyd/.WebActivity;S.params=2;S.url=https%3A%2F%2Fexample.com%2Fpay;end", page.get(0));
		assertEquals("web view: https://example.com/pay", page.get(1));
		// Closing hides the game's own web view, which is reported again with "(hidden)", and
		// finishes WebActivity.
		assertEquals(List.of("web view: https://example.com/game (hidden)", "finished: WebActivity"), game.call("yoloFishApplication.toCloseWebUrl"));
	}

	@Test
	public void aCloseLinkClosesThePage() throws Exception {
		// The link command feeds the URL to the client of the last web view reported, here the one
		// inside WebActivity.
		game.call("yoloFishApplication.toShowWebUrl | https://example.com/pay | 2");
		assertEquals(List.of("web view: https://example.com/next"), game.call("link https://example.com/next"));
		assertTrue(game.call("link https://example.com/close.html").contains("finished: WebActivity"));
	}

	@Test
	public void chatAndLogin() throws Exception {
		// An empty userId produces no output. With a userId, the chat URL carries the worker id,
		// the user id as oid, and the URL-encoded nickname and avatar.
		assertEquals(List.of(), game.call("yoloFishApplication.goChat | {\"userId\":\"\",\"nickName\":\"n\",\"headUrl\":\"h\"} | 3"));
		assertEquals(List.of("web view: https://www.v5kf.com/public/chat/chat?sid=YOUR_SITE_ID&entry=5&ref=link&accountid=YOUR_ACCOUNT_ID"
						+ "&group_id=0&worker_id=3&oid=42&nickname=%E9%B1%BC&avatar=h.png"),
				game.call("yoloFishApplication.goChat | {\"userId\":\"42\",\"nickName\":\"鱼\",\"headUrl\":\"h.png\"} | 3"));
		assertEquals("yoloFishApplication.needLogin -> 100|100", game.call("yoloFishApplication.needLogin").get(0));
		// recordWechat is called before useOtherLogin so that the SendAuth request it sends lands
		// at index 0.
		recordWechat();
		assertEquals("yoloFishApplication.useOtherLogin -> 100", game.call("yoloFishApplication.useOtherLogin | 1").get(0));
		assertEquals("snsapi_userinfo", ((SendAuth.Req) wechat.get(0)).scope);
		// The "lua function N <-" and "lua release N" lines come from Cocos2dxLuaJavaBridge.calls.
		// Here callback 7 receives an empty string and is then released.
		assertEquals(List.of("lua function 7 <- ", "lua release 7"), game.call("yoloFishApplication.exitLogin | 7"));
	}

	@Test
	public void payFailsWithoutWechat() throws Exception {
		String order = "{\"appid\":\"wx1\",\"partnerid\":\"1900\",\"prepayid\":\"wx201\",\"noncestr\":\"n\",\"timestamp\":\"1700000000\",\"sign\":\"S\"}";
		// The tenth argument (1) is the pay type and the twelfth (11) is the Lua callback. That
		// callback receives -1, a message and the order id twice, and is then released.
		assertEquals(List.of("lua function 11 <- -1|无法调起微信支付|ord1|ord1", "lua release 11"),
				game.call("yoloFishApplication.pay | ord1 | c | " + order + " | o | p | 金币 | 100金币 | u1 | 6 | 1 | 0 | 11 | 0"));
		// A non-JSON order also gives -1, but with a different message.
		assertEquals(List.of("lua function 12 <- -1|支付参数错误|ord2|ord2", "lua release 12"),
				game.call("yoloFishApplication.pay | ord2 | c | http://not.json | o | p | 金币 | 100金币 | u1 | 6 | 1 | 0 | 12 | 0"));
	}

	@Test
	public void payType10AsksTheMiniProgramAndInitReachesTheSdk() throws Exception {
		recordWechat();
		// Pay type 10 sends a mini-program launch and prints nothing. The JSON fields become the
		// query string of the path.
		assertEquals(List.of(), game.call("yoloFishApplication.pay | ord3 | c | {\"mini_id\":\"gh_1\",\"mailId\":5,\"userId\":6,\"payChannel\":7,\"reqId\":8}"
				+ " | o | p | 金币 | 100金币 | u1 | 6 | 10 | 0 | 13 | 0"));
		WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) wechat.get(0);
		assertEquals("gh_1", req.userName);
		assertEquals("pages/index/index?mailId=5&userId=6&payChannel=7&reqId=8", req.path);
		// initPay reaches the proxy as the second recorded call and logs "initSDK payType:4" under
		// the tag coc.
		game.call("yoloFishApplication.initPay | 4");
		assertEquals("", wechat.get(1));
		assertTrue(ShadowLog.getLogsForTag("coc").stream().anyMatch(log -> log.msg.equals("initSDK payType:4")));
	}

	@Test
	public void updateDownloadsThenInstalls() throws Exception {
		// Port 0 lets the OS choose a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			// The declared length of 7 matches the 7 bytes of "APKDATA", so the download sees a
			// real total.
			exchange.sendResponseHeaders(200, 7);
			exchange.getResponseBody().write("APKDATA".getBytes());
			exchange.close();
		});
		server.start();
		File apk = new File(app.getCacheDir(), "update/game.apk");
		try {
			assertEquals(List.of("dialog: 发现新版本 / 修复了一些问题"), game.call("yoloFishApplication.createUpdateMsg | 1 | 21 | http://127.0.0.1:"
					+ server.getAddress().getPort() + "/game.apk | " + apk + " | 修复了一些问题"));
			// download runs on its own thread, and GameStart.settle waits for that thread. That is
			// why the install intent, the "successed" callback and the release all appear in this
			// one call's output.
			assertEquals(List.of("started: file://" + apk + "#Intent;type=application/vnd.android.package-archive;launchFlags=0x10000000;end",
					"lua function 21 <- successed", "lua release 21"),
					game.call("click 立即更新"));
			assertEquals("APKDATA", new String(Files.readAllBytes(apk.toPath())));
		} finally {
			// The server is stopped in finally so a failed assertion does not leave the port open.
			server.stop(0);
		}
	}

	@Test
	public void updateLevelsAndAFailedDownload() throws Exception {
		game.call("yoloFishApplication.createUpdateMsg | 0 | 22 | http://127.0.0.1:9/x.apk | /tmp/x.apk | 可选更新");
		game.call("click 取消");
		// After 取消 has closed the level-0 dialog, no dialog is showing, so this click does
		// nothing.
		assertEquals(List.of(), game.call("click 立即更新"));
		game.call("yoloFishApplication.createUpdateMsg | 1 | 21 | http://127.0.0.1:9/x.apk | /tmp/x.apk | 必须更新");
		// Level 1 has no 取消 button, so the dialog stays open. 立即更新 then starts a download from
		// port 9, and the failed download shows the 温馨提示 dialog.
		game.call("click 取消");
		assertEquals(List.of("dialog: 温馨提示 / 下载失败，请检查网络后重试"), game.call("click 立即更新"));
	}

	@Test
	public void share() throws Exception {
		assertEquals(List.of("lua anroidShareBack <- success"),
				game.call("yoloFishApplication.toshare | {\"title\":\"捕鱼\",\"text\":\"来玩\",\"url\":\"http://u\",\"image\":\"http://u/i.png\"} | 3"));
		assertEquals(List.of("lua anroidShareBack <- "), game.call("yoloFishApplication.shareBack"));
	}

	@Test
	public void saveImage() throws Exception {
		// A real 4x4 PNG is written first. The copy saved under share/ must start with FF D8, the
		// JPEG start-of-image marker.
		File png = new File(app.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(List.of("toast: 图片保存成功"), game.call("yoloFishApplication.saveImageToGallery | " + png));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "share").listFiles();
		assertEquals(1, saved.length);
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		File notImage = new File(app.getCacheDir(), "shot.txt");
		// A text file cannot be decoded as an image, which gives the failure toast.
		Files.write(notImage.toPath(), "not an image".getBytes());
		assertEquals(List.of("toast: 图片保存失败"), game.call("yoloFishApplication.saveImageToGallery | " + notImage));
	}

	@Test
	public void luaListenerQueue() throws Exception {
		// Before any listener is registered nothing prints. regListener then delivers the held
		// message to function 5, which is never released, whereas function 9 from requstMessge is.
		assertEquals(List.of(), game.call("yoloFishApplication.notifyLua | first"));
		assertEquals(List.of("lua function 5 <- first"), game.call("yoloFishApplication.regListener | 5"));
		assertEquals(List.of("lua function 5 <- second"), game.call("yoloFishApplication.notifyLua | second"));
		assertEquals(List.of("lua function 9 <- {\"pay\":1}", "lua release 9"), game.call("jstococos.requstMessge | 9 | {\"pay\":1}"));
	}
}
