/*
 * Plain data holder with no behaviour; callers fill and read its public fields directly.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.graphics.Bitmap;

/**
 * One row of a service account's public page (m_fuwuhaoActivity): its position, title, value text
 * and, for the certification rows, the certification mark and the right arrow.
 */
public class fuwuhao_add {
	public int row;
	public String maintitle;
	public String subtitle;
	public Bitmap renzhengimage;
	public Bitmap ItemRightarrow;
}
