/*
 * One comment row that shows how long ago the item was posted, its content and its reply count.
 */
package cn.velderio.yueduqi.ui.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

public class CommentItemView extends LinearLayout {

    private TextView nameView;
    private TextView contentView;
    private TextView countView;

    public CommentItemView(Context context) {
        super(context);
        this.initViews(context);
    }

    /**
     * Takes elapsed seconds: under 3600 it gives whole minutes, so 1500 gives "25分钟前"; from 3600
     * up it gives whole hours, so 7300 gives "2小时前".
     */
    private String formatTime(long time) {
        return time < 3600L ? new StringBuilder(String.valueOf(time / 60L)).append("分钟前").toString() : new StringBuilder(String.valueOf(time / 3600L)).append("小时前").toString();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_ad_comment_item, this, true);
        this.nameView = (TextView) this.findViewById(R.id.postTime);
        this.contentView = (TextView) this.findViewById(R.id.jokeContent);
        this.countView = (TextView) this.findViewById(R.id.commentCount);
    }

    public void bind(CommentData data) {
        // Current time in seconds minus the stored timestamp, so timestamp is read as epoch
        // seconds; a future timestamp gives a negative minute count.
        long elapsed = ((long) (((int) (System.currentTimeMillis() / 1000L)))) - data.timestamp;
        this.nameView.setText(this.formatTime(elapsed));
        this.contentView.setText(data.content);
        // The reply count is appended to a fixed label, so 12 gives "评论12".
        this.countView.setText("评论" + data.replyCount);
    }
}
