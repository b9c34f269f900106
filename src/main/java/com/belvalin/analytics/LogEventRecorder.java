package com.belvalin.analytics;

import com.belvalin.analytics.batch.NewsItemLog;
import com.belvalin.analytics.table.RenderKeyTable;
import com.belvalin.db.dao.BaseDao;
import com.simple.database.dao.async.a_2;

/**
 * Stores NewsItemLog entries through a RenderKeyTable dao; getDao returns that table cast from
 * dao.b().
 */
public class LogEventRecorder extends BaseDao<NewsItemLog> {

	public LogEventRecorder() {
		dao = a_2.a(RenderKeyTable.class);
	}

	@Override
	public void insert(NewsItemLog newsItemLog) {
		dao.a(newsItemLog);
	}

	public RenderKeyTable getDao() {
		return (RenderKeyTable) dao.b();
	}
}
