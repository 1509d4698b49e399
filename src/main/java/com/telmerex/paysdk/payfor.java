/*
 * Wraps WeChat app payment. payMoney turns prepay-order JSON into a PayReq and sends it through
 * the shared static wxapi. The outcome arrives later through WXEntryActivity at
 * m_callBack.getPayResult. A parse failure or a refused send reports -1 to that same callback at
 * once.
 */
package com.telmerex.paysdk;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class payfor {
	public static String WX_APP_ID = "";
	public static IWXAPI wxapi;
	public ICallBack m_callBack;

	public interface ICallBack {
		void getPayResult(int which, String orderid, String message);
	}

	public payfor(Activity activity, ICallBack callBack) {
		m_callBack = callBack;
	}

	public void initSDK(int payType) {
		Log.e("coc", "initSDK payType:" + payType);
		// wxapi has to be assigned before this; payType is only logged.
		wxapi.registerApp(WX_APP_ID);
	}

	//微信APP支付，预支付订单以JSON放在m_backUrl
	public void payMoney(payParams p) {
		try {
			JSONObject obj = new JSONObject(p.m_backUrl);
			PayReq req = new PayReq();
			req.appId = obj.optString("appid", WX_APP_ID);
			req.partnerId = obj.getString("partnerid");
			req.prepayId = obj.getString("prepayid");
			req.nonceStr = obj.getString("noncestr");
			req.timeStamp = obj.getString("timestamp");
			req.packageValue = obj.optString("package", "Sign=WXPay");
			req.sign = obj.getString("sign");
			// Carrying the order id in extData lets WXEntryActivity return it to getPayResult as
			// orderid.
			req.extData = p.m_orderId;
			if (!wxapi.sendReq(req)) {
				m_callBack.getPayResult(-1, p.m_orderId, "无法调起微信支付");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			m_callBack.getPayResult(-1, p.m_orderId, "支付参数错误");
		}
	}
}
