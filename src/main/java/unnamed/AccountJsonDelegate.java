/*
 * Persists an account as JSON text in a SharedPreferences file of its own, with the user under the
 * key "AccountUser" and each item under its field name. Loads read the string back and parse it
 * with SimpleGson. Any exception is logged and null is returned instead.
 */
package unnamed;

import android.content.SharedPreferences;

import com.talvetra.liveaccount.base.AccountUser;

public class AccountJsonDelegate<T extends AccountUser> extends AccountDelegate<T> {
    @Override
    public void saveAccount(T user) {
        // apply() writes to disk in the background, but the in-memory preferences are updated at
        // once, so a load that follows sees the new value.
        getPrefs(user.getAccountId()).edit().putString("AccountUser", SimpleGson.getInstance().toJson(user)).apply();
    }

    public SharedPreferences getPrefs(String accountId) {
        // The file name ends with the account id, so each id gets a separate file; mode 0 is the
        // private mode.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("ACCOUNT_JSON_STORE_" + accountId, 0);
    }

    @Override
    public void saveItem(String accountId, String field, AccountItem item) {
        getPrefs(accountId).edit().putString(field, SimpleGson.getInstance().toJson(item)).apply();
    }

    @Override
    public T loadAccount(String accountId, Class<T> type) {
        T res = null;
        try {
            // A missing entry reads as "", which SimpleGson turns into null, so an unsaved account
            // loads as null without throwing.
            String acc = getPrefs(accountId).getString("AccountUser", "");
            res = SimpleGson.getInstance().fromJson(acc, type);
        } catch (Exception e) {
            AppLogger.error("AccountJsonDelegate", "deLocalize fail", e);
        }
        return res;
    }

    @Override
    public <E extends AccountItem> AccountItem loadItem(String accountId, String field, Class<E> c) {
        AccountItem res = null;

        try {
            String acc = getPrefs(accountId).getString(field, "");
            // The item is parsed as class c, the concrete type recorded in the index, so a stale
            // class name can make this throw and return null.
            res = SimpleGson.getInstance().fromJson(acc, c);
        } catch (Exception e) {
            AppLogger.error("AccountJsonDelegate", "deLocalize fail", e);
        }
        return res;
    }
}
