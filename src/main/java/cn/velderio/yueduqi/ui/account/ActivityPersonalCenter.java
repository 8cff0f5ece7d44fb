/*
 * Builds the personal center screen and keeps it in step with login state, message badges and the
 * user's avatar. refreshUi is the central step. It writes both badge texts. When logged in, it
 * hides the login buttons, shows the post, reply and message entries, sets the user name and shows
 * or downloads the avatar. When logged out, it shows the login buttons and a default avatar and
 * hides those entries. It runs at creation, on every resume, and after the login, settings or
 * profile screens return RESULT_OK. The activity listens to the shared MessageCenter for badge
 * updates, and to a UserAvatar while a download is pending.
 */
package cn.velderio.yueduqi.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.AvatarCallback;
import cn.velderio.yueduqi.model.account.MessageListener;
import cn.velderio.yueduqi.model.account.UserAvatar;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;

public class ActivityPersonalCenter extends Activity
    implements View.OnClickListener, AvatarCallback, MessageListener{

    private View systemMessageItem;
    private View accountArea;
    /**
     * Decoded lazily by getDefaultAvatar and recycled on destroy; null until first needed.
     */
    private Bitmap defaultAvatar;
    private View messageItem;
    private ImageView avatarView;
    private View loginButtonArea;
    private View loginArea;
    private ImageView avatarPlaceholder;
    private TextView nicknameView;
    private TextView nameView;
    private TextView signatureView;
    private View settingItem;
    /**
     * Non-null only while this activity is registered on an avatar whose bitmap is still
     * downloading.
     */
    private UserAvatar avatarLoader;
    private View publishItem;
    private View replyItem;

    public static void start(Context context) {
        AppLog.log("personal center");
        Intent intent = new Intent(context, ActivityPersonalCenter.class);
        context.startActivity(intent);
    }

    private void setExtraItemsVisible(boolean visible) {
        if (visible) {
            publishItem.setVisibility(View.VISIBLE);
            replyItem.setVisibility(View.VISIBLE);
            messageItem.setVisibility(View.VISIBLE);
            systemMessageItem.setVisibility(View.VISIBLE);
        } else {
            publishItem.setVisibility(View.GONE);
            replyItem.setVisibility(View.GONE);
            messageItem.setVisibility(View.GONE);
            systemMessageItem.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        // Registered here and removed in onDestroy; between the two, onMessageResult can update
        // the badge texts.
        Reader.getInstance().getMessageCenter().addListener(this);
        accountArea.setOnClickListener(this);
        loginArea.setOnClickListener(this);
        publishItem.setOnClickListener(this);
        replyItem.setOnClickListener(this);
        messageItem.setOnClickListener(this);
        systemMessageItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
    }

    /**
     * Shows the reply badge in nicknameView, or hides the view with INVISIBLE when the badge is
     * null, which keeps its layout space.
     */
    private void showNickname() {
        if (Reader.getInstance().getMessageCenter().getReplyBadge() != null){
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(Reader.getInstance().getMessageCenter().getReplyBadge());
        }else{
            nicknameView.setVisibility(View.INVISIBLE);
            nicknameView.setText("");
        }
    }

    /**
     * Same pattern for the message badge in signatureView.
     */
    private void showSignature() {
        if (Reader.getInstance().getMessageCenter().getMessageBadge() != null){
            signatureView.setVisibility(View.VISIBLE);
            signatureView.setText(Reader.getInstance().getMessageCenter().getMessageBadge());
        }else{
            signatureView.setVisibility(View.INVISIBLE);
            signatureView.setText("");
        }
    }

    private void startLogin() {
        Intent intent = new Intent(this, ActivityAccountLogin.class);
        // Request code 1 makes onActivityResult refresh the screen when login returns RESULT_OK.
        startActivityForResult(intent, 1);
    }


    private void refreshUi() {
        showNickname();
        showSignature();
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            loginButtonArea.setVisibility(View.GONE);
            setExtraItemsVisible(true);
            nameView.setText(accountManager.getUserName());
            // Any earlier pending avatar listener is dropped before a new one may be registered,
            // so at most one avatar calls back here.
            cancelAvatarLoad();
            UserAvatar avatar = accountManager.getAvatar();
            if (avatar != null) {
                Bitmap bm = avatar.getBitmap();
                if (bm != null) {
                    avatarView.setImageBitmap(bm);
                } else {
                    // No bitmap yet: remember the avatar, listen for it and start the download;
                    // onAvatarResult then sets the image.
                    avatarLoader = avatar;
                    avatarLoader.addListener(this);
                    avatarLoader.downloadAvatar();
                }
            } else {
                avatarView.setImageBitmap(getDefaultAvatar());
            }
        } else {
            cancelAvatarLoad();
            loginButtonArea.setVisibility(View.VISIBLE);
            // When logged out, the default avatar goes into the placeholder view, not avatarView.
            avatarPlaceholder.setImageBitmap(getDefaultAvatar());
            setExtraItemsVisible(false);
        }
    }

    private Bitmap getDefaultAvatar() {
        if (defaultAvatar == null) {
            defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar);
        }
        return defaultAvatar;
    }

    /**
     * Recycling frees the bitmap's pixels. Clearing the field makes a later getDefaultAvatar
     * decode a fresh bitmap instead of returning a recycled one.
     */
    private void recycleAvatar() {
        if (defaultAvatar != null) {
            defaultAvatar.recycle();
            defaultAvatar = null;
        }
    }

    private void cancelAvatarLoad() {
        if (avatarLoader != null) {
            avatarLoader.removeListener(this);
            avatarLoader = null;
        }
    }

    public void  findViews(){
        signatureView = (TextView)findViewById(R.id.user_signature);
        nicknameView = (TextView)findViewById(R.id.user_nick_name);
        accountArea = findViewById(R.id.actionbar);
        loginButtonArea = findViewById(R.id.login_area_button_group);
        publishItem = findViewById(R.id.publish);
        replyItem = findViewById(R.id.reply);
        messageItem = findViewById(R.id.message);
        systemMessageItem = findViewById(R.id.system_message);
        settingItem = findViewById(R.id.settings);
        loginArea = findViewById(R.id.login_button);
        avatarPlaceholder = (ImageView) findViewById(R.id.avatar_placeholder);
        nameView = (TextView) findViewById(R.id.text);
        avatarView = (ImageView) findViewById(R.id.avatar);
    }

    /**
     * A failed result leaves the badges as they are.
     */
    @Override
    public void onMessageResult(boolean success, String message) {
        if(success){
            showNickname();
            showSignature();
        }
    }

    @Override
    public void onAvatarResult(boolean success, String errorMessage) {
        if (success) {
            // Reads the bitmap from AccountManager's current avatar. A failure changes nothing and
            // shows no message.
            avatarView.setImageBitmap(AccountManager.getInstance().getAvatar().getBitmap());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1, 2 and 3 come from the login, settings and profile screens. Each refreshes only
        // on RESULT_OK, and every code is still passed to the base class.
        if (1 == requestCode) {
            if (resultCode == RESULT_OK) {
                refreshUi();
            }
        } else if (2 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                refreshUi();
            }
        } else if (3 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                refreshUi();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        return;
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // The publish, reply, message and system-message entries start without a result. Login,
        // profile (code 3) and settings (code 2) start for a result, so a change there refreshes
        // this screen.
        switch (v.getId()) {
        case R.id.system_message: {
            startActivity(new Intent(this, ActivitySystemMessageCenter.class));
            break;
        }
        case R.id.login_button: {
            startLogin();
            break;
        }
        case R.id.actionbar:{
            intent = new Intent(this, ActivityAccountPersonalMessage.class);
            startActivityForResult(intent, 3);
            break;
        }
        case R.id.publish:{
            ActivityMyPublishClubPost.start(this);
            break;
        }
        case R.id.reply:{
            ActivityMyReplyClubPost.start(this);
            break;
        }
        case R.id.message:{
            ActivityMessageCenter.start(this);
            break;
        }
        case R.id.settings:{
            intent = new Intent(this, ActivityAccountSetting.class);
            startActivityForResult(intent, 2);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log("enter");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_main);
        findViews();
        bindListeners();
        // refreshUi needs the views from findViews and the listeners from bindListeners, so these
        // three calls run in this order.
        refreshUi();
    }

    @Override
    protected void onDestroy() {
        AppLog.log("enter");
        super.onDestroy();
        // Frees the default bitmap and detaches from the pending avatar and from MessageCenter, so
        // neither calls back into a destroyed activity.
        recycleAvatar();
        cancelAvatarLoad();
        Reader.getInstance().getMessageCenter().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.a_2.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.a.a_2.b(this);
        // Refreshing on every resume also covers returns from screens started without a result.
        refreshUi();
    }

}
