package com.belvalin.analytics;

import com.belvalin.analytics.batch.NewsItemLog;
import com.belvalin.analytics.table.RenderKeyTable;
import com.belvalin.db.dao.BaseDao;
import com.simple.database.dao.async.AsyncDao;

/**
 * Stores NewsItemLog entries through a RenderKeyTable dao; getDao returns that table cast from
 * dao.getDao().
 */
public class LogEventRecorder extends BaseDao<NewsItemLog> {

	public LogEventRecorder() {
		dao = AsyncDao.create(RenderKeyTable.class);
	}

	@Override
	public void insert(NewsItemLog newsItemLog) {
		dao.insert(newsItemLog);
	}

	public RenderKeyTable getDao() {
		return (RenderKeyTable) dao.getDao();
	}
}
