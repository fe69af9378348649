/*
 * Wraps another SpinnerAdapter and puts an extra header row at position 0. The header cannot be
 * selected and shifts every wrapped item down by one. The closed spinner's header comes from
 * firstLayoutRes, and the drop-down header comes from dropDownLayoutRes, or is an empty View when
 * that is -1. Counts, items, IDs and views for positions 1 and up map to wrapped position minus
 * one. Data set observers are passed straight to the wrapped adapter, so its change notifications
 * reach the spinner.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public class SpinnerHeaderAdapter implements ListAdapter, SpinnerAdapter {
	protected Context context;
	protected LayoutInflater inflater;

	protected SpinnerAdapter wrapped;
	protected int firstLayoutRes;
	protected int dropDownLayoutRes;

	public SpinnerHeaderAdapter(SpinnerAdapter spinnerAdapter, int firstLayoutRes, Context context) {
		// -1 means no drop-down header layout, so getDropDownView returns a blank View at position
		// 0.
		this(spinnerAdapter, firstLayoutRes, -1, context);
	}

	public SpinnerHeaderAdapter(SpinnerAdapter spinnerAdapter, int firstLayoutRes, int dropDownLayoutRes, Context context) {
		wrapped = spinnerAdapter;
		this.context = context;
		this.firstLayoutRes = firstLayoutRes;
		this.dropDownLayoutRes = dropDownLayoutRes;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returns false because the header row at position 0 is disabled, as isEnabled reports.
		return false;
	}

	protected View createDropDownHeaderView(ViewGroup parent) {
		return this.inflater.inflate(this.dropDownLayoutRes, parent, false);
	}

	protected View createHeaderView(ViewGroup parent) {
		return this.inflater.inflate(this.firstLayoutRes, parent, false);
	}

	@Override
	public int getCount() {
		// The header is added only when there is something to choose. For example, 3 wrapped items
		// give 4, and 0 wrapped items give 0 with no header.
		int i = this.wrapped.getCount();
		if (i == 0) {
			i = 0;
		} else {
			i++;
		}
		return i;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			if (this.dropDownLayoutRes != -1)
				return createDropDownHeaderView(parent);
			return new View(this.context);
		}

		// Position 3 maps to wrapped position 2. convertView is never passed on, because with a
		// single view type a recycled row could be the header view, which the wrapped adapter does
		// not expect.
		return this.wrapped.getDropDownView(position - 1, null, parent);
	}

	@Override
	public Object getItem(int position) {
		if (position == 0)
			return null;
		return this.wrapped.getItem(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Shifted the same way as getItem. The header's ID is position - 1, which is -1.
		if (position >= 1)
			return this.wrapped.getItemId(position - 1);
		return position - 1;
	}

	@Override
	public int getItemViewType(int pos) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The header view is inflated again on every call. Other rows are built by the wrapped
		// adapter without recycling, for the same reason as in getDropDownView.
		if (position == 0) {
			convertView = createHeaderView(parent);
		} else {
			convertView = this.wrapped.getView(position - 1, null, parent);
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return this.wrapped.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		// Delegates directly, which matches getCount returning 0 exactly when the wrapped adapter
		// is empty.
		return this.wrapped.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		// Only the header is disabled; every wrapped row stays selectable.
		return position != 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		this.wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		this.wrapped.unregisterDataSetObserver(observer);
	}
}
