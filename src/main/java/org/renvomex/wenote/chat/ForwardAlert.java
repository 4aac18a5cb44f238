/*
 * Builder inflates the layout once, in its constructor, so the texts set through titleId or the
 * button methods and anything the caller adds through getView all land in the view the dialog will
 * show. build() then wraps that view in the dialog and attaches the stored listeners to the button
 * ids. Listeners set after build() are not attached.
 */
package org.renvomex.wenote.chat;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * The "forward to" confirmation dialog of TransmitActivity and the Choose* screens. Builder
 * inflates the given layout, fills the title and the two buttons by their ids and wires the
 * listeners; getView gives the inflated layout so the caller can add the target icons, the message
 * preview and read the note field before show().
 */
public class ForwardAlert extends Dialog {

	private ForwardAlert(Context context, View view) {
		super(context);
		// Must come before setContentView, because a window feature can only be requested before
		// content is added.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(view);
		setCancelable(true);
	}

	public static class Builder {
		private final Context context;
		private final View view;
		private View.OnClickListener positiveListener;
		private View.OnClickListener negativeListener;
		/**
		 * -1 marks a button id that was never given; build skips wiring that button.
		 */
		private int positiveId = -1;
		private int negativeId = -1;

		public Builder(Context context, int layoutId) {
			this.context = context;
			this.view = LayoutInflater.from(context).inflate(layoutId, null);
		}

		/**
		 * Ids that are missing, or that are not a TextView, are ignored silently.
		 */
		private void setText(int id, String text) {
			View v = view.findViewById(id);
			if (v instanceof TextView) {
				((TextView) v).setText(text);
			}
		}

		public Builder titleId(int id, String title) {
			setText(id, title);
			return this;
		}

		public Builder positiveButtonId(int id, String text) {
			positiveId = id;
			setText(id, text);
			return this;
		}

		public Builder negativeButtonId(int id, String text) {
			negativeId = id;
			setText(id, text);
			return this;
		}

		public Builder positiveListener(View.OnClickListener listener) {
			positiveListener = listener;
			return this;
		}

		public Builder negativeListener(View.OnClickListener listener) {
			negativeListener = listener;
			return this;
		}

		public View getView() {
			return view;
		}

		public ForwardAlert build() {
			ForwardAlert dialog = new ForwardAlert(context, view);
			// Nothing here dismisses the dialog on a click; that is left to the listener. A null
			// listener clears any click handler on the button.
			if (positiveId != -1 && view.findViewById(positiveId) != null) {
				view.findViewById(positiveId).setOnClickListener(positiveListener);
			}
			if (negativeId != -1 && view.findViewById(negativeId) != null) {
				view.findViewById(negativeId).setOnClickListener(negativeListener);
			}
			return dialog;
		}
	}
}
