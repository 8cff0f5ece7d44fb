package cn.velderio.yueduqi.ui.account.zhanghao;

public interface SexSelectListener {

	/**
	 * Receives 1 for the man view and 2 for the woman view.
	 */
	public void onSexSelected(int sex);
	
}
