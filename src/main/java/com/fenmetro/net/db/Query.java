/*
 * Collects filters, sort, limit and skip for one entity kind and renders them in two ways: a
 * MongoDB query Document and an SQL-style where clause. The builder methods return this for
 * chaining. Limit starts at 1 and skip at 0, so a caller wanting more than one row must call
 * setLimit.
 */
package com.fenmetro.net.db;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.Document;

public class Query {
	/**
	 * Kept in insertion order; both renderings walk it front to back.
	 */
	private List<FilterPredicate> filterList;
	/**
	 * Null until the first addSort; each column added after it sorts with lower priority.
	 */
	private Document sortObject;
	private String kind;
	private int limit;
	private int skip;

	public Query(String kind) {
		filterList = new ArrayList<FilterPredicate>();
		limit = 1;
		skip = 0;
		this.kind = kind;
	}

	public Query addFilter(FilterPredicate filter) {
		filterList.add(filter);
		return this;
	}

	public Query addFilter(String property, FilterOperator ope, Object value) {
		return addFilter(new FilterPredicate(property, ope, value));
	}

	public String getKind() {
		// Uses the default locale, so results differ in locales with special case rules.
		return kind.toLowerCase();
	}

	public int getLimit() {
		return limit;
	}

	public Query setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	public int getSkip() {
		return skip;
	}

	public Query setSkip(int skip) {
		this.skip = skip;
		return this;
	}

	public Query addSort(String colName, SortDirection sort) {
		if (sortObject == null) {
			sortObject = new Document();
		}
		// Any direction but DESCENDING gives 1; sorting the same column again changes its
		// direction but keeps its position.
		sortObject.put(colName, sort.equals(SortDirection.DESCENDING) ? -1 : 1);
		return this;
	}

	public Document getSortObject() {
		return sortObject;
	}

	/**
	 * Operator filters on the same property add up: ">= 18" then "< 30" on age give {$gte: 18, $lt:
	 * 30}.
	 */
	public Document getQueryObject() {
		Document queryObject = new Document();
		for (int i = 0; i < filterList.size(); i++) {
			FilterPredicate fp = filterList.get(i);
			if (fp.ope == FilterOperator.EQUAL) {
				// A bare value replaces anything an earlier filter put under this property, and a
				// later operator filter then starts a fresh operator document, since operators
				// reuses only a Document.
				queryObject.append(fp.property, fp.value);
			} else if (fp.ope == FilterOperator.LESS_THAN) {
				// The same operator twice keeps the later value: "< 30" then "< 20" give {$lt:
				// 20}.
				queryObject.append(fp.property, operators(queryObject, fp.property).append("$lt", fp.value));
			} else if (fp.ope == FilterOperator.LESS_THAN_OR_EQUAL) {
				queryObject.append(fp.property, operators(queryObject, fp.property).append("$lte", fp.value));
			} else if (fp.ope == FilterOperator.GREATER_THAN_OR_EQUAL) {
				queryObject.append(fp.property, operators(queryObject, fp.property).append("$gte", fp.value));
			} else if (fp.ope == FilterOperator.GREATER_THAN) {
				queryObject.append(fp.property, operators(queryObject, fp.property).append("$gt", fp.value));
			} else if (fp.ope == FilterOperator.NOT_EQUAL) {
				queryObject.append(fp.property, operators(queryObject, fp.property).append("$ne", fp.value));
			} else if (fp.ope == FilterOperator.IN) {
				queryObject.append(fp.property, operators(queryObject, fp.property).append("$in", fp.value));
			} else if (fp.ope == FilterOperator.LIKE) {
				// The value is a case-insensitive regular expression, not SQL wildcards, and it
				// replaces earlier filters on the property; "ab" matches "xABy" because the
				// pattern is not anchored.
				Pattern p = Pattern.compile(fp.value.toString(), Pattern.CASE_INSENSITIVE);
				queryObject.append(fp.property, p);
			}

		}
		return queryObject;
	}

	/**
	 * The operator document that an earlier filter gave the property, or a new one.
	 */
	private static Document operators(Document queryObject, String property) {
		Object operators = queryObject.get(property);
		return operators instanceof Document ? (Document) operators : new Document();
	}

	/**
	 * Renders property, operator and single-quoted value, joined by " and ", then the limit: age
	 * >= 18 and name = bo give " where age>='18' and name='bo' limit 1". Skip and sort are not
	 * rendered, and with no filters the result is empty, with no limit.
	 */
	public String getWhere() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < filterList.size(); i++) {
			FilterPredicate fp = filterList.get(i);
			sb.append(fp.property);
			if (fp.ope == FilterOperator.EQUAL) {
				sb.append("=");
			} else if (fp.ope == FilterOperator.LESS_THAN) {
				sb.append("<");
			} else if (fp.ope == FilterOperator.LESS_THAN_OR_EQUAL) {
				sb.append("<=");
			} else if (fp.ope == FilterOperator.GREATER_THAN_OR_EQUAL) {
				sb.append(">=");
			} else if (fp.ope == FilterOperator.GREATER_THAN) {
				sb.append(">");
			} else if (fp.ope == FilterOperator.NOT_EQUAL) {
				sb.append("<>");
			} else if (fp.ope == FilterOperator.LIKE) {
				sb.append(" like ");
			}
			sb.append("'" + fp.value + "'");
			if (i < filterList.size() - 1) {
				sb.append(" and ");
			}

		}
		if (sb.length() > 0) {
			return " where " + sb.toString() + " limit " + limit;
		}
		return sb.toString();
	}

	/**
	 * One property, operator and value; the fields are package-private and read directly by the
	 * rendering methods.
	 */
	public static class FilterPredicate {
		String property;
		FilterOperator ope;
		Object value;

		public FilterPredicate(String property, FilterOperator ope, Object value) {
			this.property = property;
			this.value = value;
			this.ope = ope;
		}
	}

}
