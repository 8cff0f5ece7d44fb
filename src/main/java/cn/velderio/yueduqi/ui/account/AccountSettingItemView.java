/*
 * A removable row for the account settings screen: it inflates its layout into itself, fills a
 * title and a value label from constructor arguments, and listens for taps on its close and update
 * buttons. A tap on the update button asks UpdateManager to start an update with the owning
 * activity's updateId. A tap on either button then hides the row with GONE, so it no longer takes
 * layout space.
 */
package cn.velderio.yueduqi.ui.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.UpdateManager;

public class AccountSettingItemView extends FrameLayout implements View.OnClickListener{

    private String value;
    private View updateButton;
    private View closeButton;
    private String title;
    private TextView valueView;
    private Context context;
    private TextView titleView;
    final ActivityAccountSetting owner;

    public AccountSettingItemView(ActivityAccountSetting owner, Context context, String title, String value) {
        super(context);
        this.owner = owner;
        this.context = context;
        this.value = value;
        this.title = title;
        // initView must run after the fields are set, because bindText reads title and value.
        initView(context);
    }

    private void bindText() {
        titleView.setText(title);
        valueView.setText(value);
    }

    private void initView(Context context) {
        // Passing this with true attaches the inflated layout as a child of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.account_setting_item_view, this, true);
        getViews();
        bindClicks();
        bindText();
    }

    private void bindClicks() {
        closeButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    }

    /**
     * Must run after inflation in initView, because the ids are looked up among the inflated
     * children.
     */
    public void getViews() {
        titleView = (TextView)findViewById(R.id.text0);
        valueView = (TextView)findViewById(R.id.value);
        closeButton = findViewById(R.id.close_button);
        updateButton = findViewById(R.id.update_button);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.update_button:{
                UpdateManager.startUpdate(owner.updateId);
                break;
            }
            default:
                break;
        }
        // Also reached for the close button, which has no case of its own, so both buttons end by
        // hiding the row.
        setVisibility(View.GONE);
    }
}
