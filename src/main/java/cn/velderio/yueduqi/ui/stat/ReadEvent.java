/*
 * A per-book read counter, starting at 1, that EventReporter merges and serialises. Every event
 * carries the same fixed src and et values, plus the book id and the count under "c".
 */
package cn.velderio.yueduqi.ui.stat;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadEvent {

	public int id;
	public int count = 1;
	
	public ReadEvent(int id){
		this.id = id;
	}
	
	public void increment(){
		count++;
	}
	
	public JSONObject toJson(){
		JSONObject obj = new JSONObject();
		
		try {
			// Only id and c vary between events. onTaskFinished reads those two keys back to
			// subtract what was sent.
			obj.put("src", 100);
			obj.put("et", 1);
			obj.put("id", id);
			obj.put("c", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
}
