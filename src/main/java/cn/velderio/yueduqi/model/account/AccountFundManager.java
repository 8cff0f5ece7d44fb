/*
 * Keeps a balance in memory and persists it as a small JSON string in the app's shared
 * preferences. Resetting zeroes the balance and writes it out at once.
 */
package cn.velderio.yueduqi.model.account;

import android.content.SharedPreferences;

import cn.velderio.yueduqi.model.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFundManager extends FundAccountBase{
  private int balance = 0;

  /**
   * Uses commit, so the write finishes before this method returns and replaces the single stored
   * entry.
   */
  private void saveBalance() {
    JSONObject json = new JSONObject();
    try {
      json.put("bc", this.balance);
    } catch (JSONException e) {}

    SharedPreferences.Editor sp = Reader.getInstance().getPreferences().edit();
    sp.putString("AccountFundManagerImpl", json.toString());
    sp.commit();
  }

  void resetBalance() {
    this.balance = 0;
    saveBalance();
  }
}
