/*
 * Tells the catalog click handler whether to jump or seek to a chapter.
 */
package cn.velderio.yueduqi.ui.local_read.epub;

public enum CatalogMode {
	kInReading,  
	kNoReading
}
