/*
 * Singleton send path that drops a message when the context is null or its channel is not
 * connected. Otherwise it logs every message except the server heartbeat and writes the
 * JsonMessage object to the channel.
 */
package com.fenmetro.net.json.message;

import com.fenmetro.net.global.Global;
import com.fenmetro.net.utils.DEX2HEX;
import com.fenmetro.net.utils.json.JSONFormat;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;

public class JsonMessageCenter {

	private static final JsonMessageCenter instance = new JsonMessageCenter();

	public static JsonMessageCenter getInstance() {
		return instance;
	}

	public void sendMessage(JsonMessage message, ChannelHandlerContext ctx) {
		if (ctx == null) {
			return;
		}
		Channel socket = ctx.getChannel();
		if (!socket.isConnected()) {
			return;
		}
		// Heartbeats skip only the logging below; they are still written at the end.
		if (message.getMessageId() != MessageComm.S2C_HEART) {

			if (MessageComm.IS_SHOW_HEX_MID) {
				// 显示消息ID
				
				int mid = message.getMessageId();
				String hxMidStr = DEX2HEX.dexMID2HexMId(mid);
				Global.logCommMessage("-------------------SEND--mid: " + hxMidStr + "-------------------------------");
			}

			// Logs multi-line formatted JSON when IS_SHOW_FT_MSG is set, otherwise one line per
			// message.
			if (MessageComm.IS_SHOW_FT_MSG) {
				Global.logCommMessage("\t\t" + ctx.getChannel().getRemoteAddress().toString() + "\t\tsend:\n"
						+ JSONFormat.formatJson(message.toString()));
			} else {
				Global.logCommMessage(ctx.getChannel().getRemoteAddress().toString() + "send:" + message.toString());
			}
		}

		socket.write(message);
	}

	public void sendMessage(int msgId, ChannelHandlerContext ctx) {
		sendMessage(new JsonMessage(msgId), ctx);
	}
}
