/*
 * Callback receiving a success flag, an error message and a hash code.
 */
package cn.velderio.yueduqi.model.account;

public interface HashCodeCallback
{
	void onResult(boolean success, String message, String hashCode);
}
