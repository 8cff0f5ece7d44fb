/*
 * An inline panel for adding a tag to its ActivityEditTag. Confirm hides the keyboard, then reads
 * the typed text and rejects it if it is already in the static ActivityEditTag.tags list or is not
 * 2 to 5 characters long. Otherwise it appends the text, marks the tags changed, reloads the tag
 * layout and hides itself. Cancel only hides the keyboard and the panel. The constructor only
 * inflates the layout, so getViews must be called after construction; it finds the buttons and
 * binds their clicks.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;

public class AddTagView extends FrameLayout implements View.OnClickListener {
	
	private Context context;
	private EditText tagInput;
	private Button confirmButton;
	private Button cancelButton;
	
	final ActivityEditTag tag;
	
	public AddTagView(ActivityEditTag tag, Context context) {
		super(context);
		this.tag = tag;
		inflateLayout(context);
		this.context = context;
	}
	
	private void bindClickListeners() {
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.add_tag, this, true);
	}
	
	private void addTag() {
		DimenUtil.hideSoftInput(tag);
		// Trimmed before both checks, so "  ab " counts as 2 characters and passes. An empty entry
		// is rejected by one check or the other.
		String tagText = tagInput.getText().toString().trim();
		if(ActivityEditTag.tags.contains(tagText)) {
			Toast.makeText(tag, "您已添加此标签！",
					Toast.LENGTH_SHORT).show();
		}else if((tagText.length()) > 5 || tagText.length() < 2 ) {
			Toast.makeText(tag, "请输入2到5个字！",
					Toast.LENGTH_SHORT).show();
		}else {
			tag.tagsChanged = true;
			ActivityEditTag.tags.add(tagText);
			tag.tagLayout.load(ActivityEditTag.tags, true, "添加");
			// addTagShowing is cleared on both the confirm and cancel paths, so the activity's
			// flag follows the panel's visibility.
			tag.addTagShowing = false;
			this.setVisibility(View.GONE);
		}
	}
	
	public void getViews() {
		confirmButton = (Button)findViewById(R.id.addTag_confirm);
		cancelButton = (Button)findViewById(R.id.addTag_cancel);
		tagInput = (EditText)findViewById(R.id.add_tag_input);
		
		bindClickListeners();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.addTag_confirm: {
			addTag();
			break;
		}
		case R.id.addTag_cancel: {
			DimenUtil.hideSoftInput(tag);
			tag.addTagShowing = false;
			this.setVisibility(View.GONE);
			break;
		}
		
	
		}
		
	}
}
