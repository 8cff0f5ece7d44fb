/*
 * Builds the panel shown after a book's last page. bind() must run before anything else, because
 * it stores the activity and book that the click and club handlers read. It starts an AppListAd
 * load, lays the popup ad over the panel and, for online books, loads the club intro. onAppsLoaded
 * adds one LastPageItemView per app and reports them shown. The intro's onResult reveals the board
 * and may start BarDataLoader on its own thread.
 */
package cn.velderio.yueduqi.ui.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.ad.AdPlacement;
import cn.velderio.yueduqi.model.ad.AppItem;
import cn.velderio.yueduqi.model.ad.AppListAd;
import cn.velderio.yueduqi.model.ad.AppListListener;
import cn.velderio.yueduqi.model.ad.PageSource;
import cn.velderio.yueduqi.model.cache.ReaderControl;
import cn.velderio.yueduqi.ui.book_club.ActivityBookClubInfo;
import cn.velderio.yueduqi.ui.book_club.BookClubIntro;
import cn.velderio.yueduqi.ui.book_club.BookClubIntroListener;
import cn.velderio.yueduqi.ui.read.ActivityRead;
import cn.velderio.yueduqi.ui.read.ReadMode;

import com.baidu.tiebasdk.TiebaSDK;

/**
 * The panel after a book's last page: the book's club board with its forum entry, rows of
 * recommended apps and, over them, the popup ad of the place. A row's tap asks before installing
 * (one prompt at a time).
 */
public class ViewLastPageAd extends FrameLayout implements View.OnClickListener, AppListListener, BookClubIntroListener {

	/**
	 * Set by bind(); onClick and the forum setup read it, so both need bind() to have run.
	 */
	Activity activity;
	ReaderControl bookInfo;
	AppListAd adLoader;
	BookClubIntro clubInfoLoader;
	boolean expanded = false;
	View tiebaEntry;
	TextView tiebaNameView;
	TextView tiebaCountView;
	private View bbsLayout;
	private TextView boardTitle;
	private TextView boardText;
	private ViewGroup appsView;

	public ViewLastPageAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_last_page_panel, this, true);
		bbsLayout = findViewById(R.id.bbsLayout);
		boardTitle = (TextView) findViewById(R.id.boardTitle);
		boardText = (TextView) findViewById(R.id.boardText);
		tiebaEntry = findViewById(R.id.tiebaView);
		tiebaNameView = (TextView) findViewById(R.id.tieba_title);
		tiebaCountView = (TextView) findViewById(R.id.tiebaText);
		appsView = (ViewGroup) findViewById(R.id.vgApps);
		findViewById(R.id.enterBookClub).setOnClickListener(this);
		tiebaEntry.setOnClickListener(this);
	}

	/**
	 * The club part is for online books only; the apps load for every book.
	 */
	public void bind(ReaderControl book, ReadMode type, ActivityRead activity) {
		this.activity = activity;
		this.bookInfo = book;
		// A fresh loader is made on every bind, for the read-last-page source and the recommend
		// placement, with 3 passed as given.
		adLoader = new AppListAd(PageSource.kReadLastPage, 3, AdPlacement.kRecommend);
		adLoader.load(this);
		// The popup is added after the inflated layout, so it is drawn above the board and app
		// rows.
		LastPageAdView popup = new LastPageAdView(getContext());
		addView(popup, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		popup.setAdData(PageSource.kReadLastPage);
		if (type == ReadMode.kOnlineBook) {
			clubInfoLoader = new BookClubIntro(book.getId());
			clubInfoLoader.setListener(this);
			clubInfoLoader.load();
		}
	}

	/**
	 * Each prompt fills the whole panel and, being added last, covers everything else.
	 */
	void showInstallPrompt(String appName, AppItem app) {
		addView(new InstallPromptView(this, getContext(), appName, app),
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onAppsLoaded(boolean succeeded) {
		// Nothing is shown or reported on a failure or an empty list; the shown report goes out
		// only after every row is added.
		if (succeeded && adLoader.getAppCount() != 0) {
			for (int i = 0; i < adLoader.getAppCount(); i++) {
				LastPageItemView row = new LastPageItemView(this, getContext());
				row.bind(adLoader.getApp(i));
				appsView.addView(row);
			}
			adLoader.reportAppsShown();
		}
	}

	/**
	 * The club intro: its board shows, and the forum entry shows while its data loads.
	 */
	@Override
	public void onResult(boolean success, String message) {
		if (success) {
			bbsLayout.setVisibility(View.VISIBLE);
			boardTitle.setText(clubInfoLoader.getTitle());
			boardText.setText(clubInfoLoader.getText());
			// A show status of 1 makes the forum entry visible and initialises the SDK before the
			// bar data is fetched off the main thread.
			if (clubInfoLoader.getShowStatus() == 1) {
				tiebaEntry.setVisibility(View.VISIBLE);
				TiebaSDK.init(activity.getApplication());
				new Thread(new BarDataLoader(this)).start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.enterBookClub) {
			ActivityBookClubInfo.start(activity, bookInfo.getId(), bookInfo.getName());
		} else if (v == tiebaEntry) {
			// Opening the forum also sends a report carrying the book id, whose result goes to
			// LastPageAdListener.
			TiebaSDK.openBar(activity, bookInfo.getName());
			JSONObject req = new JSONObject();
			try {
				req.put("bid", bookInfo.getId());
			} catch (JSONException e) {
			}
			ServerUrls.addHeaders(req);
			new SimpleTask(ServerUrls.getClubUrl("report_open_tieba.php"), Reader.getInstance().getNetworkHelper(),
					true, req, new LastPageAdListener(this)).start();
		}
	}
}
