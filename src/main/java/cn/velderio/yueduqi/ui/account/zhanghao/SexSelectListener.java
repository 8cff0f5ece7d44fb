package cn.velderio.yueduqi.ui.account.zhanghao;

public interface SexSelectListener {

	/**
	 * Receives 1 for the man picture and 2 for the woman picture, whichever side it is on.
	 */
	public void onSexSelected(int sex);
	
}
