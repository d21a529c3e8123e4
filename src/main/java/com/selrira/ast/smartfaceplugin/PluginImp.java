/*
 * Connects the native plugin host to the SDK: the constructor loads the native library,
 * initPlugins hands the host pointers to native code, and createSelriraAstSDK__N builds an SDK
 * object on the stored context.
 */
package com.selrira.ast.smartfaceplugin;

import android.content.Context;
import android.content.Intent;

import com.garvavex.sprat.SpPluginInterface;

public class PluginImp implements SpPluginInterface {

	private Context context;
	/**
	 * Static, so all instances share the reference last passed to any initPlugins call; it stays 0
	 * until then.
	 */
	public static long jsContextRef = 0;

	public PluginImp(Context context){
		this.context = context;
		System.loadLibrary("kobilast-plugin");
	}

	@Override
	public void initPlugins(long jsContextRef, long fnPtrMap) {
		// Relies on the constructor's loadLibrary; the static field is updated only after
		// initNative returns.
		initNative(jsContextRef, fnPtrMap);
		PluginImp.jsContextRef = jsContextRef;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public native void initNative(long jsContextRef, long fnPtrMap);

	public Object createSelriraAstSDK__N(){
		return new SelriraAstSdk(context);
	}
}
