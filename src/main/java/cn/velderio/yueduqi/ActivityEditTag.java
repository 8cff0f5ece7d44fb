/*
 * Edits the tag list held in the static tags field, which the starter fills together with
 * bookList. Taps come through onTagClick: tapping a tag removes it and the row is reloaded, while
 * the trailing add button reveals the AddTagView overlay, which back hides again. OK calls
 * saveTags only after a change, and onComplete finishes with RESULT_OK on success.
 */
package cn.velderio.yueduqi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.model.favorite.BookList;
import cn.velderio.yueduqi.model.favorite.SaveCallback;

import java.util.ArrayList;

/**
 * Edits the tags of a book list: the starter hands over the list and its tags in the static
 * fields. Tapping a tag removes it, "添加" opens the AddTagView panel, and OK saves through
 * BookList.saveTags.
 */
public class ActivityEditTag extends Activity implements View.OnClickListener, TagButtonClickListener,
		SaveCallback {
	public static ArrayList tags = new ArrayList();
	public static BookList bookList;

	/**
	 * Without a change, OK finishes without saving.
	 */
	boolean tagsChanged;
	boolean addTagShowing;
	ViewTagButtonList tagLayout;
	private AddTagView addTagView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tag);
		tagLayout = (ViewTagButtonList) findViewById(R.id.tagbuttonlist);
		tagLayout.setButtonClickListener(this);
		tagLayout.load(tags, true, "添加");
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.bn_back).setOnClickListener(this);
		addTagView = new AddTagView(this, this);
		((FrameLayout) findViewById(R.id.rootView)).addView(addTagView, new FrameLayout.LayoutParams(-1, -1));
		addTagView.getViews();
		addTagView.setVisibility(View.GONE);
	}

	@Override
	public void onTagClick(int position) {
		// The add button sits after the last tag: with 3 tags, position 3 is the button.
		if (position == tags.size()) {
			addTagShowing = true;
			addTagView.setVisibility(View.VISIBLE);
		} else {
			tags.remove(position);
			tagsChanged = true;
			tagLayout.load(tags, true, "添加");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOK && tagsChanged) {
			ProgressHud.show(this);
			bookList.saveTags(tags, this);
		} else {
			finish();
		}
	}

	@Override
	public void onComplete(boolean success, String message) {
		ProgressHud.dismiss(this);
		if (success) {
			setResult(RESULT_OK);
			finish();
		} else {
			// On failure the screen stays open with the message shown, so OK can be pressed again.
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		if (addTagShowing) {
			addTagShowing = false;
			addTagView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}
}
