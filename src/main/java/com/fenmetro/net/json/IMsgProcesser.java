/*
 * Handler for incoming JSON messages, called with the message id, the message and the channel
 * context it arrived on.
 */
package com.fenmetro.net.json;

import com.fenmetro.net.json.message.JsonMessage;

import org.jboss.netty.channel.ChannelHandlerContext;

public interface IMsgProcesser {
	
	public void registMsgId();
	
	public void doProcess(int msgId, JsonMessage message, ChannelHandlerContext ctx);
}
