/*
 * Lazily opens one shared MongoDB connection on localhost's default port and returns the database
 * named by DB_NAME. The write helpers take collections from that database, print any exception's
 * stack trace, and return false instead of throwing.
 */
package com.ixdevik.blockid;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;

/**
 * The Util class for database. This holds a singleton DB instance connected to
 * the local mongodb server.
 */
public class DBUtil implements Constants {

	public static DB db = null;

	/**
	 * Synchronized so that concurrent first calls create only one client; every later call returns
	 * the cached db.
	 */
	public static synchronized DB getDBInstance() {

		if (db == null) {
			MongoClient mongo = new MongoClient("localhost", 27017);
			System.out.println("The DB instance created for first time");
			db = mongo.getDB(DB_NAME);
		}
		return db;
	}

	public static Boolean insertQuery(DBCollection tableName, BasicDBObject newRecord) {

		try {
			tableName.insert(newRecord);
            return true;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

    public static Boolean updateQuery(DBCollection tableName, BasicDBObject queryRecord, BasicDBObject newRecord) {
		try {
			// With no flags, the driver neither inserts when nothing matches nor changes more than
			// the first matching document.
			tableName.update(queryRecord, newRecord);
            return true;
        } catch (Exception e) {
            System.out.println("There is exception in the Updatequery");
            e.printStackTrace();
        }
        return false;
    }

	public static Boolean upsert(DBCollection tableName, BasicDBObject queryRecord, BasicDBObject newRecord) {
		try {
			// The flags are upsert=true, which inserts newRecord when nothing matches queryRecord,
			// and multi=false, which changes at most one document.
			tableName.update(queryRecord, newRecord, true, false);
            return true;
        } catch (Exception e) {
            System.out.println("There is exception in the Updatequery");
            e.printStackTrace();
        }
        return false;
    }

}
