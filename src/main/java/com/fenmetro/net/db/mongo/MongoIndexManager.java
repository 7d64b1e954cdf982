/*
 * Creates single-field ascending indexes through the shared database handle.
 */
package com.fenmetro.net.db.mongo;

import com.mongodb.client.model.Indexes;

public class MongoIndexManager {

	private static final MongoIndexManager instance = new MongoIndexManager();

	public static MongoIndexManager getInstance() {
		return instance;
	}

	/**
	 * Ascending index on that field of the kind's collection; creating it again changes nothing.
	 */
	public void createIndex(String kind, String name) {
		// The kind names the collection as given; it is not lowered here as Key does.
		MongoUtil.getDb().getCollection(kind).createIndex(Indexes.ascending(name));
	}
}
