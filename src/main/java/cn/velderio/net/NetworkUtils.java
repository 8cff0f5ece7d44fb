/*
 * Static helpers that ask Android's ConnectivityManager whether the device has a usable network,
 * which network type is active, and whether Wi‑Fi is connected. Each method gets the service from
 * the given Context. If the service is missing, it logs an error and returns a negative answer:
 * null or false. Otherwise it reports through AppLog what it finds.
 */
package cn.velderio.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.velderio.util.AppLog;

public class NetworkUtils
{
    /** 所有网络都未连接时返回null,多个网络都在连接时返回其中一个 */
    public static String getActiveTypeName(Context context)
    {
        String result = null;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            AppLog.error("get CONNECTIVITY_SERVICE failed");
        }
        else
        {
            NetworkInfo net = cm.getActiveNetworkInfo();
            // Only a connected network yields a name. An active network that is not connected
            // leaves the result null, the same as having no active network.
            if (net != null && net.isConnected())
            {
                AppLog.debug(new StringBuilder().append(net.getTypeName()).append(" net is connected").toString());
                result = net.getTypeName();
            }
        }

        return result;
    }

    /** 所有网络都未连接时返回false */
    public static boolean isNetworkAvailable(Context context)
    {
        boolean result = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            AppLog.error("get CONNECTIVITY_SERVICE failed");
        }
        else
        {
            // 先用getActiveNetworkInfo获取信息,连不上的轮询所有接口
            NetworkInfo net = cm.getActiveNetworkInfo();
            // This checks isAvailable rather than isConnected, so an active network that is
            // available but not yet connected already counts as true.
            if (net != null && net.isAvailable())
            {
                AppLog.debug(new StringBuilder().append(net.getTypeName()).append(" net is connected").toString());
                result = true;
            }
            else
            {
                // Fallback scan over every network. The first one reporting connected returns true
                // at once, so the "no net is connected" log is written only when none matched or
                // the list was null.
                NetworkInfo[] nets = cm.getAllNetworkInfo();
                if (nets != null)
                {
                    for (NetworkInfo n : nets)
                    {
                        if (n.isConnected())
                        {
                            AppLog.debug(new StringBuilder().append(n.getTypeName()).append(" net is connected").toString());
                            return true;
                        }
                    }
                }
                AppLog.debug("no net is connected");
            }
        }

        return result;
    }

    public static boolean isWifiConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            AppLog.error("get CONNECTIVITY_SERVICE failed");
            return false;
        }
        else
        {
            NetworkInfo[] nets = cm.getAllNetworkInfo();
            if (nets != null)
            {
                for (NetworkInfo net : nets)
                {
                    AppLog.debug("type: " + net.getType() + ", isConnected: " + net.isConnected());
                    // Only the first Wi‑Fi entry in the list decides the result, and later Wi‑Fi
                    // entries are never examined. If the list holds no Wi‑Fi entry, the loop ends
                    // and false is returned below.
                    if (ConnectivityManager.TYPE_WIFI == net.getType())
                    {
                        return net.isConnected();
                    }
                }
            }
            else
            {
                AppLog.error("getAllNetworkInfo failed");
                return false;
            }
        }

        return false;
    }
}
