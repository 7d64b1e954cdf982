/*
 * Starts an in-memory mongo-java-server before a subclass's tests and shuts it down after them. It
 * binds to the PORT that the settings give MongoUtil, so MongoUtil's client reaches it unchanged.
 */
package com.fenmetro.net.db;

import com.fenmetro.net.config.ApplicationConfiguration;
import com.fenmetro.net.db.mongo.MongoUtil;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * mongo-java-server in the test's JVM, on the port of the settings.
 */
public abstract class MongoTestBase {

	private static MongoServer server;

	@BeforeAll
	static void startMongo() {
		// A new MemoryBackend is made for each test class, so documents never carry over from one
		// class to the next.
		server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", ApplicationConfiguration.Properties().GetInt(MongoUtil.class, "PORT"));
	}

	@AfterAll
	static void stopMongo() {
		server.shutdownNow();
	}
}
