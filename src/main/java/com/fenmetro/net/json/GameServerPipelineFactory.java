/*
 * Builds each connection's Netty pipeline. A decoder cuts the byte stream into JsonMessage frames,
 * and an encoder writes messages back with packToMem. An idle handler closes quiet connections,
 * and a last handler passes messages to Router and reports closes to the given IHanderProcessor.
 */
package com.fenmetro.net.json;

import com.fenmetro.net.global.Global;
import com.fenmetro.net.json.message.JsonMessage;
import com.fenmetro.net.utils.BitConverter;
import com.fenmetro.net.utils.ZLibUtils;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.handler.codec.frame.FrameDecoder;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timer;

/**
 * Frames as JsonMessage.packToMem writes them: a 4-byte length counting flag and payload, a 1-byte
 * flag (1 means zlib), the payload.
 */
public class GameServerPipelineFactory implements ChannelPipelineFactory {

	/**
	 * One timer for the factory, shared by the idle handlers of all its pipelines.
	 */
	private final Timer timer = new HashedWheelTimer();

	private final IHanderProcessor hp;

	public GameServerPipelineFactory(IHanderProcessor hp) {
		this.hp = hp;
	}

	@Override
	public ChannelPipeline getPipeline() {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("decoder", new FrameDecoder() {
			@Override
			protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) {
				if (buffer.readableBytes() < MsgConstant.INT_SIZE) {
					return null;
				}
				byte[] head = new byte[MsgConstant.INT_SIZE];
				// getBytes at readerIndex peeks at the header without consuming it, so returning
				// null below leaves the bytes in place for the next call once more data arrives.
				buffer.getBytes(buffer.readerIndex(), head);
				int length = BitConverter.getInt(head, 0);
				// The length excludes its own 4 bytes: a header value of 6 needs 10 readable
				// bytes, then yields 1 flag byte and a 5-byte payload.
				if (buffer.readableBytes() < length + MsgConstant.INT_SIZE) {
					return null;
				}
				buffer.skipBytes(MsgConstant.INT_SIZE);
				// Any flag other than 1 is taken as an uncompressed payload.
				boolean compressed = buffer.readByte() == 1;
				byte[] payload = new byte[length - 1];
				buffer.readBytes(payload);
				// Bad zlib data throws from decompress and reaches exceptionCaught, which closes
				// the channel.
				return new JsonMessage(compressed ? ZLibUtils.decompress(payload) : payload);
			}
		});
		pipeline.addLast("encoder", new OneToOneEncoder() {
			@Override
			protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) {
				return ChannelBuffers.wrappedBuffer(((JsonMessage) msg).packToMem());
			}
		});
		// Reader and writer idle times of 0 switch those checks off; only the all-idle time, in
		// seconds, fires channelIdle.
		pipeline.addLast("idle", new IdleStateHandler(timer, 0, 0, JsonServer.getInstance().getIdleTime()));
		pipeline.addLast("handler", new IdleStateAwareChannelHandler() {
			@Override
			public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
				Router.getInstance().process((JsonMessage) e.getMessage(), ctx);
			}

			@Override
			public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) {
				e.getChannel().close();
			}

			@Override
			public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
				hp.channelClosed(ctx, e);
			}

			@Override
			public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
				Global.logErrorMessage(ctx, e.getCause());
				e.getChannel().close();
			}
		});
		return pipeline;
	}
}
