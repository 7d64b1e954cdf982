/*
 * Registers three commands by name for CommandFactoryTest: one that records its calls, one that
 * always throws, and an abstract one that must not be registered.
 */
package com.fenmetro.net.commands.sample;

import com.fenmetro.net.commands.CmdBase;
import com.fenmetro.net.commands.RegisterCommand;

import java.util.ArrayList;
import java.util.List;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.json.JSONObject;

/**
 * Commands as a caller writes them.
 */
public class SampleCommands {

	/**
	 * A static list shared by every instance, so a test sees all calls; nothing resets it.
	 */
	public static final List<String> calls = new ArrayList<>();

	@RegisterCommand("hello")
	public static class Hello extends CmdBase {
		@Override
		public void process(JSONObject cmd, ChannelHandlerContext ctx) {
			calls.add(cmd.getString("who") + "@" + System.identityHashCode(this));
		}
	}

	@RegisterCommand("fail")
	public static class Fail extends CmdBase {
		@Override
		public void process(JSONObject cmd, ChannelHandlerContext ctx) {
			throw new IllegalStateException("fails");
		}
	}

	@RegisterCommand("base")
	public abstract static class Base extends CmdBase {
	}
}
