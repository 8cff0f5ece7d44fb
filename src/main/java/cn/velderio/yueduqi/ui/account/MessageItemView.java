/*
 * One row of the reply list in ActivityMessageCenter. After inflating its layout, setInfo fills
 * the replier's name, the reply text, an action line chosen by reply type, the club name and a
 * formatted time. The avatar is shown at once when its bitmap is loaded. Otherwise the row
 * registers as the avatar's listener, starts a download and sets the image in onAvatarResult.
 * Because a row can be bound to different positions, setInfo first detaches from any previous
 * avatar; the activity also calls releaseAvatar on destroy.
 */
package cn.velderio.yueduqi.ui.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.AvatarCallback;
import cn.velderio.yueduqi.model.account.UserAvatar;
import cn.velderio.yueduqi.model.post.CommentInfo;

class MessageItemView extends LinearLayout
                      implements AvatarCallback{

    public MessageItemView(ActivityMessageCenter owner, Context context) {
        super(context);
        this.owner = owner;
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.message_item_view, this, true);
        avatarView = (ImageView) findViewById(R.id.avatar);
        replyUserNameView = (TextView)findViewById(R.id.user_name);
        replyTextView = (TextView)findViewById(R.id.reply_text);
        actionView = (TextView)findViewById(R.id.action);
        clubNameView = (TextView)findViewById(R.id.club_name);
        timeView = (TextView)findViewById(R.id.time);
    }

    public CommentInfo getInfo() {
        return info;
    }

    public void setInfo(CommentInfo info) {
            this.info = info;
            // Must come before taking the new avatar, or a late result for the old one would draw
            // the previous user's image into this reused row.
            releaseAvatar();
            avatar = info.getAvatar();
            if (avatar != null){
                Bitmap bitmap = avatar.getBitmap();
                if (bitmap != null){
                    avatarView.setImageBitmap(bitmap);
                }else{
                    avatar.addListener(this);
                    avatar.downloadAvatar();
                }
            }
            replyUserNameView.setText(info.getReplyUserName());
            replyTextView.setText(info.getReplyText());
            // The prefix depends on the type. For example, a KCommentReplyInfo shows "回复了我："
            // followed by the text.
            if (info.getType() != null) switch(info.getType()){
            case KClubPostInfo:{
                actionView.setText("回复了我的帖子：" + info.getText());
                break;
            }
                case KCommentInfo:{
                actionView.setText("回复了我的跟帖：" + info.getText());
                break;
            }
            case KCommentReplyInfo:{
                actionView.setText("回复了我：" + info.getText());
                break;
            }
            case KCommentReplyReplyInfo:{
                actionView.setText("回复了我的跟帖：" + info.getText());
                break;
            }
            default:
                break;
            }
            clubNameView.setText("来自" + info.getClubName() + "吧");
            timeView.setText(DateFormatter.format(info.getTime()));
    }

    private ImageView avatarView;
    private TextView replyUserNameView;
    private TextView replyTextView;
    private TextView actionView;
    private TextView clubNameView;
    private TextView timeView;
    private CommentInfo info;
    private UserAvatar avatar;
    final ActivityMessageCenter owner;

    public void releaseAvatar() {
        if (avatar != null) {
            avatar.removeListener(this);
            avatar = null;
        }
    }

    @Override
    public void onAvatarResult(boolean success, String errorMessage) {
        // The listener is dropped on either outcome, so one download calls back at most once. The
        // avatar field is kept so its bitmap can still be read.
        avatar.removeListener(this);
        if (success) {
            avatarView.setImageBitmap(avatar.getBitmap());
        } else {
            Toast.makeText(getContext(), "获取头像失败", Toast.LENGTH_SHORT).show();
        }
    }
}
