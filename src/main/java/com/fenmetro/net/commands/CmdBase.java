/*
 * Base for command handlers, each processing one JSON command together with the Netty channel
 * context.
 */
package com.fenmetro.net.commands;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.json.JSONObject;

public abstract class CmdBase
{
	public abstract void process(JSONObject cmd, ChannelHandlerContext ctx);
}
