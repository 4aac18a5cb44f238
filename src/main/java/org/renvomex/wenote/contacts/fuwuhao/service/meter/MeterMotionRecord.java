/*
 * Data holder for one exercise session: owner, creation time, totals such as steps, distance,
 * duration and calories, start and end coordinates and elevations, motion type, route points and
 * contact fields. Every value is a String. The day-record adapter parses builddate as a long,
 * treating null as 0, multiplies duration by 1000 for display and picks the row icon from
 * motiontype.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.meter;

import java.util.ArrayList;

import org.renvomex.wenote.contacts.fuwuhao.RequestService;

public class MeterMotionRecord
{
    public String bak1;
    public String bak2;
    public String bak3;
    public String bak4;
    public String bak5;


    public String userid;
    //这里是形成数据的时间
    public String builddate;


    public String respiratoryrate;
    public String heartrate;
    /**
     * Parsed as a double by the day-record adapter and truncated for display on indoor runs.
     */
    public String stepnumber;
    public String distance;
    public String speed;//	配速
    public String startlatitude;				//起始点纬度
    public String startlongitude;             //起始点经度
    public String starttime;
    public String endtlatitude;				//结束点纬度
    public String endlongitude;               //结束点经度
    public String endtime;
    public String duration;   //耗时sec
    public String calorie;   //热量
    public String distribution;

    public String startelevation;               //起始点海拔
    public String endelevation;               //结束点海拔

    //0走路，1骑行，2户外跑步，3户内跑步
    public String motiontype;

    public String isbillcreate;

    public RequestService requestService;
    public ArrayList<MeterMotionPath> motionpaths;

    public String kefu_user_areacode; //国际区号
    public String kefu_user_tel; //手机号
    public String kefu_senderid;
    public String kefu_nickname;
    public String kefu_longitude;
    public String kefu_latitude;
    public String kefubak1;
    public String kefubak2;
    public String kefubak3;

    public String kefubak4;
    public String kefubak5;
};
