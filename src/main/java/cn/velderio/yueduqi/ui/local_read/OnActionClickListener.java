/*
 * Callback that ScanFooterView invokes when its action button is tapped.
 */
package cn.velderio.yueduqi.ui.local_read;

public interface OnActionClickListener {
    void onActionClick();
}
