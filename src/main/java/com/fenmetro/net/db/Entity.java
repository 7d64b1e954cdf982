/*
 * Record identified by a Key, holding a property map plus the names changed since the last
 * clearChangeKey. parseDocument builds a BSON Document from only the changed names with non-null
 * values, and clearChangeKey resets that set. The string "null" is a marker that becomes a BSON
 * null.
 */
package com.fenmetro.net.db;

import com.fenmetro.net.db.mongo.MongoIndexManager;
import com.fenmetro.net.utils.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

public class Entity {
	private Map<String, Object> properties;
	private Key key;
	/**
	 * Names set since the last clearChangeKey; only these reach parseDocument and getSortKeys.
	 */
	private Set<String> changeKey;

	public Entity(Key key) {
		properties = new HashMap<String, Object>();
		this.key = key;
		changeKey = new HashSet<>();
	}

	public Entity(String kind, String name) {
		properties = new HashMap<String, Object>();
		key = new Key(kind, name);
		changeKey = new HashSet<>();
	}

	/**
	 * Leaves key null; setKey must run before setIndexedProperty or parseDocument on an empty
	 * entity, since both dereference it.
	 */
	public Entity() {
		properties = new HashMap<String, Object>();
		changeKey = new HashSet<>();
	}

	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	public void setProperty(String name, Object value) {
		changeKey.add(name);
		properties.put(name, value);
	}

	public void setIndexedProperty(String name, Object value) {
		changeKey.add(name);
		properties.put(name, value);
		// Also asks MongoIndexManager to index this property for the key's kind.
		MongoIndexManager.getInstance().createIndex(key.getKind(), name);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	@Deprecated
	public void removeProperty(String name) {
		changeKey.add(name);
		// Nothing is removed: the "null" marker becomes a BSON null on the next document, and
		// hasProperty still returns true.
		properties.put(name, "null");
	}

	/**
	 * Returns the live map, so writes through it skip change tracking.
	 */
	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setPropertyByMap(Map<String, Object> map) {
		changeKey.addAll(map.keySet());
		properties.putAll(map);
	}

	/**
	 * Copies values without marking them changed, so parseDocument leaves them out until they are
	 * set again.
	 */
	public void setPropertiesFrom(Entity fromEntity) {
		properties.putAll(fromEntity.getProperties());
	}

	public void clearChangeKey() {
		changeKey.clear();

	}

	public Document parseDocument() {
		Document obj = new Document();
		for (String key : changeKey) {
			Object value = properties.get(key);
			if (value != null) {
				putMongoObj(obj, key, value);
			}
		}
		// With no properties the document holds only _id from the key's name, e.g. {_id: "u1"} for
		// a key named "u1".
		if (properties.isEmpty()) {
			putMongoObj(obj, DBCons.MONGO_ID, this.key.getName());
		}
		return obj;
	}

	private void putMongoObj(Document document, String varName, Object param) {
		if (param == null) {
			return;
		}
		// The test is on toString(), so any value whose text is "null" becomes BSON null.
		if (StringUtil.equals(param.toString(), "null")) {
			document.put(varName, null);

		} else {
			// Any other value, numbers, strings, dates, lists, maps and byte arrays among them, goes
			// to the driver as it is.
			document.put(varName, param);
		}
	}

	@Override
	public String toString() {
		return "Entity [properties=" + properties.toString() + ", key=" + key + "]";
	}

	/**
	 * Backquotes and comma-joins the sorted changed names whose values are non-null: changes {b,
	 * a} give "`a`,`b`". If properties exist but no changed name has a value, the builder stays
	 * empty and substring(0, -1) throws.
	 */
	private String getSortKeys() {
		if (properties.isEmpty()) {
			return "";
		}
		Object[] signParamArray = changeKey.toArray();
		Arrays.sort(signParamArray);
		StringBuilder sb = new StringBuilder();
		for (Object key : signParamArray) {
			Object value = properties.get(key.toString());
			if (value != null) {
				sb.append("`" + key.toString() + "`,");
			}
		}
		return sb.substring(0, sb.length() - 1);
	}

}
