/*
 * A two-picture sex picker. setSex decides which side shows the man picture and which the woman
 * picture, and a tap on either side reports the sex of the picture shown there. init inflates the
 * layout, finds the views, binds the clicks and decodes both bitmaps, but no picture appears until
 * setSex runs.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.velderio.yueduqi.R;

public class SexSelectView extends FrameLayout implements View.OnClickListener{

	private int sex;//1 man, 2 woman
	
	private View leftView;
	private View rightView;
	
	private ImageView leftImage;
	private ImageView rightImage;
	
	private Bitmap manBitM;
	private Bitmap womanBitM;
	
	private SexSelectListener listener;
	
	public SexSelectView(Context context) {
		super(context);
		init(context);
	}

	private void bindClicks() {
		rightView.setOnClickListener(this);
		leftView.setOnClickListener(this);
	}
	
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.sex_select_view, this, true);
		getViews();
		bindClicks();
		getBitMap();
	}

	private void refreshImages() {
		// Any value other than 1, including the default 0, puts the woman picture on the left.
		if (sex == 1) {
			leftImage.setImageBitmap(manBitM);
			rightImage.setImageBitmap(womanBitM);
		} else {
			leftImage.setImageBitmap(womanBitM);
			rightImage.setImageBitmap(manBitM);
		}
	}

	private void getBitMap() {
		manBitM = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.male_default);
		womanBitM = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.wuman_default);
	}

	private void getViews() {
		leftView = findViewById(R.id.select_boy_view);
		rightView = findViewById(R.id.select_gril_view);
		leftImage = (ImageView) findViewById(R.id.boyHead);
		rightImage = (ImageView) findViewById(R.id.grilHead);
	}
	
	public void setListener(SexSelectListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_boy_view:
			// The left side shows the man only when sex is 1, so a tap there reports 1 in that
			// case and 2 otherwise; the right side reports the opposite.
			listener.onSexSelected(sex == 1 ? 1 : 2);
			break;
		case R.id.select_gril_view:
			listener.onSexSelected(sex == 1 ? 2 : 1);
			break;
		}
	}

	public void setSex(int sex) {
		this.sex = sex;
		refreshImages();
	}
}
