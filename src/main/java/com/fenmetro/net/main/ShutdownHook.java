/*
 * A named thread meant to run at shutdown, kept as a singleton. It logs "Server End" unless
 * setShutNormal(true) was called beforehand to mark the stop as normal.
 */
package com.fenmetro.net.main;

import com.fenmetro.net.global.Global;

public class ShutdownHook extends Thread {

	private static final ShutdownHook instance = new ShutdownHook("SHUTDOWNHOOK");

	private boolean shutNormal = false;

	public ShutdownHook(String name) {
		super(name);
	}

	public static ShutdownHook getInstance() {
		return instance;
	}

	/**
	 * 设置停止是否正常
	 */
	public void setShutNormal(boolean shutNormal) {
		this.shutNormal = shutNormal;
	}

	@Override
	public void run() {
		if (!shutNormal) {
			Global.logSysMessage("Server End");
		}
	}
}
