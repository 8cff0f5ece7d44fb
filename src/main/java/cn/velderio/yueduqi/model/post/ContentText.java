/*
 * Holds the "text" value of a JSON object, read once at construction.
 */
package cn.velderio.yueduqi.model.post;

import org.json.JSONObject;

public class ContentText {

    private String text;

    public ContentText(JSONObject source) {
        text = source.optString("text");
    }

    public String getText() {
        return text;
    }
}
