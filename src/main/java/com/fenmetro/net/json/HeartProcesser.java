/*
 * Registers with Router for the heartbeat id and answers each heartbeat; registMsgId must run
 * before such messages arrive.
 */
package com.fenmetro.net.json;

import com.fenmetro.net.json.message.JsonMessage;
import com.fenmetro.net.json.message.JsonMessageCenter;
import com.fenmetro.net.json.message.MessageComm;

import org.jboss.netty.channel.ChannelHandlerContext;

/**
 * Answers a client's heartbeat C2S_HEART with S2C_HEART.
 */
public class HeartProcesser implements IMsgProcesser {

	@Override
	public void registMsgId() {
		Router.getInstance().registMsg(MessageComm.C2S_HEART, this);
	}

	@Override
	public void doProcess(int msgId, JsonMessage message, ChannelHandlerContext ctx) {
		JsonMessageCenter.getInstance().sendMessage(MessageComm.S2C_HEART, ctx);
	}
}
