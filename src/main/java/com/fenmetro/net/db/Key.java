/*
 * Identifies a stored entity by kind and name and serves as a map key, with the kind compared
 * without regard to case.
 */
package com.fenmetro.net.db;

import java.util.Objects;

/**
 * An entity's address: its kind (the collection) and its name (the _id). The kind reads lower-cased,
 * as Query.getKind() does, so both reach the same collection.
 */
public class Key {
	private final String kind;
	private final String name;

	public Key(String kind, String name) {
		this.kind = kind;
		this.name = name;
	}

	public String getKind() {
		return kind.toLowerCase();
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Key)) {
			return false;
		}
		Key other = (Key) obj;
		// Comparing getKind() rather than the raw field makes Key("Player","p1") equal
		// Key("player","p1"); hashCode hashes the same lowered kind, so equal keys hash alike.
		return getKind().equals(other.getKind()) && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getKind(), name);
	}

	@Override
	public String toString() {
		return getKind() + ":" + name;
	}
}
