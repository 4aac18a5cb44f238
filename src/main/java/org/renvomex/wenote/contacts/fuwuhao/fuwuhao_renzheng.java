/*
 * A plain holder for one row's titles, row index and two bitmaps.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.graphics.Bitmap;

public class fuwuhao_renzheng {
    public Bitmap ItemRightarrow; //右箭头图标
    public String maintitle;
    public String subtitle;
    public int row;
    public Bitmap subItemIcon;
}
