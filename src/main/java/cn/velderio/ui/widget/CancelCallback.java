package cn.velderio.ui.widget;

/**
 * 通用回调器，在取消时调用　
 * 
 */
public interface CancelCallback
{
    /** 用户取消了某个操作 */
    public void onCancel();
}
