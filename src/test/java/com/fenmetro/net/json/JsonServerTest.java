/*
 * Drives the JSON server end to end over a real TCP socket. It registers the heartbeat processor
 * and a processor for message 77, starts JsonServer with a callback, then sends a whole heartbeat,
 * a heartbeat split across two writes, and a large message. Each reply frame is a 4-byte length, a
 * 1-byte compression flag and then the payload, and the length counts the flag as well as the
 * payload.
 */
package com.fenmetro.net.json;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmetro.net.json.message.JsonMessage;
import com.fenmetro.net.json.message.JsonMessageCenter;
import com.fenmetro.net.json.message.MessageComm;
import com.fenmetro.net.utils.BitConverter;
import com.fenmetro.net.utils.ZLibUtils;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.junit.jupiter.api.Test;

class JsonServerTest {

	@Test
	void heartbeatAndCompressedMessagesOverASocket() throws Exception {
		new HeartProcesser().registMsgId();
		AtomicReference<String> received = new AtomicReference<>();
		// Keeps the received body for the later check and replies with id 78, carrying the body
		// upper-cased, on the same context.
		Router.getInstance().registMsg(77, new IMsgProcesser() {
			@Override
			public void registMsgId() {
			}

			@Override
			public void doProcess(int msgId, JsonMessage message, ChannelHandlerContext ctx) {
				received.set(message.getAsString("body"));
				JsonMessage reply = new JsonMessage(78);
				reply.addProperty("body", message.getAsString("body").toUpperCase());
				JsonMessageCenter.getInstance().sendMessage(reply, ctx);
			}
		});
		CountDownLatch closed = new CountDownLatch(1);
		// The lambda passed to serverStart counts the latch down; once the socket has closed, the
		// test waits up to 5 seconds for it.
		JsonServer.getInstance().serverStart((ctx, e) -> closed.countDown());
		try (Socket socket = new Socket("127.0.0.1", NettyComm.PORT)) {
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			out.write(new JsonMessage(MessageComm.C2S_HEART).packToMem());
			assertEquals(MessageComm.S2C_HEART, read(socket, false).getMessageId());

			// A frame split across two writes is read once it is whole.
			byte[] frame = new JsonMessage(MessageComm.C2S_HEART).packToMem();
			// The first 3 bytes do not yet hold the whole 4-byte length, so the server has to wait
			// for the rest before decoding.
			out.write(Arrays.copyOf(frame, 3));
			out.flush();
			// The pause makes the two halves likely to arrive as separate TCP reads.
			Thread.sleep(200);
			out.write(Arrays.copyOfRange(frame, 3, frame.length));
			assertEquals(MessageComm.S2C_HEART, read(socket, false).getMessageId());

			StringBuilder body = new StringBuilder();
			// The body has 10×6 + 90×7 = 690 characters, which is enough for packToMem to compress
			// it, as the flag at index 4 being 1 shows.
			for (int i = 0; i < 100; i++) {
				body.append("item").append(i).append(';');
			}
			JsonMessage big = new JsonMessage(77);
			big.addProperty("body", body.toString());
			assertEquals(1, big.packToMem()[4]);
			out.write(big.packToMem());
			JsonMessage reply = read(socket, true);
			assertEquals(78, reply.getMessageId());
			assertEquals(body.toString(), received.get());
			assertEquals(body.toString().toUpperCase(), reply.getAsString("body"));
		}
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		JsonServer.getInstance().serverExit();
	}

	/**
	 * Reads one frame: the 5-byte head, a check that the flag matches the expected compression,
	 * then length minus 1 bytes for the flag, inflated with ZLibUtils when compressed.
	 */
	private static JsonMessage read(Socket socket, boolean compressed) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] head = new byte[5];
		in.readFully(head);
		assertEquals(compressed ? 1 : 0, head[4]);
		byte[] payload = new byte[BitConverter.getInt(head, 0) - 1];
		in.readFully(payload);
		return new JsonMessage(compressed ? ZLibUtils.decompress(payload) : payload);
	}
}
