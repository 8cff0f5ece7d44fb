/*
 * Shows the rank list for one club from the ChaserRank that ChaserRankPool keeps per club id.
 * onCreate calls loadRank(clubId) behind a progress HUD and registers as the model's
 * ActionCallback. onResult hides the HUD, takes getItems() into ranks and redraws, toasting the
 * error on failure. onDestroy clears the callback and calls the adapter's refreshItems. Row taps
 * are received but open nothing.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.model.bookclub.ActionCallback;
import cn.velderio.yueduqi.model.bookclub.ChaserRank;
import cn.velderio.yueduqi.model.bookclub.ChaserRankPool;
import cn.velderio.ui.widget.ProgressHud;

import com.adsmogo.adsmogobanner.R;
import com.umeng.a.a_2;

import java.util.ArrayList;

public class ActivityGrabBookRank extends Activity implements OnClickListener,
		OnTouchListener, OnItemClickListener, ActionCallback {

	private static String KEY_BOOK_CLUB_ID = "book club id";
	ArrayList ranks = new ArrayList();
	private ListView rankListView;
	private RankListAdapter rankAdapter;
	private ChaserRank rankModel;
	private int clubId;
	ArrayList<RankItemView> pendingRanks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_xp_cm_webview);
		// Defaults to 0 when start was given -1 and left the extra out.
		clubId = getIntent().getIntExtra(KEY_BOOK_CLUB_ID, 0);
		rankModel = ChaserRankPool.getInstance().getRank(clubId);
		initViews();
		loadRanks();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cast fixes the type of null, so the setCallback that takes an ActionCallback is the
		// one chosen. This stops a load that finishes later from calling this activity.
		rankModel.setCallback((ActionCallback) null);
		rankAdapter.refreshItems();
	}

	private void initViews() {
		rankListView = (ListView) findViewById(R.id.listview);
		rankAdapter = new RankListAdapter(this);
		rankListView.setAdapter(rankAdapter);
	}

	/**
	 * Only a bookid of -1 leaves the id extra out of the intent.
	 */
	public static void start(Context context, int bookid) {
		AppLog.log("book club grab book rank");
		Intent intent = new Intent(context, ActivityGrabBookRank.class);
		if (bookid != -1) {
			intent.putExtra(KEY_BOOK_CLUB_ID, bookid);
		}
		context.startActivity(intent);
	}

	private void loadRanks() {
		ProgressHud.show(this);
		rankModel.loadRank(clubId);
	}

	private void bindListeners() {
		rankListView.setOnItemClickListener(this);
		findViewById(R.id.back_like_how).setOnClickListener(this);
		rankModel.setCallback(this);
	}

	@Override
	public void onResult(boolean ok, String errorMessage) {
		ProgressHud.dismiss(this);
		// The list is replaced from the model on both outcomes; a failure also toasts the message.
		ranks = rankModel.getItems();
		rankAdapter.notifyDataSetChanged();
		if (!ok) {
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_like_how:
			finish();
			break;
		}

	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		if (view instanceof RankItemView) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		a_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(this);
	}

}
