/*
 * Holds one tvshowid and one movieid, plus two bak strings.
 */
package org.renvomex.wenote.movies;

public class WsTvshowGroupMember {
    public String tvshowid;
    public String bak0;

    public String movieid;
    public String bak1;



}
