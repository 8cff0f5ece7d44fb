/*
 * Runs the screen for creating a recommended book list from a title and an optional description.
 * Save requires a non-blank title, shows a loading dialog and hands both trimmed strings to the
 * shared recommend manager. The outcome comes back asynchronously through onChanged: on success
 * the new list opens in ActivityRecommendInfo and this screen closes, and on failure a toast is
 * shown. Cancel and back go through checkAndExit, which shows an in-layout confirmation overlay
 * whenever the title field has text.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;
import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.yueduqi.AlertDialogView;
import cn.velderio.yueduqi.AlertLeftClickListener;
import cn.velderio.yueduqi.AlertRightClickListener;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.favorite.BookList;
import cn.velderio.yueduqi.model.favorite.RecommendListener;
import cn.velderio.yueduqi.model.favorite.RecommendManager;

public class ActivityCreateRecommend extends Activity implements View.OnClickListener,
		View.OnTouchListener, AlertLeftClickListener, AlertRightClickListener,
		RecommendListener {

	/**
	 * Shared recommend manager. This activity registers on it in bindListeners so that save
	 * results arrive in onChanged, and onDestroy undoes that registration.
	 */
	RecommendManager presenter;
	private EditText titleInput;
	private EditText descInput;
	private cn.velderio.ui.widget.LoadingDialog loadingDialog;
	private AlertDialogView alertView;

	private void initViews() {
		titleInput = (EditText) findViewById(R.id.title_input);
		descInput = (EditText) findViewById(R.id.desc_input);
	}

	private void initData() {
	}

	private void bindListeners() {
		findViewById(R.id.bn_save).setOnClickListener(this);
		findViewById(R.id.bn_cancel).setOnClickListener(this);
		presenter.addListener(this);
	}

	private void showAlert() {
		// The overlay is built and added to the container only on the first call; later calls
		// reuse it and just make it visible again. The -1, -1 params are MATCH_PARENT, so it
		// covers the whole container, and onTouch consumes its touches.
		if (alertView == null) {
			alertView = new AlertDialogView(this, "提示", "编辑未保存，确认放弃编辑？",
					"取消", "确定");
			alertView.setOnTouchListener(this);
			alertView.setOnLeftClickListener(this);
			alertView.setOnRightClickListener(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
			FrameLayout container = (FrameLayout) findViewById(R.id.container);
			container.addView(alertView, params);
		}
		alertView.getViews();
		alertView.setVisibility(View.VISIBLE);
	}

	private void checkAndExit() {
		// Only the title decides: a blank or whitespace-only title closes the screen at once, even
		// if a description was typed.
		if (titleInput.getText().toString().trim().length() != 0) {
			showAlert();
		} else {
			finish();
		}
	}

	private void submit() {
		String title = titleInput.getText().toString().trim();
		String desc = descInput.getText().toString().trim();
		if (title.length() == 0) {
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog stays up until onChanged dismisses it, which happens for both success and
			// failure.
			loadingDialog.show("创建中", new CreateCancelCallback(this));
			presenter.save(title, desc);
		}
	}

	@Override
	public void onChanged(boolean success, BookList book) {
		loadingDialog.dismiss();
		if (success) {
			ActivityRecommendInfo.start(this, book, true);
			finish();
		} else {
			Toast.makeText(this, "创建失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAlertLeftClick(View v) {
		alertView.setVisibility(View.GONE);
	}

	@Override
	public void onAlertRightClick(View v) {
		alertView.setVisibility(View.GONE);
		finish();
	}

	@Override
	public void onBackPressed() {
		checkAndExit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_cancel:
			DimenUtil.hideSoftInput(this);
			checkAndExit();
			break;
		case R.id.bn_save:
			DimenUtil.hideSoftInput(this);
			submit();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_book_list);
		loadingDialog = new LoadingDialog(this);
		// The presenter must be assigned before bindListeners, which registers this activity on
		// it.
		presenter = Reader.getAppApi().getShelfManager().getRecommendManager();
		initViews();
		initData();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		loadingDialog.release();
		presenter.removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view == alertView)
			return true;
		else
			return false;
	}
}
