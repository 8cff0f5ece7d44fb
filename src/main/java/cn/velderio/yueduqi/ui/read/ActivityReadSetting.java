/*
 * Shows two toggles that edit the shared ReaderView settings directly: one for the page-turn mode
 * and one for full screen. onCreate loads the current values into the toggles before attaching
 * click listeners. Each click writes the new state at once, so there is no save step, and the left
 * nav button only closes the screen.
 */
package cn.velderio.yueduqi.ui.read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ReaderView;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

public class ActivityReadSetting extends Activity implements View.OnClickListener{
	ToggleButton modeToggle;
	ToggleButton switchToggle;
	private ReaderView settings;
	
	private void bindViews(){
		modeToggle = (ToggleButton)findViewById(R.id._toggle_mode);
		switchToggle = (ToggleButton)findViewById(R.id._toggle_switch);
	}
	
	public static void start(Context context){
		Intent intent = new Intent(context, ActivityReadSetting.class);
		context.startActivity(intent);
	}
	
	/**
	 * The mode toggle shows checked when getTurnPageMode() is 2. The switch mirrors isFullScreen().
	 */
	private void loadSettings(){
		// Any stored mode other than 2 shows as unchecked.
		modeToggle.setChecked(2 == settings.getTurnPageMode());
		switchToggle.setChecked(settings.isFullScreen());
	}
	
	private void bindListeners(){
		NavigationBar navBar = (NavigationBar)findViewById(R.id._read_setting_navbar);
		navBar.getLeftBn().setOnClickListener(this);
		modeToggle.setOnClickListener(this);
		switchToggle.setOnClickListener(this);
	}
	
	private void toggleMode(){
		// Checked writes mode 2 and unchecked writes mode 1, so leaving the toggle alone keeps any
		// other stored value.
		if(modeToggle.isChecked()){
			settings.setTurnPageMode(2);
		}else{
			settings.setTurnPageMode(1);
		}
	}
	
	private void toggleSwitch(){
		// ActivityRead registers itself as the full-screen listener on the same settings object.
		settings.setFullScreen(switchToggle.isChecked());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bnNavbarLeft:
			finish();
			break;
		case R.id._toggle_mode:
			toggleMode();
			break;
		case R.id._toggle_switch:
			toggleSwitch();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_setting);
		settings  = Reader.getAppApi().getReaderSettings();
		bindViews();
		loadSettings();
		bindListeners();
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
	}
}
