/*
 * Plain data holder for one group: public String fields and a Bitmap icon, with no methods or
 * checks.
 */
package org.renvomex.wenote.contacts.qunliao;

import android.graphics.Bitmap;

public class Qun {
    public String qunid;
    public String qunname;
    public String qunzhu;
    public String qungonggao;
    public String builddate;
    public String jinyansw;
    public String jiamisw;
    public Bitmap qunheadicon; //群图标
}
