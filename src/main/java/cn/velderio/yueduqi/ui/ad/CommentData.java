package cn.velderio.yueduqi.ui.ad;

public class CommentData {
    
	public String author;
    public int replyCount;
    public String content;
    /**
     * In seconds, since CommentItemView subtracts it from current epoch seconds.
     */
    public long timestamp;
    /**
     * The page a news row opens.
     */
    public String url;
    
	public CommentData() {
		super();
    }

}
