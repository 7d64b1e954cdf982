package com.fenmetro.net.utils;

import org.jboss.netty.channel.ChannelHandlerContext;

/**
 * 网络工具类
 */
public class NetUtil {

	public static String getIp(ChannelHandlerContext ctx) {
		try {
			String ipPort = ctx.getChannel().getRemoteAddress().toString();
			String ip = ipPort.split(":")[0];
			if (ip.startsWith("/")) {
				ip = ip.substring(1, ip.length());
			} else {
				return "";
			}

			return ip;
		} catch (Exception e) {

		}
		return "";
	}

}
