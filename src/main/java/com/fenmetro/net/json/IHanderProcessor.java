/*
 * Callback for a closed Netty channel, which JsonServer hands to its pipeline factory at startup.
 */
package com.fenmetro.net.json;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;

public interface IHanderProcessor {

	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e);
}
