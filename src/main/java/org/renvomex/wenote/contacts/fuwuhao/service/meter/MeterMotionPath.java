/*
 * Serializable data holder for one sampled point along a motion route, keeping position,
 * elevation, time and body readings as strings.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.meter;

import java.io.Serializable;

public class MeterMotionPath  implements Serializable
{
    public String elevation;
    public String mtime;

    public String longitude;
    public String latitude;

    public String stepnumber;
    public String heartrate;
    public String respiratoryrate;

    public String bak1;
    public String bak2;
    public String bak3;
}
