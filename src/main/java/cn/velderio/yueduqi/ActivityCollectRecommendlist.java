/*
 * Reuses the own-lists screen for collected lists: the overrides swap the title, sync and show the
 * FavoriteManager instead, and replace the long-press dialog with a single uncollect item.
 */
package cn.velderio.yueduqi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.velderio.yueduqi.model.favorite.BookListSource;
import cn.velderio.yueduqi.model.favorite.FavoriteManager;

/**
 * The collected book lists; a long press uncollects one.
 */
public class ActivityCollectRecommendlist extends ActivityMyRecommendlist implements DialogInterface.OnClickListener {

	@Override
	String getPageTitle() {
		return "我收藏的书单";
	}

	@Override
	BookListSource syncSource() {
		FavoriteManager lists = bookListStore.getFavoriteManager();
		lists.sync();
		return lists;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this).setItems(new String[] { "取消收藏" }, this).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Index 0 is the only item, and it uncollects the long-pressed list.
		if (which == 0) {
			bookListStore.getFavoriteManager().remove(selectedItem.getId());
		}
		dialog.dismiss();
	}
}
