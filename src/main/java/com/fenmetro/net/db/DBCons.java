/*
 * Primary-key field names for MySQL rows and MongoDB documents.
 */
package com.fenmetro.net.db;

public interface DBCons {

	public String MYSQL_ID = "ID";
	public String MONGO_ID = "_id";

}
