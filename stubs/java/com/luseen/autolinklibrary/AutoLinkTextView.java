/*
 * Stand-in for com.luseen:autolinklibrary (not served by any registry here): a TextView that finds the links of the enabled modes (URLs, phone numbers, e-mail
 * addresses, #hashtags, @mentions, a custom regex) in the text it is given, colours them (and
 * underlines them if asked) and, when one is clicked, calls the AutoLinkOnClickListener with the
 * mode and the matched text. Spans already in the given text (e.g. images) are kept.
 */
package com.luseen.autolinklibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoLinkTextView extends TextView {

	private static final Pattern HASHTAG = Pattern.compile("(?<![\\p{L}0-9_#])#[\\p{L}0-9_]+");
	private static final Pattern MENTION = Pattern.compile("(?<![\\p{L}0-9_@.])@[\\p{L}0-9_]+");
	private static final Pattern PHONE = Pattern.compile("(?<![0-9])\\+?[0-9][0-9 \\-()]{5,}[0-9](?![0-9])");

	/** Modes in the order their matches are taken (a later match may not overlap an earlier one). */
	private static final AutoLinkMode[] PRIORITY = {
			AutoLinkMode.MODE_EMAIL, AutoLinkMode.MODE_URL, AutoLinkMode.MODE_MENTION,
			AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_CUSTOM};

	private Set<AutoLinkMode> modes;
	private AutoLinkOnClickListener listener;
	private String customRegex;
	private boolean underLine;
	private int hashtagColor = Color.RED;
	private int mentionColor = Color.RED;
	private int urlColor = Color.BLUE;
	private int phoneColor = Color.BLUE;
	private int emailColor = Color.BLUE;
	private int customColor = Color.GREEN;
	private CharSequence rawText;
	private boolean applying;

	public AutoLinkTextView(Context context) {
		this(context, null);
	}

	public AutoLinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHighlightColor(Color.TRANSPARENT);
	}

	public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
		if (modes == null) {
			modes = new LinkedHashSet<AutoLinkMode>();
		}
		for (AutoLinkMode m : autoLinkModes) {
			modes.add(m);
		}
		relink();
	}

	public void setCustomRegex(String regex) {
		customRegex = regex;
		relink();
	}

	public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
		this.listener = listener;
	}

	public void enableUnderLine() {
		underLine = true;
		relink();
	}

	public void setHashtagModeColor(int color) {
		hashtagColor = color;
		relink();
	}

	public void setMentionModeColor(int color) {
		mentionColor = color;
		relink();
	}

	public void setUrlModeColor(int color) {
		urlColor = color;
		relink();
	}

	public void setPhoneModeColor(int color) {
		phoneColor = color;
		relink();
	}

	public void setEmailModeColor(int color) {
		emailColor = color;
		relink();
	}

	public void setCustomModeColor(int color) {
		customColor = color;
		relink();
	}

	/** Same as setText: finds and colours the links in text. */
	public void setAutoLinkText(String text) {
		setText(text);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (applying || modes == null) {
			// Still in TextView's constructor, or no modes yet: keep the text as given.
			if (!applying) {
				rawText = text;
			}
			super.setText(text, type);
			return;
		}
		rawText = text;
		applying = true;
		try {
			super.setText(makeLinks(text), BufferType.SPANNABLE);
		} finally {
			applying = false;
		}
	}

	private void relink() {
		if (rawText != null) {
			setText(rawText, BufferType.NORMAL);
		}
	}

	private int colorOf(AutoLinkMode mode) {
		switch (mode) {
			case MODE_HASHTAG:
				return hashtagColor;
			case MODE_MENTION:
				return mentionColor;
			case MODE_URL:
				return urlColor;
			case MODE_PHONE:
				return phoneColor;
			case MODE_EMAIL:
				return emailColor;
			default:
				return customColor;
		}
	}

	private Pattern patternOf(AutoLinkMode mode) {
		switch (mode) {
			case MODE_HASHTAG:
				return HASHTAG;
			case MODE_MENTION:
				return MENTION;
			case MODE_URL:
				return Patterns.WEB_URL;
			case MODE_PHONE:
				return PHONE;
			case MODE_EMAIL:
				return Patterns.EMAIL_ADDRESS;
			default:
				return customRegex == null ? null : Pattern.compile(customRegex);
		}
	}

	/** The links found in text, as {start, end} pairs with their mode. */
	private CharSequence makeLinks(CharSequence text) {
		if (text == null) {
			return null;
		}
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		List<int[]> taken = new ArrayList<int[]>();
		setMovementMethod(LinkMovementMethod.getInstance());
		for (AutoLinkMode mode : PRIORITY) {
			if (!modes.contains(mode)) {
				continue;
			}
			Pattern p = patternOf(mode);
			if (p == null) {
				continue;
			}
			Matcher m = p.matcher(text);
			while (m.find()) {
				int start = m.start(), end = m.end();
				if (end <= start || overlaps(taken, start, end)) {
					continue;
				}
				if (mode == AutoLinkMode.MODE_PHONE && countDigits(text, start, end) < 7) {
					continue;
				}
				taken.add(new int[]{start, end});
				sb.setSpan(new LinkSpan(mode, text.subSequence(start, end).toString(), colorOf(mode)),
						start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}

	private static int countDigits(CharSequence s, int start, int end) {
		int n = 0;
		for (int i = start; i < end; i++) {
			if (Character.isDigit(s.charAt(i))) {
				n++;
			}
		}
		return n;
	}

	private static boolean overlaps(List<int[]> taken, int start, int end) {
		for (int[] r : taken) {
			if (start < r[1] && end > r[0]) {
				return true;
			}
		}
		return false;
	}

	private final class LinkSpan extends ClickableSpan {
		final AutoLinkMode mode;
		final String matched;
		final int color;

		LinkSpan(AutoLinkMode mode, String matched, int color) {
			this.mode = mode;
			this.matched = matched;
			this.color = color;
		}

		@Override
		public void onClick(View widget) {
			if (listener != null) {
				listener.onAutoLinkTextClick(mode, matched);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(color);
			ds.setUnderlineText(underLine);
		}
	}
}
