/*
 * Keeps one process-wide Jedis connection pool, built once from configured host, port and pool
 * limits. Callers borrow a connection with getJedis and must return it through close; sniff does
 * both to log whether the server answers.
 */
package com.fenmetro.redis.util;

import com.fenmetro.net.config.ApplicationConfiguration;
import com.fenmetro.net.global.Global;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisUtil {
	private static final JedisPool jedisPool;
	private static AtomicInteger maxTotal = new AtomicInteger(
			ApplicationConfiguration.Properties().GetInt(RedisUtil.class, "MAXTOTAL"));
	private static AtomicInteger maxIdle = new AtomicInteger(
			ApplicationConfiguration.Properties().GetInt(RedisUtil.class, "MAXIDLE"));
	private static AtomicReference<String> host = new AtomicReference<String>( ApplicationConfiguration.Properties().GetString(
			RedisUtil.class, "HOST"));
	private static AtomicInteger port = new AtomicInteger(
			ApplicationConfiguration.Properties().GetInt(RedisUtil.class, "PORT"));

	static {
		// This block runs after the field initializers above it because static initialization
		// follows source order; placed above them, the counters would still be null here.
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(maxTotal.get());
		config.setMaxIdle(maxIdle.get());
		jedisPool = new JedisPool(config, host.get(), port.get());
	}

	private RedisUtil() {
	}

	public static void close(final Jedis resource) {
		// A null is ignored, so a finally block can call this even when borrowing failed.
		if (resource == null) {
			return;
		}
		resource.close();
	}

	public static Jedis getJedis() {
		return jedisPool.getResource();
	}

	public static void sniff() {
		Jedis jedis = getJedis();
		try {
			// The server must return the sent bytes unchanged for the start message.
			if ("Hello!".equals(new String(jedis.echo("Hello!".getBytes())))) {
				// The atomic fields print their current values when concatenated.
				Global.logSysMessage("============Redis start at " + host + ":" + port + "==========================");
			} else {
				Global.logSysMessage("============Redis do not start at " + host + ":" + port + "===================");
			}
		} finally {
			RedisUtil.close(jedis);
		}
	}
}
