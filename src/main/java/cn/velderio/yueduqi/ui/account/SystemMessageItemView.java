/*
 * Row view for one system message: it inflates item_system_message into itself once, keeps its
 * content text view, and setMessage stores a ContentText and shows its text.
 */
package cn.velderio.yueduqi.ui.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.post.ContentText;

class SystemMessageItemView extends LinearLayout {
	final ActivitySystemMessageCenter owner;
	
	private TextView contentView;
	
	private ContentText message;
	
	public SystemMessageItemView(ActivitySystemMessageCenter owner, Context context){
		super(context);
		this.owner = owner;
		initView(context);
	}

	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.item_system_message, this, true);
		
		contentView = (TextView) findViewById(R.id.content);
	}
	
	public void setMessage(ContentText message) {
		this.message = message;
		// message must be non-null; its text replaces whatever an earlier bind left, so a reused
		// row shows only the latest message.
		contentView.setText(message.getText());
	}

}
