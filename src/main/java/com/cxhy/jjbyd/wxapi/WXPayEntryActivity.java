package com.cxhy.jjbyd.wxapi;

//微信支付的回应，与 WXEntryActivity 同样处理
public class WXPayEntryActivity extends WXEntryActivity {
}
