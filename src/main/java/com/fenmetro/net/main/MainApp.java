/*
 * Wires start-up and shut-down: initServer prepares resources and handlers before listening,
 * closeServer stops the listener only if it started, and channelClosed logs each client that
 * leaves.
 */
package com.fenmetro.net.main;

import com.fenmetro.net.global.Global;
import com.fenmetro.net.json.HeartProcesser;
import com.fenmetro.net.json.IHanderProcessor;
import com.fenmetro.net.json.JsonServer;
import com.fenmetro.net.rereader.ResReadUtil;
import com.fenmetro.net.rereader.ResourceReader;
import com.fenmetro.net.utils.NetUtil;
import com.fenmetro.redis.util.RedisUtil;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;

/**
 * The program: loads the resources, answers heartbeats, checks Redis and serves TCP, with the
 * console of ScanRunner.
 */
public class MainApp extends AbstractMainApp implements IHanderProcessor {

	private boolean started;

	public static void main(String[] args) {
		// The hook is added before the console starts.
		Runtime.getRuntime().addShutdownHook(ShutdownHook.getInstance());
		new ScanRunner(new MainApp()).run();
	}

	@Override
	public void initServer() {
		ResReadUtil.init();
		ResourceReader.getInstance().readeAllResource();
		// The handler is registered before serverStart, so the first heartbeat that arrives
		// already has a route.
		new HeartProcesser().registMsgId();
		RedisUtil.sniff();
		JsonServer.getInstance().serverStart(this);
		started = true;
	}

	@Override
	public void closeServer() {
		if (started) {
			JsonServer.getInstance().serverExit();
		}
		// The shutdown is marked normal even when start-up never finished.
		ShutdownHook.getInstance().setShutNormal(true);
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
		Global.logSysMessage("client closed: " + NetUtil.getIp(ctx));
	}
}
