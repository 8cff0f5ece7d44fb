package cn.velderio.yueduqi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Reports a chapter fault described in free text. It gets the extras of ActivityReportError and
 * answers RESULT_OK once the report is sent.
 */
public class ActivityReadErrorOtherProblem extends Activity implements View.OnClickListener {
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_error_other);
		editText = (EditText) findViewById(R.id.editTextText);
		findViewById(R.id.submitbutton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String text = editText.getText().toString().trim();
		if (text.length() == 0)
			Toast.makeText(this, "请描述您遇到的问题", Toast.LENGTH_SHORT).show();
		else
			ActivityReportError.send(this, 0, text, new ReadErrorReportCallback(this));
	}
}
