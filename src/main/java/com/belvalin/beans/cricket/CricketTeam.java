/*
 * Plain holder for a team's id, full and short names and logo string.
 */
package com.belvalin.beans.cricket;

public class CricketTeam {
    public String id;
    public String name;
    public String shortName;
    public String logo;
}
