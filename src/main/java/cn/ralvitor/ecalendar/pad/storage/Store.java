/*
 * Writes beans into the app database's cache through DBManager, choosing update or insert by key.
 */
package cn.ralvitor.ecalendar.pad.storage;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.pad.bean.BaseBean;
import cn.ralvitor.ecalendar.pad.manager.DBManager;

/**
 * Keeps beans in the historyCache table, one row per cache key.
 */
public class Store {
	private Context c;

	private Store(Context c) {
		this.c = c;
	}

	public static Store getInstance(Context c) {
		// Returns a new Store on every call, holding only the context.
		return new Store(c);
	}

	/**
	 * Saves bean.beanToString() under bean.getCacheKey(): updates the key's row when there is one,
	 * inserts it otherwise. Returns false when the database fails.
	 */
	public boolean store2CacheDB(BaseBean bean) {
		try {
			DBManager db = DBManager.open(c);
			Cursor cur = db.getCache(bean.getCacheKey());
			// moveToFirst is true only when the query returned a row, and the cursor is closed
			// before writing so that it is not left open across the write.
			boolean exists = cur != null && cur.moveToFirst();
			if (cur != null) {
				cur.close();
			}
			if (exists) {
				db.updateToCache(bean.getCacheKey(), bean.beanToString(), System.currentTimeMillis());
			} else {
				db.insertToCache(bean.getCacheKey(), bean.beanToString(), System.currentTimeMillis());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
