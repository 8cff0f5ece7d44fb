/*
 * Receives search suggestions: a success flag, an error message on failure, and the suggestion
 * strings.
 */
package cn.velderio.yueduqi.model;

import java.util.ArrayList;

public interface PromptListener {
	void onPrompts(boolean succ, String err, ArrayList strList);
}
