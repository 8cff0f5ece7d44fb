/*
 * Holds an advertised app's size, APK URL, name, intro, logo and screenshot downloaders, filled in
 * by a subclass. create returns an AppDetailLoader for the id; callers call load and read the
 * getters after a successful DetailListener result.
 */
package cn.velderio.yueduqi.model.ad;

import java.util.ArrayList;

public abstract class AppDetail {
	/**
	 * Raw list whose entries are PictureDownloader objects; getPicture casts each one on the way
	 * out.
	 */
	ArrayList pictures = new ArrayList();
	String apkUrl;
	PictureDownloader logo;
	String size;
	String name;
	String intro;

	AppDetail() {}

	public static AppDetail create(long mNumId) {
		return new AppDetailLoader(mNumId);
	}

	public abstract void cancel();

	public abstract void load(DetailListener callback);

	public String getSize() {
		return this.size;
	}

	public String getApkUrl() {
		return this.apkUrl;
	}

	public String getName() {
		return this.name;
	}

	public String getIntro() {
		return this.intro;
	}

	public PictureDownloader getLogo() {
		return this.logo;
	}

	public int getPictureCount() {
		return this.pictures.size();
	}

	public PictureDownloader getPicture(int index) {
		return (PictureDownloader) this.pictures.get(index);
	}

}
