package cn.velderio.yueduqi.ui.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Rows of a RefreshListBaseActivity. The host gives the count (getItemCount), makes a row
 * (createRow) and binds it (bindRow); a tap on a row reaches the host's onClick.
 */
class RefreshListAdapter extends BaseAdapter {

	final RefreshListBaseActivity host;

	RefreshListAdapter(RefreshListBaseActivity host) {
		this.host = host;
	}

	@Override
	public int getCount() {
		return host.getItemCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = host.createRow();
			row.setOnClickListener(host);
		}
		host.bindRow(row, position);
		return row;
	}
}
