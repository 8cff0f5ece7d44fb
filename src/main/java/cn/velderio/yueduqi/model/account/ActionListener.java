/*
 * Listener that receives an action's success flag and an error string.
 */
package cn.velderio.yueduqi.model.account;

public abstract interface ActionListener {
	public abstract void onResult(boolean success, String error);
}
