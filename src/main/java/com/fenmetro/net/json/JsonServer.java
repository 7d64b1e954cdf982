/*
 * Singleton that starts and stops the TCP server on Netty 3. serverStart builds a bootstrap over
 * one shared NIO channel factory, installs the pipeline built around the given closed-channel
 * callback, sets socket options and binds the configured port. serverExit closes that bound
 * channel, waits up to GameConstants.MINUTE for it and then frees the factory's thread pools.
 * serverExit relies on serverStart having run first, since bind stays null until then.
 */
package com.fenmetro.net.json;

import com.fenmetro.net.common.GameConstants;
import com.fenmetro.net.global.Global;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

public class JsonServer {
	
	private static final JsonServer instance = new JsonServer();
	
	public static boolean DEBUG = false;
	
	/**
	 * The boss and worker pools live in this factory and are released in serverExit.
	 */
	private final NioServerSocketChannelFactory factory = new NioServerSocketChannelFactory(
			Executors.newCachedThreadPool(), Executors.newCachedThreadPool());
    private Channel bind;
	private String serverIp;
	/**
	 * Sent only as the allIdleTime bootstrap option; idleTime below is a separate value read from
	 * configuration.
	 */
	private int sessionIdleTime = 300;
	private int idleTime;


	private JsonServer() {
		
	}

	public static JsonServer getInstance() {
		return instance;
	}

	public void serverStart(IHanderProcessor hp) {
		ServerBootstrap bootstrap = new ServerBootstrap(factory);
		bootstrap.setPipelineFactory(new GameServerPipelineFactory(hp));
		/** TCP参数 /** 立即写出 */
		bootstrap.setOption("child.tcpNoDelay", true);
		/** 长连接 */
		bootstrap.setOption("child.keepAlive", true);
		/** 设置超时时间*/
		bootstrap.setOption("child.TIMEOUT", 120);
		bootstrap.setOption("child.receiveBufferSize", 1024 * 128);
		bootstrap.setOption("child.sendBufferSize", 1024 * 128);
		bootstrap.setOption("reuseAddress", true);
		bootstrap.setOption("allIdleTime", sessionIdleTime);
		bootstrap.setOption("backlog", 1024);

		// Kept only for getServerIp and the log line; the socket binds the port on every local
		// address, not on this IP.
		serverIp = NettyComm.IP + ":" + NettyComm.PORT;
		idleTime = NettyComm.IDLETIME;
		bind = bootstrap.bind(new InetSocketAddress(NettyComm.PORT));
		Global.logSysMessage("============TCP server start at " + serverIp
				+ "=====================");
	}

    public void serverExit() {
        ChannelFuture  future = bind.close();
        // Waits for the close without reacting to interrupts, for at most GameConstants.MINUTE,
        // before the pools are released.
        future.awaitUninterruptibly(GameConstants.MINUTE);
        factory.releaseExternalResources();
    }
	
	public String getServerIp() {
		return serverIp;
	}

	public int getIdleTime() {
		return idleTime;
	}
}
