/*
 * Holds the outcome of one HTTP call: the status code, the parsed JSON body, an API error code
 * read from the body's sd_errno field, and an optional message. statusCode stays -1 until a
 * response arrives and becomes 0 when setException records a failure. success and errorCode only
 * mean something after updateSuccess, which ApiTask.onPostExecute calls.
 */
package cn.velderio.net;

import android.text.TextUtils;

import org.json.JSONObject;

public class ApiResponse
{
	public boolean success;
	public int errorCode;

	public int statusCode = -1;

	Throwable exception;

	public JSONObject body = new JSONObject();

	private String errorMessage;

	/**
	 * Only a 2xx reply can succeed. A zero errorCode is filled from sd_errno, which reads as 0
	 * when absent, and success is set when the code stays 0.
	 */
	public void updateSuccess()
	{
		if (!isSuccessStatus())
			return;
		if ((this.errorCode == 0) && (this.body != null))
		{
			this.errorCode = this.body.optInt("sd_errno");
		}
		if (0 == this.errorCode)
			this.success = true;
	}
	
	public void setErrorMessage(String message)
	{
		errorMessage = message;
    }
	
	public void setException(Throwable exception)
	{
		this.exception = exception;
		if (null != this.exception)
		{
			this.statusCode = 0;
		}
	}
	
	public String getExceptionName()
	{
		String ret;
		if (exception == null)
		{
			ret = null;
		}
		else
		{
            ret = exception.getClass().getSimpleName();
            if (TextUtils.isEmpty(ret))
            {
            	ret = "未知异常";
            }
		}
		return ret;
	}
	
	/**
	 * Chooses in this order: an explicit message, then null on success, then the server's
	 * sd_errmsg or the code for a nonzero errorCode, then text by status; e.g. -1, which means no
	 * reply came, falls in the below-100 case.
	 */
	public String getErrorMessage()
	{
		String ret = null;
		if (!TextUtils.isEmpty(errorMessage))
		{
			ret = errorMessage;
		}
		else if (success)
		{
			ret = null;
		}
		else if (0 != errorCode)
		{
			errorMessage = body.optString("sd_errmsg");
			if (TextUtils.isEmpty(errorMessage))
			{
				ret = "操作失败，错误码: " + errorCode;
			}
			else
			{
				ret = errorMessage;
			}
		}
		else
		{
			if (0 == statusCode)
			{
				ret = "网络错误"; 
			}
			else if (statusCode < 100)
			{
				ret = "网络错误，错误码: " + statusCode;
			}
			else if (401 == statusCode)
			{
				ret = "服务器认证失败"; 
			}
			else if (400 == statusCode)
			{
				ret = "请求参数错误";
			}
			else
			{
				ret = "服务器处理失败，错误码: " + statusCode;
			}
		}
		return ret;

	}
	
	/**
	 * The API-level error: the server's sd_errmsg when the HTTP call succeeded but sd_errno is not
	 * 0. Null for HTTP-level failures, on success, and when sd_errmsg is empty.
	 */
	public String getApiError()
	{
		if (!isSuccessStatus() || (this.body == null) || (0 == this.body.optInt("sd_errno")))
			return null;
		String ret = this.body.optString("sd_errmsg");
		return TextUtils.isEmpty(ret) ? null : ret;
	}
	
	/**
	 * True for 200 to 299, e.g. 206 / 100 is 2, while -1 and 0 give false.
	 */
	public boolean isSuccessStatus()
	{
		return 2 == this.statusCode / 100;
	}
}
