/*
 * Exercises DBUtil's insert, update and upsert helpers against an in-memory MongoDB server. The
 * server is started once before the tests and shut down after them. DBUtil.getDBInstance reaches
 * it on localhost.
 */
package com.ixdevik.blockid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

class DBUtilTest {

	static MongoServer server;

	@BeforeAll
	static void bind() {
		server = new MongoServer(new MemoryBackend());
		// Binds the fixed default Mongo port, so a real server already listening there makes this
		// bind fail before any test runs.
		server.bind("localhost", 27017);
	}

	@AfterAll
	static void shutdown() {
		server.shutdownNow();
	}

	@Test
	void insertsUpdatesAndUpserts() {
		DBCollection bids = DBUtil.getDBInstance().getCollection("bids");

		assertTrue(DBUtil.insertQuery(bids, new BasicDBObject("_id", "a").append("phoneNumber", "1")));
		// Inserting a second document with the same _id must report false. The next assertion
		// proves the first document was left unchanged.
		assertFalse(DBUtil.insertQuery(bids, new BasicDBObject("_id", "a").append("phoneNumber", "2")));
		assertEquals("1", bids.findOne("a").get("phoneNumber"));

		assertTrue(DBUtil.updateQuery(bids, new BasicDBObject("_id", "a"),
				new BasicDBObject("$set", new BasicDBObject("phoneNumber", "3"))));
		assertEquals("3", bids.findOne("a").get("phoneNumber"));

		// No document with _id "b" exists yet, so true here shows that upsert creates the document
		// rather than only updating one.
		assertTrue(DBUtil.upsert(bids, new BasicDBObject("_id", "b"), new BasicDBObject("phoneNumber", "4")));
		assertEquals("4", bids.findOne("b").get("phoneNumber"));
	}
}
