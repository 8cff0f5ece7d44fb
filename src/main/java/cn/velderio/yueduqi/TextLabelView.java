/*
 * Inflates a single text label and sets it to the given text at construction. label is public, so
 * callers can reach it afterwards.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextLabelView extends LinearLayout {
	private String text;
	public TextView label;
	
	public TextLabelView(Context context, String text) {
		super(context);
		this.text = text;
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.text_label, this, true);
		
		label = (TextView)findViewById(R.id.text_label_text);
		label.setText(this.text);
	}
}
