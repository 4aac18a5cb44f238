/*
 * A TextView whose text is always transparent and whose pressed state is copied to the ImageView
 * in rs_voice, so the bubble and its icon look pressed together.
 */
package org.renvomex.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The bubble of a voice message. ChatAdapter fills it with one character per second of voice so
 * that the bubble grows with the length; the characters themselves are not meant to be read, so
 * the text is drawn transparent. rs_voice is the voice icon that belongs to this bubble (set by
 * ChatAdapter after both views are found); a press on the bubble shows as pressed on the icon too.
 */
public class VoiceTextView extends TextView {

	/**
	 * Stays null until the owner sets it; setPressed checks for null, so a press before then only
	 * affects the bubble.
	 */
	public android.widget.ImageView rs_voice;

	public VoiceTextView(Context context) {
		super(context);
		init();
	}

	public VoiceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VoiceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Called after super in every constructor, so it overrides any text colour from layout
		// attributes.
		setTextColor(Color.TRANSPARENT);
	}

	@Override
	public void setPressed(boolean pressed) {
		// View calls this on touch down and up, so forwarding it here mirrors each change on the
		// icon.
		super.setPressed(pressed);
		if (rs_voice != null) {
			rs_voice.setPressed(pressed);
		}
	}
}
