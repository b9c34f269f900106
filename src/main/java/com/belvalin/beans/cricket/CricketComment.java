/*
 * Holds one match comment keyed by matchId and number, with author display fields, counts, and
 * nested lists of batting and bowling figures.
 */
package com.belvalin.beans.cricket;

import java.util.List;

public class CricketComment {
    public String matchId;
    public String number;
    public String location;
    public String createTime;
    public String text;
    public String avatarUrl;
    public String nickname;
    public String author;
    public int replyCount;
    public int likeCount = 0;
    public String replyTo;
    public List<CricketAttachment> attachments;
    public List<CricketReply> replies;

    /**
     * Equality uses only matchId and number, each compared null-safely, so two entries with
     * different text but the same pair are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CricketComment that = (CricketComment) o;

        if (matchId != null ? !matchId.equals(that.matchId) : that.matchId != null)
            return false;
        return !(number != null ? !number.equals(that.number) : that.number != null);

    }

    @Override
    public int hashCode() {
        // Combines the two key fields as 31 * hash(matchId) + hash(number), with null counting as
        // 0; for a null matchId and number "7" the result is just "7".hashCode(), which keeps it
        // consistent with equals.
        int result = matchId != null ? matchId.hashCode() : 0;
        result = 31 * result + (number != null ? number.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints only the key pair and the text, labelled num and comment.
        return "CricketComment{" +
                "matchId='" + matchId + '\'' +
                ", num='" + number + '\'' +
                ", comment='" + text + '\'' +
                '}';
    }

    /**
     * Reply and attachment holders have no equals, so they compare by reference. A reply holds a
     * bowler's figures, an attachment a batsman's.
     */
    public static class CricketReply {
        public String name;
        public String overs;
        public String maidens;
        public String runs;
        public String wickets;
    }

    public static class CricketAttachment {
        public String name;
        public String runs;
        public String balls;
    }
}
