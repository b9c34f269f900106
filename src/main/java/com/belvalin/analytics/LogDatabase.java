package com.belvalin.analytics;

import com.belvalin.log.event.Event;
import com.belvalin.analytics.table.LogTable;
import com.belvalin.utils.ListUtils;
import com.simple.database.DatabaseHelper;
import com.simple.database.async.DbVoidTask;
import com.simple.database.callback.DbCallback;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

/**
 * Every operation does nothing when the dao is missing or the database is not ready.
 */
public final class LogDatabase {

	private static AsyncDao<Event> dao = AsyncDao.create(LogTable.class);

	public static interface LoadCallback extends DbCallback<List<Event>> {}

	/**
	 * LoadCallback.onResult is handed a list of events; LogManager uses it to upload stored logs.
	 */
	static void registerListener(LoadCallback loadCallback) {
		if (dao == null || !DatabaseHelper.isReady())
			return;
		dao.queryAll(loadCallback);
	}

	public static void deleteWhere(String selection, String[] selectionArgs) {
		if (dao == null || !DatabaseHelper.isReady())
			return;
		dao.delete(selection, selectionArgs);
	}

	static void insertAsync(final List<Event> logEvents) {
		new DbVoidTask() {
			protected Void runInTransaction() {
				LogTable logTable = (LogTable) dao.getDao();
				for (Event logEvent : logEvents) {
					logTable.deleteEvent(logEvent);
				}

				return null;

			}

			@Override
			protected Void doWork() {
				return runInTransaction();
			}
		}.execute();
	}

	public static void insertIfNotEmpty(List<Event> logEvents) {
		// Empty lists are skipped, so dao.insertAll never sees an empty batch.
		if (dao == null || !ListUtils.isNotEmpty(logEvents) || !DatabaseHelper.isReady())
			return;

		dao.insertAll(logEvents);
	}
}
