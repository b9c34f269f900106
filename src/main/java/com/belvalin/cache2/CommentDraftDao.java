/*
 * Keeps comment drafts in the comments_draft table and stores only the author's id in each row. A
 * single UserCache, shared by every instance, holds the author and reply author as User rows.
 * Saving writes the draft first and then the users. Reading a draft looks its author up again by
 * id, and removing a draft also drops the cached author once no drafts by that author are left.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.comment.Comment;
import com.belvalin.facebook.User;
import com.belvalin.utils.ListUtils;
import com.simple.database.dao.BaseDao;

import java.util.List;

public class CommentDraftDao extends BaseDao {

    /**
     * Static, so every CommentDraftDao instance works through one user cache.
     */
    private static UserCache userDao = new UserCache();

    public CommentDraftDao() {
        super("comments_draft");
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return parseComment(cursor);
    }

    protected Comment parseComment(Cursor cursor) {
        Comment bean = new Comment();
        bean.parentId = cursor.getString(0);
        bean.id = cursor.getString(1);
        bean.content = cursor.getString(2);
        String userId = cursor.getString(3);
        // Costs one extra lookup per row. When no cached user matches, an empty User is created
        // and only its id is restored.
        bean.author = (User) userDao.queryFirst("id=?", new String[]{userId});
        if (bean.author == null) {
            bean.author = new User();
        }
        bean.author.id = userId;
        bean.imageUrl = cursor.getString(4);
        bean.audioUrl = cursor.getString(5);
        bean.source = cursor.getString(6);
        bean.videoUrl = cursor.getString(7);
        return bean;
    }

    protected void fillCommentValues(ContentValues values, Comment bean) {
        values.put("news_id", bean.parentId);
        values.put("reply_comment_id", bean.id);
        values.put("reply_content", bean.content);
        values.put("reply_uid", bean.author.id);
        values.put("news_type", bean.imageUrl);
        values.put("refresh_id", bean.audioUrl);
        values.put("post_text", bean.source);
        values.put("ext_params", bean.videoUrl);
    }

    @Override
    protected void fillValues(ContentValues values, Object data) {
        fillCommentValues(values, (Comment) data);
    }

    public void saveComment(Comment comment) {
        // Calls the base insert directly because insert is overridden to route here, so an
        // unqualified call would recurse without end.
        super.insert(comment);
        userDao.insert(comment.author);
        userDao.insert(comment.replyAuthor);
    }

    @Override
    public void insert(Object data) {
        // Sends plain inserts through saveComment as well, so the users are cached whichever entry
        // point is used.
        saveComment((Comment) data);
    }

    public void removeComment(Comment comment) {
        delete("news_id=? and post_text=?", new String[]{comment.parentId, comment.source});
        List<Comment> comments = query("reply_uid=?", new String[]{comment.author.id});
        // drop the cached user once no draft refers to it
        if (ListUtils.isEmpty(comments)) {
            userDao.delete("id=?", new String[]{comment.author.id});
        }
    }
}
