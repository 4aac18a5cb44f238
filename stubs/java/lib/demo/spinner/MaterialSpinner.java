/*
 * Stand-in for the lib.demo.spinner MaterialSpinner module (no registry serves it here): a text
 * view showing the selected item; clicked, it drops down the list of items; picking one selects
 * it and calls OnItemSelectedListener, closing the list without a pick calls
 * OnNothingSelectedListener. Placed in XML layouts, so it has the (Context, AttributeSet)
 * constructor.
 */
package lib.demo.spinner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaterialSpinner extends TextView {

	public interface OnItemSelectedListener<T> {
		void onItemSelected(MaterialSpinner view, int position, long id, T item);
	}

	public interface OnNothingSelectedListener {
		void onNothingSelected(MaterialSpinner spinner);
	}

	private final List<Object> items = new ArrayList<Object>();
	private int selectedIndex = 0;
	private OnItemSelectedListener onItemSelectedListener;
	private OnNothingSelectedListener onNothingSelectedListener;
	private ListPopupWindow popup;
	private boolean picked;

	public MaterialSpinner(Context context) {
		this(context, null);
	}

	public MaterialSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		setPadding(pad, pad, pad, pad);
		// No drop-down arrow is drawn beside the text here, while the library's spinner shows one
		// by default and turns it as the list opens and closes.
		setTextColor(Color.BLACK);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEnabled()) {
					expand();
				}
			}
		});
	}

	public <T> void setItems(T... newItems) {
		setItems(newItems == null ? new ArrayList<T>() : Arrays.asList(newItems));
	}

	public <T> void setItems(List<T> newItems) {
		items.clear();
		if (newItems != null) {
			items.addAll(newItems);
		}
		selectedIndex = 0;
		showSelected();
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getItems() {
		return (List<T>) items;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int position) {
		if (position >= 0 && position < items.size()) {
			selectedIndex = position;
			showSelected();
		}
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public void setOnNothingSelectedListener(OnNothingSelectedListener listener) {
		onNothingSelectedListener = listener;
	}

	private void showSelected() {
		setText(items.isEmpty() ? "" : String.valueOf(items.get(selectedIndex)));
	}

	/** Drops down the item list. */
	public void expand() {
		if (items.isEmpty()) {
			return;
		}
		popup = new ListPopupWindow(getContext());
		popup.setAnchorView(this);
		popup.setModal(true);
		popup.setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, items));
		picked = false;
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				picked = true;
				selectedIndex = position;
				showSelected();
				collapse();
				if (onItemSelectedListener != null) {
					onItemSelectedListener.onItemSelected(MaterialSpinner.this, position, id, items.get(position));
				}
			}
		});
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!picked && onNothingSelectedListener != null) {
					onNothingSelectedListener.onNothingSelected(MaterialSpinner.this);
				}
			}
		});
		try {
			popup.show();
		} catch (RuntimeException e) {
			// Not attached to a window yet.
		}
	}

	/** Closes the item list. */
	public void collapse() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
}
