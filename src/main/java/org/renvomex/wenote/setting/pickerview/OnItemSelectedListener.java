/*
 * Declares a single-method callback that receives an item's integer index.
 */
package org.renvomex.wenote.setting.pickerview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
