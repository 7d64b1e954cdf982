/*
 * Runs entities against MongoDB through MongoTestBase. It covers storage round trips, query
 * filters and paging, per-game primary key counters, and cache and index effects. It also covers
 * modification times and the JSON conversion of entities.
 */
package com.fenmetro.net.db;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmetro.net.db.mongo.MongoUtil;
import com.fenmetro.net.utils.EntityUtils;
import com.fenmetro.net.utils.PrimaryKey;
import com.fenmetro.net.utils.json.GsonAdapterEntity;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class EntityStoreTest extends MongoTestBase {

	@Test
	void roundTripThroughEntityUtils() {
		assertTrue(EntityUtils.Create("Player", "p1"));
		Entity entity = EntityUtils.Get("Player", "p1");
		// Create stamps MTime as a Date.
		assertTrue(entity.getProperty("MTime") instanceof Date);

		Date born = new Date(1_600_000_000_000L);
		entity.setProperty("gold", 12L);
		entity.setProperty("level", 3);
		entity.setProperty("name", "bob");
		entity.setProperty("vip", true);
		entity.setProperty("born", born);
		entity.setProperty("items", List.of(1, 2));
		entity.setProperty("stats", new Document("hp", 5));
		EntityUtils.Store(entity);

		// A lower-case kind reaches the same document, since the kind is lowered everywhere.
		Entity read = EntityUtils.Get(new Key("player", "p1"));
		// Values come back with their Java types: 12L stays Long and 3 stays Integer, so these
		// equality checks also test the types.
		assertEquals(12L, read.getProperty("gold"));
		assertEquals(3, read.getProperty("level"));
		assertEquals("bob", read.getProperty("name"));
		assertEquals(true, read.getProperty("vip"));
		assertEquals(born, read.getProperty("born"));
		assertEquals(List.of(1, 2), read.getProperty("items"));
		assertEquals(new Document("hp", 5), read.getProperty("stats"));
		assertFalse(read.hasProperty("_id"));

		List<Entity> found = EntityUtils.FindEntitiesByProperty("Player", "name", "bob");
		assertEquals(1, found.size());
		// Found keys carry the query's lowered kind and still equal Key("Player","p1").
		assertEquals(new Key("Player", "p1"), found.get(0).getKey());

		assertTrue(EntityUtils.Remove("Player", "p1"));
		assertFalse(EntityUtils.Exists("Player", "p1"));
		assertFalse(EntityUtils.Remove("Player", "p1"));
	}

	@Test
	void queryFiltersSortSkipAndLimit() {
		List<Entity> monsters = new ArrayList<>();
		for (int level = 1; level <= 5; level++) {
			Entity monster = new Entity("Monster", "m" + level);
			monster.setProperty("level", level);
			// Odd levels are named orc1, orc3 and orc5; even levels are Goblin2 and Goblin4.
			monster.setProperty("name", level % 2 == 0 ? "Goblin" + level : "orc" + level);
			monsters.add(monster);
		}
		// All five go out in one bulk write for the monster kind.
		assertTrue(DBManager.getInstance().tranSave(monsters));

		assertEquals(1, names(new Query("Monster")).size(), "the default limit is 1");
		assertEquals(List.of("m5", "m4"), names(new Query("monster").addSort("level", SortDirection.DESCENDING).setLimit(2)));
		// In ascending order, skipping 2 drops m1 and m2, and a limit of 2 keeps m3 and m4.
		assertEquals(List.of("m3", "m4"), names(new Query("Monster").addSort("level", SortDirection.ASCENDING).setSkip(2).setLimit(2)));
		assertEquals(List.of("m1", "m2"), names(sorted().addFilter("level", FilterOperator.LESS_THAN, 3)));
		assertEquals(List.of("m1", "m2", "m3"), names(sorted().addFilter("level", FilterOperator.LESS_THAN_OR_EQUAL, 3)));
		assertEquals(List.of("m5"), names(sorted().addFilter("level", FilterOperator.GREATER_THAN, 4)));
		assertEquals(List.of("m4", "m5"), names(sorted().addFilter("level", FilterOperator.GREATER_THAN_OR_EQUAL, 4)));
		// Both filters must hold, so levels 2 and 3 remain.
		assertEquals(List.of("m2", "m3"), names(sorted().addFilter("level", FilterOperator.GREATER_THAN_OR_EQUAL, 2)
				.addFilter("level", FilterOperator.LESS_THAN, 4)), "two bounds on one property");
		assertEquals(List.of("m3"), names(sorted().addFilter("level", FilterOperator.EQUAL, 3)));
		assertEquals(List.of("m1", "m2", "m4", "m5"), names(sorted().addFilter("level", FilterOperator.NOT_EQUAL, 3)));
		assertEquals(List.of("m1", "m5"), names(sorted().addFilter("level", FilterOperator.IN, Arrays.asList(1, 5))));
		// LIKE matches part of the text without regard to case, so "goblin" finds Goblin2 and
		// Goblin4 but no orc.
		assertEquals(List.of("m2", "m4"), names(sorted().addFilter("name", FilterOperator.LIKE, "goblin")));
	}

	private static Query sorted() {
		// Ascending by level, with a limit big enough for all five, so lists come out in level
		// order.
		return new Query("Monster").addSort("level", SortDirection.ASCENDING).setLimit(10);
	}

	private static List<String> names(Query query) {
		List<String> names = new ArrayList<>();
		for (Entity entity : DBManager.getInstance().queryEntity(query)) {
			names.add(entity.getKey().getName());
		}
		return names;
	}

	@Test
	void primaryKeysCountPerGameInBase36() {
		// Counters are kept per game, start at 1 and are written as base-36 text.
		assertEquals("1", PrimaryKey.getPrimaryKey("chess"));
		// The user key puts "g" before chess's next count, 2.
		assertEquals("g2", PrimaryKey.getUserPrimaryKey("g", "chess"));
		assertEquals(1, PrimaryKey.getIntPrimaryKey("go"));
		// Draws 3 to 35 use up 33 more chess numbers, so the next is 36, written "10" in base 36.
		for (int i = 3; i < 36; i++) {
			PrimaryKey.getIntPrimaryKey("chess");
		}
		assertEquals("10", PrimaryKey.getPrimaryKey("chess"));
	}

	@Test
	void cacheIndexAndModificationTime() {
		Key key = new Key("Hero", "h1");
		assertEquals(EntityUtils.ExistSafeResult.NOTFOUND, EntityUtils.ExistsSafe(key));
		Entity hero = new Entity(key);
		// Marking power as indexed makes storing also create an index on it, checked below.
		hero.setIndexedProperty("power", 1);
		EntityUtils.Store(hero);
		assertEquals(EntityUtils.ExistSafeResult.FOUND, EntityUtils.ExistsSafe(key));

		// A fresh Entity holding only power, stored under the same key, updates power through the
		// upsert, and the cache then shows 2.
		Entity change = new Entity(key);
		change.setProperty("power", 2);
		EntityUtils.Store(change);
		assertEquals(2, DBManager.getInstance().getEntityFromCache(key).getProperty("power"));

		boolean indexed = false;
		for (Document index : MongoUtil.getDb().getCollection("hero").listIndexes()) {
			indexed |= index.get("key", Document.class).containsKey("power");
		}
		assertTrue(indexed);

		// With the stored MTime a minute ahead of now, MarkModified gives that time plus 1 ms, not
		// the current time.
		Date later = new Date(System.currentTimeMillis() + 60_000);
		hero.setProperty("MTime", new Date(later.getTime()));
		EntityUtils.MarkModified(List.of(hero));
		assertEquals(later.getTime() + 1, ((Date) hero.getProperty("MTime")).getTime());
	}

	@Test
	void entityJson() throws Exception {
		Entity entity = new Entity("Player", "p2");
		entity.setProperty("name", "ann");
		entity.setProperty("gold", 7L);
		entity.setProperty("vip", false);
		entity.setProperty("born", new Date(1_600_000_000_000L));
		// An adapter built with (false, true) writes each property name behind a type letter, S
		// for strings, giving "Sname".
		String json = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.registerTypeAdapter(Entity.class, EntityUtils.CreateEntityAdapter(false, true)).create().toJson(entity);
		assertTrue(json.contains("\"Sname\":\"ann\""), json);

		Entity back = new Entity("Player", "p2");
		GsonAdapterEntity.SetupEntityFromJson(back, new JSONObject(json));
		assertTrue(EntityUtils.AreEntitiesEqual(entity, back), back.toString());

		// The update turns "9" into the type gold already has, Long, and ignores names the entity
		// lacks.
		GsonAdapterEntity.UpdateEntityFromJson(back, new JSONObject("{\"gold\":\"9\",\"unknown\":1}"));
		assertEquals(9L, back.getProperty("gold"));
		assertFalse(back.hasProperty("unknown"));
		assertFalse(EntityUtils.AreEntitiesEqual(entity, back));

		// PropertiesImport replaces every property, so name is gone; whole-number text such as
		// "12" becomes Long, and a number under _id becomes the string "12".
		assertTrue(EntityUtils.PropertiesImport(back, new JSONObject("{\"lv\":\"12\",\"_id\":12,\"nick\":\"x\",\"rate\":1.5}")));
		assertEquals(12L, back.getProperty("lv"));
		assertEquals("12", back.getProperty("_id"));
		assertEquals("x", back.getProperty("nick"));
		assertEquals("1.5", back.getProperty("rate"), "a fraction is not cut to a whole number");
		assertFalse(back.hasProperty("name"));
		assertTrue(EntityUtils.IsPropertyTheSame(back, "lv", 12L));
		// Both value and type must match: Integer 12 is not Long 12.
		assertFalse(EntityUtils.IsPropertyTheSame(back, "lv", 12));
	}
}
