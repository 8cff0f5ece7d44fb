package cn.velderio.yueduqi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a fault in the chapter being read: one of the listed faults, or "其他问题" with a
 * description on its own screen.
 */
public class ActivityReportError extends Activity implements View.OnClickListener {
	public static final String EXTRA_BOOK_ID = "book_id";
	public static final String EXTRA_CHAPTER_ID = "chapter_id";
	public static final String EXTRA_PATH = "book_name";
	private static final int REQUEST_OTHER_PROBLEM = 1;
	/** The fault rows; a report's type is the row's index plus 1, and 0 is another problem. */
	private static final int[] ROW_IDS = { R.id.zhangjie, R.id.neirong, R.id.benzhang, R.id.cuobiezi, R.id.luanma };
	private static final int[] MARK_IDS = { R.id.errorSelected_zhangjie, R.id.errorSelected_neirong,
			R.id.errorSelected_benzhang, R.id.errorSelected_cuobiezi, R.id.errorSelected_luanma };

	private int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_error);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(EXTRA_PATH));
		for (int id : ROW_IDS)
			findViewById(id).setOnClickListener(this);
		findViewById(R.id.otherproblem).setOnClickListener(this);
		findViewById(R.id.submitButton).setOnClickListener(this);
	}

	/**
	 * Sends a report of the chapter the intent names, with a progress HUD over the screen.
	 */
	static void send(Activity activity, int type, String content, TaskCallback callback) {
		Intent intent = activity.getIntent();
		JSONObject json = new JSONObject();
		try {
			json.put("id", intent.getIntExtra(EXTRA_BOOK_ID, 0));
			json.put("cid", intent.getIntExtra(EXTRA_CHAPTER_ID, 0));
			json.put("type", type);
			json.put("content", content);
		} catch (JSONException e) {
		}
		ServerUrls.addHeaders(json);
		ProgressHud.show(activity);
		new SimpleTask(ServerUrls.getApiUrl("report_chapter_error.php"), Reader.getInstance().getNetworkHelper(),
				true, json, callback).start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.otherproblem == id) {
			Intent intent = new Intent(getIntent());
			intent.setClass(this, ActivityReadErrorOtherProblem.class);
			startActivityForResult(intent, REQUEST_OTHER_PROBLEM);
		} else if (R.id.submitButton == id) {
			if (selected < 0)
				Toast.makeText(this, "请选择错误类型", Toast.LENGTH_SHORT).show();
			else
				send(this, selected + 1, "", new ReportErrorCallback(this));
		} else {
			for (int i = 0; i < ROW_IDS.length; i++) {
				if (ROW_IDS[i] == id)
					selected = i;
				findViewById(MARK_IDS[i]).setVisibility(ROW_IDS[i] == id ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/**
	 * A report sent from the other-problem screen closes this one too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_OTHER_PROBLEM == requestCode && RESULT_OK == resultCode)
			finish();
	}
}
