/*
 * One sampled point of a motion path, with every value held as a String. It is Serializable, so
 * instances can travel in intents or bundles.
 */
package org.renvomex.wenote.motion;

import java.io.Serializable;

public class MotionPath implements Serializable {

    public String latitude;
    public String longitude;
    public String elevation;
    public String stepnumber;
    public String heartrate;
    public String respiratoryrate;
    public String bak1;
    public String bak2;
    public String bak3;
    public String mtime;

}
