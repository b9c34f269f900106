/*
 * Represents one comment with its author, an optional replied-to user, like state and media links,
 * and can be written to and read from an Android Parcel. Two comments are equal when their ids
 * match, with both null counting as a match, and hashCode follows the same id. getAuthorName falls
 * back to the device's anonymous name when the author has no name but is the current device user.
 */
package com.belvalin.beans.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvalin.config.DeviceUserStore;
import com.belvalin.facebook.User;

public class Comment implements Parcelable {
    public String id;
    public String parentId;
    // 评论内容
    public String content;
    // 评论时间
    public String createTime;
    //用户
    public User author;
    // 是否已赞
    public boolean liked = false;
    // 点赞数
    public int likeCount;
    // 被回复者
    public User replyAuthor = new User();
    // 回复内容
    public String replyTo;

    public String imageUrl = "";
    public String audioUrl = "";
    public String videoUrl = "";
    public String source = "";
    /**
     * author and replyAuthor both start as fresh User objects here, so neither is null after this
     * constructor.
     */
    public Comment() {
        author = new User();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including source before
     * videoUrl; changing one side without the other shifts every later field.
     */
    protected Comment(Parcel in) {
        id = in.readString();
        parentId = in.readString();
        content = in.readString();
        createTime = in.readString();
        author = in.readParcelable(User.class.getClassLoader());
        liked = in.readInt() == 1;
        likeCount = in.readInt();
        replyAuthor = in.readParcelable(User.class.getClassLoader());
        replyTo = in.readString();
        imageUrl = in.readString();
        audioUrl = in.readString();
        source = in.readString();
        videoUrl = in.readString();
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * Returns "" with no author; otherwise returns the author's name, replaced by the store's
     * anonymous name only when that name is empty and the author's id equals the device user's id.
     */
    public String getAuthorName() {
        if (author == null) {
            return "";
        }

        String name = author.name;
        if (TextUtils.isEmpty(name) && author.id.equals(DeviceUserStore.getInstance().getUser().id)) {
            name = DeviceUserStore.getInstance().getAnonymousName();
        }
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(parentId);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeParcelable(author, flags);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(likeCount);
        dest.writeParcelable(replyAuthor, flags);
        dest.writeString(replyTo);
        dest.writeString(imageUrl);
        dest.writeString(audioUrl);
        dest.writeString(source);
        dest.writeString(videoUrl);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Comment comment = (Comment) o;

        // Null-safe id comparison: equal when both ids are null or both are equal strings.
        return !(id != null ? !id.equals(comment.id) : comment.id != null);

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
