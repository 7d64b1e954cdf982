/*
 * Builds one Mongo client from the HOST, PORT and DBNAME settings when the class is first used,
 * and hands out the configured database.
 */
package com.fenmetro.net.db.mongo;

import com.fenmetro.net.config.ApplicationConfiguration;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

/**
 * One client for the program; host, port and database come from the settings.
 */
public class MongoUtil {

	private static final String HOST = ApplicationConfiguration.Properties().GetString(MongoUtil.class, "HOST");
	private static final int PORT = ApplicationConfiguration.Properties().GetInt(MongoUtil.class, "PORT");
	private static final String DBNAME = ApplicationConfiguration.Properties().GetString(MongoUtil.class, "DBNAME");

	/**
	 * Static fields are set in source order, so the settings above are read before this line
	 * builds the client; a bad setting fails class initialization.
	 */
	private static final MongoClient client = MongoClients.create("mongodb://" + HOST + ":" + PORT);

	public static MongoDatabase getDb() {
		return client.getDatabase(DBNAME);
	}
}
