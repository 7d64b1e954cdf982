/*
 * The comparisons a query filter can apply to one property.
 */
package com.fenmetro.net.db;

public enum FilterOperator {
	EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, IN, LIKE, NOT_EQUAL;
}
