package cn.velderio.yueduqi;

/**
 * Receives the position of the tapped button of a ViewTagButtonList. The extra button that follows
 * the tags reports the position just past the last tag.
 */
public interface TagButtonClickListener {
	void onTagClick(int position);
}
