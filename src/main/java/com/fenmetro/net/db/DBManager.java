/*
 * Facade that forwards each database call to the MongoDB manager, held in a lazily created
 * instance of its own. The constructor picks MongodbManager whatever DB_TYPE holds.
 */
package com.fenmetro.net.db;

import com.fenmetro.net.config.ApplicationConfiguration;
import com.fenmetro.net.db.mongo.MongodbManager;

import java.util.List;

public class DBManager {
	/**
	 * Read once at class load from the key com.fenmetro.net.db.DBManager.DB_TYPE; null if absent.
	 */
	public static final String DB_TYPE = ApplicationConfiguration.Properties().GetString(DBManager.class, "DB_TYPE");
	private static DBManager instance;
	private AbstractBbManager dbManager;
	
	public DBManager() {
		dbManager = MongodbManager.getInstance();
	}

	public static DBManager getInstance() {
		if (instance == null)
			instance = new DBManager();
		return instance;
	}

	public void saveOrUpdate(Entity entity) {
		dbManager.saveOrUpdate(entity);
	}

	public Entity getEntityFromCache(Key key) {
		return dbManager.getEntityFromCache(key);
	}

	/**
	 * Goes straight to storage through the delegate; the cache is neither read nor filled.
	 */
	public Entity getEntityFromDB(Key key) {
		return dbManager.getEntityFromDB(key);
	}

	public List<Entity> queryEntity(Query query) {
		return dbManager.queryEntity(query);
	}

	/**
	 * Unlike removeEntity, this leaves any cached copy in place until it expires.
	 */
	public boolean removeEntityFromDB(Key key) {
		return dbManager.removeEntityFromDB(key);
	}

	public boolean tranSave(List<Entity> entityList) {
		return dbManager.tranSave(entityList);
	}

	public boolean removeEntity(Key key) {
		return dbManager.removeEntity(key);
	}

}
