/*
 * Runs the game through GameStart, feeds it WeChat answers and compares the lines each call
 * returns. The login test expects the code to reach the Lua global getOtherAccount. The pay test
 * first sends a pay request, then expects a cancelled answer to reach Lua function 11. Meanwhile,
 * payfor.wxapi is swapped for a proxy and then put back. The last test builds WXEntryActivity
 * straight from a bare intent and counts the stub bridge's shared static list of calls, which must
 * stay unchanged.
 */
package com.cxhy.jjbyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cxhy.jjbyd.wxapi.WXEntryActivity;
import com.telmerex.paysdk.payfor;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat's answers, sent as WeChat sends them, reach Lua through the wxapi activities. */
@RunWith(RobolectricTestRunner.class)
public class WechatAnswersTest {
	/**
	 * JUnit makes a new test instance per test method, so each test gets its own GameStart.
	 */
	private final GameStart game = new GameStart();

	@Before
	public void start() throws Exception {
		game.launch("");
	}

	@Test
	public void loginAnswerReachesLua() throws Exception {
		// subList(1, 3) leaves the first returned line unchecked and expects exactly the Lua call
		// and then the activity finishing.
		assertEquals(List.of("lua getOtherAccount <- 071AbCd", "finished: WXEntryActivity"), game.call("wechat login | 0 | \"\" | 071AbCd").subList(1, 3));
	}

	@Test
	public void payAnswerReachesTheOrdersListener() throws Exception {
		// WeChat takes the pay request, as it would were it installed
		IWXAPI sdk = payfor.wxapi;
		// sendReq answers true without reaching the real SDK; every other method is forwarded by
		// reflection to the saved object.
		payfor.wxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
				(proxy, method, args) -> method.getName().equals("sendReq") ? true : method.invoke(sdk, args));
		String order = "{\"partnerid\":\"1900\",\"prepayid\":\"wx201\",\"noncestr\":\"n\",\"timestamp\":\"1700000000\",\"sign\":\"S\"}";
		// The pay command itself should return no lines; the 11 passed here matches the Lua
		// function id the answer below is expected to call and release.
		assertEquals(List.of(), game.call("yoloFishApplication.pay | ord1 | c | " + order + " | o | p | 金币 | 100金币 | u1 | 6 | 1 | 0 | 11 | 0"));
		payfor.wxapi = sdk;
		// A -2 answer should pass code, message and the order id twice, then release function 11,
		// then finish WXPayEntryActivity.
		assertEquals(List.of("lua function 11 <- -2|用户取消|ord1|ord1", "lua release 11", "finished: WXPayEntryActivity"),
				game.call("wechat pay | -2 | 用户取消 | ord1").subList(1, 4));
	}

	@Test
	public void anAnswerNotFromWechatIsRefused() throws Exception {
		// Bridge calls are static and pile up across tests, so only the growth is compared.
		int before = Cocos2dxLuaJavaBridge.calls.size();
		Intent forged = new Intent().putExtra("_wxapi_command_type", 1).putExtra("_wxapi_sendauth_resp_token", "071AbCd");
		// The intent goes straight to the activity, not through call(), and the activity must
		// finish itself without calling Lua.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, forged).setup().get().isFinishing());
		assertEquals(before, Cocos2dxLuaJavaBridge.calls.size());
	}
}
