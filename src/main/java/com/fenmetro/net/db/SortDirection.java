/*
 * Sort order for Query.addSort, where DESCENDING becomes -1 and ASCENDING 1.
 */
package com.fenmetro.net.db;

public enum SortDirection {
	DESCENDING, ASCENDING;
}
