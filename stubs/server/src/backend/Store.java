package backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in of the app's server for local runs and tests: what callers have posted, kept in
 * memory for the life of the server: users and tokens, per-user reactions, favourites,
 * subscriptions, settings and promotion state, comments, notifications, votes and uploads.
 * Callers hold the store's lock ({@code synchronized (store)}) while they read or change it.
 */
final class Store {

    static final class User {
        final String id;
        final String token;
        final String source;
        final String sourceUid;
        String name = "";
        String avatar = "";
        int gender;
        String lang;
        /** For an account signed in through a device: that device user's id. */
        String deviceUserId = "";
        List<Map<String, Object>> categories = new ArrayList<>();
        String cityKey = "";
        /** Whether the user has saved a choice of categories. */
        boolean customized;
        final Set<String> liked = new HashSet<>();
        /** Articles the user reported or marked not interesting: left out of the user's lists. */
        final Set<String> hidden = new HashSet<>();
        final Set<String> hiddenTopics = new HashSet<>();
        final Set<String> read = new LinkedHashSet<>();
        /** Favourite article ids, oldest first. */
        final List<String> favorites = new ArrayList<>();
        final Set<String> subscribed = new LinkedHashSet<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        final Map<String, Object> pushBindings = new LinkedHashMap<>();
        final Set<String> confirmedPushes = new HashSet<>();
        final List<Map<String, Object>> pushClicks = new ArrayList<>();
        final List<Map<String, Object>> readStats = new ArrayList<>();
        final List<Map<String, Object>> feedback = new ArrayList<>();
        final Set<String> rewarded = new HashSet<>();
        String referrer = "";
        String parentCode = "";
        String prefer = "";
        long coins;
        String votedParty = "";
        long reportedVcode;
        String reportedVersion = "";
        int logCount;

        User(String id, String token, String source, String sourceUid) {
            this.id = id;
            this.token = token;
            this.source = source;
            this.sourceUid = sourceUid;
        }

        /** The user's own promotion code, made from the id. */
        String promotionCode() {
            return "P" + Long.toString(Long.parseLong(id), 36).toUpperCase(Locale.US);
        }
    }

    static final class Comment {
        final long id;
        final String articleId;
        final String userId;
        final String userName;
        final String userAvatar;
        final String content;
        final String createAt;
        final long seededLikes;
        final Set<String> likes = new HashSet<>();
        String repliedContent = "";
        Map<String, Object> repliedUser;

        Comment(long id, String articleId, String userId, String userName, String userAvatar,
                String content, String createAt, long seededLikes) {
            this.id = id;
            this.articleId = articleId;
            this.userId = userId;
            this.userName = userName;
            this.userAvatar = userAvatar;
            this.content = content;
            this.createAt = createAt;
            this.seededLikes = seededLikes;
        }

        long likeCount() {
            return seededLikes + likes.size();
        }
    }

    /** A reply to a user's comment, shown in that user's notification centre. */
    static final class Notice {
        final long id;
        final String userId;
        final String createAt;
        final String articleId;
        final long commentId;
        boolean read;
        boolean pushed;

        Notice(long id, String userId, String createAt, String articleId, long commentId) {
            this.id = id;
            this.userId = userId;
            this.createAt = createAt;
            this.articleId = articleId;
            this.commentId = commentId;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 100000;
    private long nextCommentId = 1;
    private long nextNoticeId = 1;
    private long nextRefreshId = 1;
    private long nextUploadId = 1;

    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, User> byAccount = new HashMap<>();
    /** Comments per article, newest first. */
    final Map<String, List<Comment>> comments = new HashMap<>();
    final Map<Long, Comment> commentById = new HashMap<>();
    /** Notices per recipient, newest first. */
    final Map<String, List<Notice>> notices = new HashMap<>();
    final Map<String, Integer> likeCounts = new HashMap<>();
    final Map<String, Integer> shareCounts = new HashMap<>();
    final Map<String, Integer> votes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, String> referrersByDevice = new HashMap<>();
    /** Every event log received, oldest first. */
    final List<Object> logs = new ArrayList<>();

    Store(Data data) {
        List<Map<String, Object>> seeds = new ArrayList<>(data.comments);
        Collections.sort(seeds, (a, b) -> Json.str(a, "create_at").compareTo(Json.str(b, "create_at")));
        for (Map<String, Object> seed : seeds) {
            Map<String, Object> author = Json.map(seed.get("user"));
            addComment(new Comment(nextCommentId++, Json.str(seed, "article_id"), Json.str(author, "id"), Json.str(author, "name"),
                    Json.str(author, "avatar"), Json.str(seed, "content"), Json.str(seed, "create_at"),
                    Json.num(seed, "like_count", 0)));
        }
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    User userByToken(String token) {
        return token == null || token.isEmpty() ? null : byToken.get(token);
    }

    User account(String source, String sourceUid) {
        return byAccount.get(source + ":" + sourceUid);
    }

    User newUser(String source, String sourceUid) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        User user = new User(String.valueOf(nextUserId++), token.toString(), source, sourceUid);
        users.put(user.id, user);
        byToken.put(user.token, user);
        byAccount.put(source + ":" + sourceUid, user);
        return user;
    }

    User userByPromotionCode(String code) {
        for (User u : users.values()) {
            if (u.promotionCode().equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    String newRefreshId() {
        return "rf" + (nextRefreshId++);
    }

    String newUploadId() {
        return "u" + (nextUploadId++);
    }

    Comment newComment(String articleId, User author, String content) {
        Comment c = new Comment(nextCommentId++, articleId, author.id, author.name, author.avatar, content, now(), 0);
        addComment(c);
        return c;
    }

    private void addComment(Comment c) {
        List<Comment> list = comments.get(c.articleId);
        if (list == null) {
            list = new ArrayList<>();
            comments.put(c.articleId, list);
        }
        list.add(0, c);
        commentById.put(c.id, c);
    }

    List<Comment> comments(String articleId) {
        List<Comment> list = comments.get(articleId);
        return list == null ? Collections.<Comment>emptyList() : list;
    }

    Notice notify(String userId, String articleId, long commentId) {
        Notice n = new Notice(nextNoticeId++, userId, now(), articleId, commentId);
        notices(userId).add(0, n);
        return n;
    }

    List<Notice> notices(String userId) {
        List<Notice> list = notices.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            notices.put(userId, list);
        }
        return list;
    }

    static void bump(Map<String, Integer> counts, String key, int delta) {
        Integer old = counts.get(key);
        counts.put(key, Math.max(0, (old == null ? 0 : old) + delta));
    }

    static int count(Map<String, Integer> counts, String key) {
        Integer n = counts.get(key);
        return n == null ? 0 : n;
    }
}
