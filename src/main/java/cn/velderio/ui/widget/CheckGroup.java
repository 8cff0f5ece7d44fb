/*
 * Keeps a set of checkable image views mutually exclusive, like a radio group. It registers itself
 * as each view's checked-change listener and unchecks the previous selection when another view
 * becomes checked. It then reports the new selection's view id to an optional listener. Views are
 * keyed by id, so a given id can be added only once.
 */
package cn.velderio.ui.widget;

import java.util.TreeMap;

public class CheckGroup implements CheckedChangeListener {
	private ImageViewWithCheck checked = null;
	private TreeMap checkables = new TreeMap();
	private CheckGroupListener listener;
	
	@Override
	public void onCheckedChanged(ImageViewWithCheck view, boolean isChecked) {
		if (isChecked) {
			// Re-checking the current selection does not uncheck it, but the listener is still
			// told again.
			if (checked != null && checked != view) {	
				checked.setChecked(false);
			}
			checked = view;
			
			if (listener != null) {
				listener.onSelected(this, view.getId());			
			}
		}
	}
	
	public void setListener(CheckGroupListener listener) {
		this.listener = listener;
	}
		
	/**
	 * An unknown id returns false and leaves the selection unchanged.
	 */
	public boolean checkById(int id) {
		if (checkables.containsKey(id)) {			
			if (checked != null) {
				checked.setChecked(false);
			}
			checked = (ImageViewWithCheck) checkables.get(id);
			checked.setChecked(true);
			return true;
		}
		return false;
	}
	
	public boolean addCheckable(ImageViewWithCheck checkable) {
		if (checkables.containsKey(checkable.getId())) {
			return false;
		}
		checkables.put(checkable.getId(), checkable);
		checkable.setOnCheckedChangeListener(this);
		// A view that arrives already checked while another is selected gets unchecked, so the
		// first checked view added stays selected.
		if (checkable.isChecked()) {			
			if (checked != null) {
				checkable.setChecked(false);
			} else {
				checked = checkable;
			}
		}
		
		return true;
	}
}
