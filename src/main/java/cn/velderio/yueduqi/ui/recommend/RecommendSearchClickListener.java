/*
 * Handles the recommendation-text dialog's buttons, hiding the keyboard first on every click.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.view.View;
import android.widget.Toast;

import cn.velderio.yueduqi.R;

class RecommendSearchClickListener implements View.OnClickListener {
	final ActivityRecommendInfo activity;
	
	RecommendSearchClickListener(ActivityRecommendInfo activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.hideKeyboard();
		switch (v.getId()) {
		// Cancel clears the input so the next open starts empty, then closes the dialog.
		case R.id.recommend_cancel:{
				activity.recommendInput.getText().clear();
				activity.recommendDialog.dismiss();
				break;
			}
		case R.id.recommend_done:{
				String text = activity.recommendInput.getText().toString().trim();
				// The text is trimmed first, so input of only spaces counts as empty: a toast
				// shows and the dialog stays open.
				if(text.length() == 0) {
					Toast.makeText(activity, "请输入推荐语", Toast.LENGTH_SHORT).show();
				} else {
					activity.bookList.updateBook(activity.bookList.getBook(activity.selectedIndex), text);
					activity.recommendInput.getText().clear();
					activity.recommendDialog.dismiss();
					activity.refreshList(true);
				}
				break;
			}
		}
	}
}
