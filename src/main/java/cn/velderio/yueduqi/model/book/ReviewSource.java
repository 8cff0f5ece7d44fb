/*
 * Review data for one book: total count, entries, loading, submitting and change notice.
 */
package cn.velderio.yueduqi.model.book;

import java.util.ArrayList;

public interface ReviewSource {
	/**
	 * 返回总回复数
	 */
	public int getReviewCount();

	public void setListener(ChangeListener listener);

	public void submit(final String text,final SubmitCallback callback);

	public ArrayList getReviews();

	public void load();

}
