package com.ixtavio.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's sync server (see StubServer): the rows of one entity type of
 * one tenant, kept in memory. Each row is the JSON object last received, with the second it was
 * last changed and a sequence number; a delete leaves a tombstone. Not thread-safe: StubServer
 * serialises all access.
 */
public class EntityStore {

	public static class Row {
		public String id;
		public Map<String, Object> obj;
		public String stamp;
		public long seq;
		public boolean deleted;
	}

	private static long counter;

	private final Map<String, Row> rows = new LinkedHashMap<String, Row>();

	/** Inserts or replaces the row (also revives a tombstone). */
	public void put(String id, Map<String, Object> obj, String stamp) {
		Row row = new Row();
		row.id = id;
		row.obj = obj;
		row.stamp = stamp;
		row.seq = next();
		rows.put(id, row);
	}

	/** Leaves a tombstone; an unknown id gets one too, so repeating the delete is harmless. */
	public void delete(String id, String stamp) {
		Row row = new Row();
		row.id = id;
		row.stamp = stamp;
		row.seq = next();
		row.deleted = true;
		rows.put(id, row);
	}

	/** The live row, or null. */
	public Map<String, Object> get(String id) {
		Row row = rows.get(id);
		return row == null || row.deleted ? null : row.obj;
	}

	/** The row or tombstone held for the id, or null. */
	public Row row(String id) {
		return rows.get(id);
	}

	/** Rows and tombstones changed in the second {@code since} or later ("" = all), oldest first. */
	public List<Row> changedSince(String since) {
		List<Row> list = new ArrayList<Row>();
		for (Row row : rows.values()) {
			if (row.stamp.compareTo(since) >= 0) {
				list.add(row);
			}
		}
		Collections.sort(list, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				return a.seq < b.seq ? -1 : (a.seq == b.seq ? 0 : 1);
			}
		});
		return list;
	}

	/** The live rows, in insertion order. */
	public List<Map<String, Object>> live() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Row row : rows.values()) {
			if (!row.deleted) {
				list.add(row.obj);
			}
		}
		return list;
	}

	private static synchronized long next() {
		return ++counter;
	}
}
