/*
 * Plain holder for a web address to open plus a reserved parameter.
 */
package com.telmerex.webview;

public class myWebParams {
	public String m_url;
	public String m_param;  //保留字段 
};
