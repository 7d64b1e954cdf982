/*
 * Stores entities in MongoDB, mapping each kind to a collection and each key's name to the
 * document _id. Reads build Entity objects from documents and drop _id. Single and batch saves
 * share one upsert model, so they write alike. After a successful write the entity's change keys
 * are cleared and its cache entry is invalidated.
 */
package com.fenmetro.net.db.mongo;

import com.fenmetro.net.db.AbstractBbManager;
import com.fenmetro.net.db.DBCons;
import com.fenmetro.net.db.Entity;
import com.fenmetro.net.db.Key;
import com.fenmetro.net.db.Query;
import com.fenmetro.net.global.Global;
import com.mongodb.MongoException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOneModel;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.WriteModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * One collection per kind; a document's _id is the key's name and is not a property.
 */
public class MongodbManager extends AbstractBbManager {

	private static final MongodbManager instance = new MongodbManager();

	public static MongodbManager getInstance() {
		return instance;
	}

	private MongoCollection<Document> getCollection(String kind) {
		return MongoUtil.getDb().getCollection(kind);
	}

	private Entity toEntity(Key key, Document document) {
		Entity entity = new Entity(key);
		for (Map.Entry<String, Object> field : document.entrySet()) {
			// _id carries the key's name, so it stays out of the properties.
			if (!DBCons.MONGO_ID.equals(field.getKey())) {
				entity.getProperties().put(field.getKey(), field.getValue());
			}
		}
		return entity;
	}

	@Override
	public Entity getEntityFromDB(Key key) {
		Document document = getCollection(key.getKind()).find(Filters.eq(DBCons.MONGO_ID, key.getName())).first();
		// No matching document gives null, not an empty entity.
		return document == null ? null : toEntity(key, document);
	}

	@Override
	public List<Entity> queryEntity(Query query) {
		FindIterable<Document> found = getCollection(query.getKind()).find(query.getQueryObject());
		if (query.getSortObject() != null) {
			found.sort(query.getSortObject());
		}
		List<Entity> result = new ArrayList<>();
		for (Document document : found.skip(query.getSkip()).limit(query.getLimit())) {
			// The key's name is rebuilt from _id with String.valueOf, so a non-string _id comes
			// back as its text.
			result.add(toEntity(new Key(query.getKind(), String.valueOf(document.get(DBCons.MONGO_ID))), document));
		}
		return result;
	}

	@Override
	public boolean removeEntityFromDB(Key key) {
		// True only when a document was deleted, so a second remove of the same key returns false.
		return getCollection(key.getKind()).deleteOne(Filters.eq(DBCons.MONGO_ID, key.getName())).getDeletedCount() > 0;
	}

	private UpdateOneModel<Document> toUpdate(Entity entity) {
		// $set with upsert creates the document when no _id matches; otherwise it changes only the
		// fields given and leaves other stored fields as they are.
		return new UpdateOneModel<>(Filters.eq(DBCons.MONGO_ID, entity.getKey().getName()),
				new Document("$set", entity.parseDocument()), new UpdateOptions().upsert(true));
	}

	private void afterSave(Entity entity) {
		// Runs only after the write returns, so a failed write keeps the change keys and the
		// cached copy.
		entity.clearChangeKey();
		invalidateCache(entity.getKey());
	}

	@Override
	public void saveOrUpdate(Entity entity) {
		UpdateOneModel<Document> update = toUpdate(entity);
		getCollection(entity.getKey().getKind()).updateOne(update.getFilter(), update.getUpdate(), update.getOptions());
		afterSave(entity);
	}

	/**
	 * One ordered bulk write for each kind in the list.
	 */
	@Override
	public boolean tranSave(List<Entity> entityList) {
		Map<String, List<WriteModel<Document>>> writes = new LinkedHashMap<>();
		for (Entity entity : entityList) {
			// Grouping by lowered kind sends every entity of one kind, in list order, to its
			// collection in a single call.
			writes.computeIfAbsent(entity.getKey().getKind(), kind -> new ArrayList<>()).add(toUpdate(entity));
		}
		try {
			for (Map.Entry<String, List<WriteModel<Document>>> write : writes.entrySet()) {
				getCollection(write.getKey()).bulkWrite(write.getValue(), new BulkWriteOptions().ordered(true));
			}
		} catch (MongoException e) {
			Global.logErrorMessage(e);
			// On failure no entity in the list gets afterSave, including entities whose kind was
			// written before the failing one.
			return false;
		}
		entityList.forEach(this::afterSave);
		return true;
	}
}
