/*
 * Receives WeChat SDK results delivered by intent and routes them. Login results go to
 * AppActivity.m_app.weixinLoginBack with the auth code, and payment results go to the callback
 * held by AppActivity.m_payfor with the order id from extData. payfor.wxapi parses the intent and
 * calls onResp before the activity finishes.
 */
package com.cxhy.jjbyd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telmerex.paysdk.payfor;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.lua.AppActivity;

//微信的回应：登录交给 weixinLoginBack，支付交给 m_payfor 的回调
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launch intent is handled the same way as any later intent delivered to a running
		// instance.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// payfor.wxapi must already be assigned when WeChat returns here.
		payfor.wxapi.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			AppActivity.m_app.weixinLoginBack(resp.errCode, resp.errStr, ((SendAuth.Resp) resp).code);
		} else if (resp instanceof PayResp) {
			AppActivity.m_payfor.m_callBack.getPayResult(resp.errCode, ((PayResp) resp).extData, resp.errStr);
		}
	}
}
