/*
 * Source of server-side settings: a method to refresh them and integer getters for feature flags
 * and two limits.
 */
package cn.velderio.yueduqi.model;

/**
 * 获取服务器端的配置信息
 * 
 */
public interface OnlineConfigSource {
	void fetchFromServer();

	int getCrossTalkFlag();

	int getNewsFlag();

	int getBookDetailAdFlag();

	int getJnLimit();

	int getNnLimit();
}
