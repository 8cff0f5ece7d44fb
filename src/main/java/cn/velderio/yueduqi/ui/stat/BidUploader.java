/*
 * Feed request sent to the recommendation-list URL with the user's token and the IDs of every book
 * on the shelf. It supplies only the URL and the parameters to CachedFeed, whose constructor
 * receives savePath.
 */
package cn.velderio.yueduqi.ui.stat;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.bookshelf.Bookshelf;
import cn.velderio.yueduqi.model.discover.CachedFeed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidUploader extends CachedFeed {

	private Bookshelf bookshelf;
	
	public BidUploader(String savePath) {
		super(savePath);
	}

	/**
	 * Reads the bookshelf at call time and lists IDs in shelf order; for example, a shelf of three
	 * books gives [id0, id1, id2], and an empty shelf gives [].
	 */
	private JSONArray buildBids(){
		JSONArray array = new JSONArray();
		bookshelf = Reader.getAppApi().getBookStore();
		int count = bookshelf.size();
		for (int i = 0; i < count ; i++){
			array.put( bookshelf.getItem(i).getId() );
		}
		return array;
	}
	
	@Override
	protected String getUrl() {
		return ServerUrls.getTuijianListUrl();
	}

	@Override
	protected JSONObject buildParams() {
		JSONObject params = new JSONObject();
		
		try {
			params.put("token", AccountManager.getInstance().getToken());
			params.put("bids", buildBids() );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

}
