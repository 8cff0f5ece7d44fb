/*
 * Single action with no arguments and no result; ReaderView takes one as its full-screen listener.
 */
package cn.velderio.yueduqi.model;

public interface Task {
	void perform();
}
