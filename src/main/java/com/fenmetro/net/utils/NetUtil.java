package com.fenmetro.net.utils;

import org.jboss.netty.channel.ChannelHandlerContext;

/**
 * 网络工具类
 */
public class NetUtil {

	public static String getIp(ChannelHandlerContext ctx) {
		try {
			String ipPort = ctx.getChannel().getRemoteAddress().toString();
			// The port follows the last colon; an IPv6 address stands in brackets before it.
			String ip = ipPort.substring(0, ipPort.lastIndexOf(":")).replace("[", "").replace("]", "");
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
