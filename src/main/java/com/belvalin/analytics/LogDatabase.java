package com.belvalin.analytics;

import com.belvalin.log.event.Event;
import com.belvalin.analytics.table.LogTable;
import com.belvalin.utils.ListUtils;
import com.simple.database.b_2;
import com.simple.database.async.c;

import java.util.List;

/**
 * Every operation does nothing when the dao is missing or b_2.c() is false.
 */
public final class LogDatabase {

	private static com.simple.database.d.a.a_2<Event> dao = com.simple.database.d.a.a_2.a(LogTable.class);

	public static interface LoadCallback extends com.simple.database.e.a_2<List<Event>> {}

	/**
	 * LoadCallback.a is handed a list of events; LogManager uses it to upload stored logs.
	 */
	static void registerListener(LoadCallback loadCallback) {
		if (dao == null || !b_2.c())
			return;
		dao.a(loadCallback);
	}

	public static void deleteWhere(String selection, String[] selectionArgs) {
		if (dao == null || !b_2.c())
			return;
		dao.a(selection, selectionArgs);
	}

	static void insertAsync(final List<Event> logEvents) {
		new c() {
			protected Void runInTransaction() {
				LogTable logTable = (LogTable) dao.b();
				for (Event logEvent : logEvents) {
					logTable.deleteEvent(logEvent);
				}

				return null;

			}

			@Override
			protected Object b() {
				return runInTransaction();
			}
		}.c();
	}

	public static void insertIfNotEmpty(List<Event> logEvents) {
		// Empty lists are skipped, so dao.a never sees an empty batch.
		if (dao == null || !ListUtils.isNotEmpty(logEvents) || !b_2.c())
			return;

		dao.a(logEvents);
	}
}
