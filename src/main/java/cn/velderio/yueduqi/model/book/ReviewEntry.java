/*
 * One distinct review text and how many times it was submitted.
 */
package cn.velderio.yueduqi.model.book;

public class ReviewEntry {
	public String content;
	public int count;
}
