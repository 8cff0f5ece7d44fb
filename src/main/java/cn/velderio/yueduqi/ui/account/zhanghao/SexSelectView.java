package cn.velderio.yueduqi.ui.account.zhanghao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
		LayoutInflater.from(context).inflate(2130903260 /*R.layout.sex_select_view*/, this, true);
		getViews();
		bindClicks();
		getBitMap();
	}

	/**
	 * Any value other than 1, including the initial 0, puts the woman image on the left.
	 */
	private void refreshImages() {
		if (sex == 1) {
			leftImage.setImageBitmap(manBitM);
			rightImage.setImageBitmap(womanBitM);
		} else {
			leftImage.setImageBitmap(womanBitM);
			rightImage.setImageBitmap(manBitM);
		}
	}

	private void getBitMap() {
		// Both bitmaps are decoded once at construction and reused by every refresh.
		manBitM = BitmapFactory.decodeResource(getContext().getResources(),2130837800 /*R.drawable.male_default*/);
		womanBitM = BitmapFactory.decodeResource(getContext().getResources(),2130837801 /*R.drawable.wuman_default*/);
	}

	private void getViews() {
		leftView = findViewById(2131362689 /*R.id.man*/);
		rightView = findViewById(2131362690 /*R.id.women*/);
		leftImage = (ImageView) findViewById(2131361845 /*R.id.man_img*/);
		rightImage = (ImageView) findViewById(2131361847 /*R.id.women_img*/);
	}
	
	public void setListener(SexSelectListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131362689 /*R.id.man*/:
			listener.onSexSelected(sex == 1 ? 1 : 2);
			break;
		case 2131362690 /*R.id.women*/:
			listener.onSexSelected(sex == 1 ? 2 : 1);
			break;
		}
	}

	public void setSex(int sex) {
		this.sex = sex;
		refreshImages();
	}
}
