/*
 * Wraps a native caching proxy server: start, stop and port queries go straight to the native
 * library, while a static storage path is kept on the Java side.
 */
package com.renvarix.gozhixin;

public class VideoPlayHepler {
	static {
		// Runs once when the class loads; if the library cannot be found, UnsatisfiedLinkError is
		// thrown and the class cannot be used.
		System.loadLibrary("cacheproxy");
	}
	
	/**
	 * Shared by all instances and null until setStoragePath is called.
	 */
	private static String storagePath;
	
	native private int native_start_server();
	native private int native_stop_server();
	native private int native_proxy_port();
	
	public int start_server() {
		return native_start_server();
	}
	
	public int stop_server() {
		return native_stop_server();
	}
	
	public static void setStoragePath(String path) {
		storagePath = path;
	}
	
	public static String getStoragePath() {
		return storagePath;
	}
	
	public int getProxyPort() {
		return native_proxy_port();
	}
}
