/*
 * One row of the wsmotion table, with every column held as a String and filled by position in
 * MotionDayRecordActivity.read_userMsgLog_data. The day query matches year, month and day against
 * bak1 to bak3.
 */
package org.renvomex.wenote.motion;

import java.util.ArrayList;

public class MotionRecord {

    public String userid;
    public String builddate;
    public String motiontype;
    public String startlongitude;
    public String startlatitude;
    public String endlongitude;
    public String endtlatitude;
    public String distance;
    public String duration;
    public String starttime;
    public String endtime;
    public String calorie;
    public String speed;
    public String distribution;
    public String startelevation;
    public String endelevation;
    public String heartrate;
    public String respiratoryrate;
    public String stepnumber;
    public String bak1;
    public String bak2;
    public String bak3;
    public String bak4;
    public String bak5;

    /**
     * The day reader fills every other field but leaves this list unset.
     */
    public ArrayList<MotionPath> motionpaths;


}
