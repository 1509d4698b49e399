/*
 * Stand-in for the Cocos2d-x Lua-Java bridge: there is no Lua VM here, so each call into Lua
 * is printed and kept in order for the host side to read.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.Vector;

public class Cocos2dxLuaJavaBridge {
	public static final List<String> calls = new Vector<String>();

	private static int toLua(String call) {
		System.out.println(call);
		calls.add(call);
		return 0;
	}

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		return toLua("lua function " + luaFunctionId + " <- " + value);
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		return toLua("lua " + luaFunctionName + " <- " + value);
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		return toLua("lua release " + luaFunctionId);
	}
}
