package com.telmerex.paysdk;

public class payParams {   
	public int m_money;     	//充值金额
	public String m_payCode;  	//计费代码
	public String m_payName;  	//计费名
	public String m_payContent;     //计费的内容
	public String m_orderId; 		//订单号
	public int m_nLuaListener;  	//sdk回调lua
	public String m_other; 			//备用其他字段
	public String m_backUrl; 		//支付后台返回地址
	public int m_payType;  	//支付类型
	public int m_channel;  	//支付渠道
	public String userId;	//玩家id
	public int m_needConfirm; //需要计费确认短信提示
	public String m_plus; 			//透传参数
};
