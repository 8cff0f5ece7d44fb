package cn.velderio.yueduqi.ui.local_read.txt;

/**
 * onChapterParsed receives mode 3 when chapters were found, 4 when there were none, and 1 when
 * parsing failed.
 */
public interface CatalogListener {
	/**
	 * notify the listener that parsing of the catalog has finished, with the
	 * resulting reading mode
	 * 
	 * @param count
	 *            the resulting reading mode
	 */
	public void onChapterParsed(int count);

	/**
	 * when the amount of chapters under current catalog has changed
	 * 
	 * @param count
	 *            the current amount of chapters
	 */
	public void onChapterCountChanged(int count);

	/**
	 * when new chapters have been added to the catalog
	 */
	public void onCatalogUpdated();
}
