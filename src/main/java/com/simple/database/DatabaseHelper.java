package com.simple.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database (made by DatabaseBuilder) and its tables. The DAOs read rows by
 * column position, so each table's columns are listed here in the order the readers read them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static volatile DatabaseHelper instance;
    private static volatile boolean ready;

    /**
     * The columns of the news lists (news, favorites, preload_news). Column 2 is not used.
     */
    private static final String NEWS_COLUMNS = "id TEXT, title TEXT, digest TEXT, time TEXT, source TEXT,"
            + " origin_url TEXT, is_read INTEGER, category TEXT, seq_id TEXT, fav_id TEXT, type INTEGER,"
            + " is_offline_content INTEGER, like_count INTEGER, video_url TEXT, type_str TEXT, share_url TEXT,"
            + " is_hot INTEGER, is_trending INTEGER, raw_json TEXT, news_group INTEGER, comment_count INTEGER,"
            + " g_index INTEGER, show_origin INTEGER, m_subscribed INTEGER, site_url TEXT, refresh_time TEXT,"
            + " m_id TEXT, m_avatar TEXT, is_offline_show INTEGER DEFAULT 0, category_label TEXT, refresh_id TEXT,"
            + " is_readed INTEGER, ad_type TEXT, offline_label TEXT DEFAULT '', is_share INTEGER,"
            + " is_comment INTEGER, attitude TEXT, happy_count INTEGER, angry_count INTEGER, sad_count INTEGER,"
            + " shocked_count INTEGER, video_duration TEXT, is_next_ad INTEGER, ext_params TEXT, load_ts INTEGER,"
            + " cgroup TEXT, b_ad INTEGER, video_source TEXT, show_trending INTEGER, show_quick_view_btn INTEGER,"
            + " show_summary INTEGER, load_ad INTEGER, is_mp INTEGER, has_commented INTEGER, extra_json TEXT,"
            + " shared_count INTEGER, liked INTEGER, show_beauty_mask INTEGER";

    private static final String IMAGE_COLUMNS = "news_id TEXT, url TEXT, width INTEGER, height INTEGER,"
            + " thumb_url TEXT, thumb_width INTEGER, thumb_height INTEGER, source TEXT, img_desc TEXT,"
            + " base64 TEXT, UNIQUE (news_id, url)";

    /**
     * One row per article and list (category). The DAOs also update an article's rows by id
     * alone, writing every column with the category, so an article held in two lists ends up in
     * the list the update names: the row already there is replaced rather than the update refused.
     */
    private static final String LIST_KEY = ", PRIMARY KEY (id, category) ON CONFLICT REPLACE";

    /**
     * Table name, then its column definitions.
     */
    private static final String[][] TABLES = {
            {"news", NEWS_COLUMNS + LIST_KEY},
            {"favorites", NEWS_COLUMNS + ", PRIMARY KEY (id)"},
            {"preload_news", NEWS_COLUMNS + LIST_KEY},
            {"qc_news", "id TEXT PRIMARY KEY, title TEXT, digest TEXT, time TEXT, source TEXT, origin_url TEXT,"
                    + " is_read INTEGER, category TEXT, seq_id TEXT, fav_id TEXT, type INTEGER,"
                    + " is_offline_content INTEGER, like_count INTEGER, video_url TEXT, type_str TEXT,"
                    + " share_url TEXT, is_hot INTEGER, is_trending INTEGER, raw_json TEXT, news_group INTEGER,"
                    + " comment_count INTEGER, g_index INTEGER, show_origin INTEGER, m_subscribed INTEGER,"
                    + " site_url TEXT, refresh_time TEXT, m_id TEXT, m_avatar TEXT, is_offline_show INTEGER,"
                    + " category_label TEXT, refresh_id TEXT, is_readed INTEGER, is_qc_offline_read INTEGER DEFAULT 0,"
                    + " ad_type TEXT, offline_label TEXT DEFAULT '', is_share INTEGER, is_comment INTEGER,"
                    + " attitude TEXT, happy_count INTEGER, angry_count INTEGER, sad_count INTEGER,"
                    + " shocked_count INTEGER, video_duration TEXT, ext_params TEXT, is_hctr INTEGER,"
                    + " video_source TEXT, show_trending INTEGER, show_quick_view_btn INTEGER, show_summary INTEGER,"
                    + " load_ad INTEGER, is_mp INTEGER, has_commented INTEGER, extra_json TEXT, liked INTEGER"},
            {"news_detail", "news_id TEXT PRIMARY KEY, raw_json TEXT"},
            {"news_top_images_v2", IMAGE_COLUMNS},
            {"related_images_v2", IMAGE_COLUMNS},
            {"related_news", "nid TEXT, related_id TEXT, json_text TEXT, UNIQUE (nid, related_id)"},
            {"render_key", "nid TEXT, render_type TEXT, category TEXT, news_r_time TEXT"},
            {"readed_news", "nid TEXT PRIMARY KEY, type INTEGER, ntype TEXT, refresh_id TEXT, source TEXT,"
                    + " click_action TEXT, load_ts INTEGER, cate TEXT, ext_params TEXT"},
            {"readed_push_news", "news_id TEXT PRIMARY KEY, push_id TEXT, push_type TEXT, push_action TEXT"},
            {"comments_draft", "news_id TEXT, reply_comment_id TEXT, reply_content TEXT, reply_uid TEXT,"
                    + " news_type TEXT, refresh_id TEXT, post_text TEXT, ext_params TEXT"},
            {"users", "id TEXT PRIMARY KEY, name TEXT, portrait_url TEXT, gender INTEGER"},
            {"fav_draft", "news_id TEXT PRIMARY KEY, body TEXT"},
            {"medias", "id TEXT PRIMARY KEY, name TEXT, title TEXT, m_desc TEXT, avatar TEXT, subscribed INTEGER,"
                    + " site_url TEXT, punblish_time TEXT, article_title TEXT, unread_count INTEGER"},
            {"news_in_24", "id TEXT PRIMARY KEY, is_read INTEGER, raw_json TEXT, load_on_screen INTEGER"},
            {"channels", "id TEXT PRIMARY KEY, name TEXT, order_id INTEGER, selected INTEGER, keyword TEXT"},
            {"cate_refresh", "lang TEXT, cate_name TEXT, last_refresh INTEGER, UNIQUE (lang, cate_name)"},
            {"push_msg", "id TEXT PRIMARY KEY, data TEXT"},
            {"pushed_news_cache", "pushed_id TEXT PRIMARY KEY"},
            {"gif_cache", "path TEXT PRIMARY KEY, ts INTEGER"},
            {"logs", "_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, log_json TEXT, type TEXT,"
                    + " serial_num TEXT, host_type INTEGER"},
            {"native_ads", "id TEXT PRIMARY KEY, type TEXT, url TEXT, target_url TEXT, ad_action TEXT, expire INTEGER,"
                    + " ad_size TEXT, title TEXT, body TEXT, ad_unit TEXT, duration INTEGER, data TEXT, extra TEXT"},
    };

    private DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Makes the helper once and opens the database on the calling thread. Later calls return the
     * first helper.
     */
    static synchronized DatabaseHelper init(Context context, String name, int version) {
        if (instance == null) {
            instance = new DatabaseHelper(context, name, version);
        }
        instance.getWritableDatabase();
        ready = true;
        return instance;
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    /**
     * True once DatabaseBuilder.create has made the helper.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * True once the database has been opened, tables created.
     */
    public static boolean isReady() {
        return instance != null && ready;
    }

    public boolean isWalEnabled() {
        return getWritableDatabase().isWriteAheadLoggingEnabled();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table[0] + " (" + table[1] + ")");
        }
    }

    /**
     * Every table holds what the server or the app can make again, so an upgrade starts them
     * afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String[] table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table[0]);
        }
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Empties every table, as when the language changes and all content is the other language's.
     */
    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String[] table : TABLES) {
                db.delete(table[0], null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
