/*
 * Exercises small helpers: the Redis pool in RedisUtil against the server named in the settings,
 * the '#'-separated match ids of RoomUtils, the inclusive bounds of RandomRange in either order,
 * and NetUtil.getIp on proxied Netty contexts.
 */
package com.fenmetro.net.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmetro.redis.util.RedisUtil;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashSet;
import java.util.Set;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

class SmallCallsTest {

	@Test
	void redisPoolFromTheSettings() {
		RedisUtil.sniff();
		Jedis jedis = RedisUtil.getJedis();
		try {
			jedis.set("fenmetro:test", "1");
			assertEquals("1", jedis.get("fenmetro:test"));
			jedis.del("fenmetro:test");
		} finally {
			RedisUtil.close(jedis);
		}
		// Closing null must not throw.
		RedisUtil.close(null);
		// Closed connections go back to the pool, so more borrows than MAXTOTAL in turn all succeed.
		for (int i = 0; i < 20; i++) {
			Jedis borrowed = RedisUtil.getJedis();
			assertEquals("PONG", borrowed.ping());
			RedisUtil.close(borrowed);
		}
	}

	@Test
	void roomIds() {
		String matchId = RoomUtils.createMatchId("p1", 12);
		// p1 and 12 are joined with '#' into p1#12, and an id with only two parts has round 0.
		assertEquals("p1#12", matchId);
		assertEquals("p1", RoomUtils.getPatternId(matchId));
		assertEquals(12, RoomUtils.getRoomId(matchId));
		assertEquals(0, RoomUtils.getRound(matchId));

		// A challenge id carries the big room id and round 3 after the pattern; a round that is
		// not a number, as in p1#big#x, gives 0.
		String challenge = RoomUtils.createChallengeMatchId("p1", "big", 3);
		assertEquals("big", RoomUtils.getBigRoomId(challenge));
		assertEquals(3, RoomUtils.getRound(challenge));
		assertEquals(0, RoomUtils.getRound("p1#big#x"));

		assertTrue(RoomUtils.isAiRoom(RoomUtils.createAiMatchId("r9")));
		assertFalse(RoomUtils.isAiRoom(matchId));
	}

	@Test
	void randomRangeIsInclusiveAndOrderFree() {
		// "5,2" gives the range 2 to 5 with both ends included. In 500 draws, each value is missed
		// with a chance of only (3/4)^500.
		RandomRange range = RandomRange.create("5,2", ",");
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 500; i++) {
			seen.add(range.random());
		}
		assertEquals(Set.of(2, 3, 4, 5), seen);
		assertEquals(7, RandomRange.create("7", ",").random());
		assertEquals(1, RandomRange.create("1,2,3", ",").random());
	}

	@Test
	void ipOfTheRemoteAddress() {
		assertEquals("127.0.0.1", NetUtil.getIp(context(new InetSocketAddress("127.0.0.1", 5000))));
		// An unresolved address has no IP, so getIp returns the empty string, just as it does for
		// a null context.
		assertEquals("", NetUtil.getIp(context(InetSocketAddress.createUnresolved("host", 5000))));
		assertEquals("", NetUtil.getIp(null));
	}

	/**
	 * Dynamic proxies answer every method: the channel returns the given address for any call, and
	 * the context returns that channel, which is all getIp needs here.
	 */
	private static ChannelHandlerContext context(SocketAddress remote) {
		Channel channel = (Channel) Proxy.newProxyInstance(Channel.class.getClassLoader(), new Class<?>[] { Channel.class },
				(proxy, method, args) -> remote);
		return (ChannelHandlerContext) Proxy.newProxyInstance(Channel.class.getClassLoader(),
				new Class<?>[] { ChannelHandlerContext.class }, (proxy, method, args) -> channel);
	}
}
