package cn.velderio.yueduqi.ui.recommend;

import cn.velderio.ui.widget.CancelCallback;

class CreateCancelCallback implements CancelCallback {
	final ActivityCreateRecommend activity;

	CreateCancelCallback(ActivityCreateRecommend activity) {
		this.activity = activity;
	}

	/**
	 * A cancelled create drops the pending request, so its late reply is ignored.
	 */
	@Override
	public void onCancel() {
		activity.presenter.clearRequest();
	}

}
