package com.telmerex.dzupdata;

public class updataParams {
	public String m_downUrl;  	//更新下载的地址
	public String m_savePath;  	//apk 保存到的位置
	public String m_content;   	//apk 更新说明
	public int m_type;     		//apk 更新级别
	public int m_nLuaListener;  //更新回调函数
};
