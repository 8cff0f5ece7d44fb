/*
 * Holds one catalog entry built from JSON: the start offset from "cp", the title from "cn" and the
 * id from "ci", using opt defaults when a key is missing.
 */
package cn.velderio.yueduqi.ui.local_read.txt;

import org.json.JSONObject;

public class ChapterItem {
	final TxtCatalog owner;
	public ChapterItem(TxtCatalog owner, JSONObject object) {
		this.owner = owner;
		startPosition = object.optInt("cp");
		title = object.optString("cn");
		index = object.optInt("ci");
	}
	public int startPosition;
	public String title;
	public int index;
}
