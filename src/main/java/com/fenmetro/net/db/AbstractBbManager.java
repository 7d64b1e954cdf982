/*
 * Base for database managers, with a Guava loading cache in front of the subclass's storage
 * methods. A cache miss calls getEntityFromDB, entries expire ten minutes after last access, and
 * removeEntity drops the cached entry before deleting.
 */
package com.fenmetro.net.db;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.List;

public abstract class AbstractBbManager {

	protected static final String CACHESPEC = "expireAfterAccess=10m";

	private final LoadingCache<Key, Entity> cache = CacheBuilder.from(CACHESPEC)
			.build(new CacheLoader<Key, Entity>() {
				@Override
				public Entity load(Key key) {
					return getEntityFromDB(key);
				}
			});

	public Entity getEntityFromCache(Key key) {
		Entity entity = null;
		try {
			// Guava throws when the loader fails or returns null; both are swallowed, so a missing
			// or failing load yields null and nothing is cached.
			entity = cache.getUnchecked(key);
		} catch (Exception e) {
		}
		return entity;
	}

	public abstract Entity getEntityFromDB(Key key);

	public abstract List<Entity> queryEntity(Query query);

	public abstract boolean removeEntityFromDB(Key key);

	public boolean removeEntity(Key key) {
		invalidateCache(key);
		return removeEntityFromDB(key);
	}

	public void addEntityToCache(Entity entity) {
		cache.put(entity.getKey(), entity);
	}

	public void invalidateCache(Key key) {
		cache.invalidate(key);
	}

	public abstract void saveOrUpdate(Entity entity);

	public abstract boolean tranSave(List<Entity> entityList);
}
