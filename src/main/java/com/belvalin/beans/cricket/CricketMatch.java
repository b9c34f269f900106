/*
 * Holds one cricket match: an id, two teams, venue, timing strings, score, league, status and
 * state, all as public fields.
 */
package com.belvalin.beans.cricket;

public class CricketMatch {
    public String id;
    public CricketTeam team1;
    public CricketTeam team2;
    public String venue;
    public String startTime;
    public String endTime;
    public String expireTime;
    public String score;
    public String league;

    public String status;

    public String state;

    @Override
    public String toString() {
        // team1 and team2 print through CricketTeam's toString, which that class does not
        // override, so they appear as class name and hash rather than as their fields.
        return "CricketMatch{" +
                "id='" + id + '\'' +
                ", team1=" + team1 +
                ", team2=" + team2 +
                ", status='" + status + '\'' +
                ", venue='" + venue + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", state='" + state + '\'' +
                ", score='" + score + '\'' +
                '}';
    }
}
