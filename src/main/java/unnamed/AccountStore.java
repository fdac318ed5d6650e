/*
 * Holds an in-memory snapshot of one account: the user, plus named items kept in a concurrent map.
 * save writes the index file that AccountManager.loadStore reads back, and clear wipes that whole
 * file.
 */
package unnamed;

import android.content.SharedPreferences;

import com.talvetra.liveaccount.base.AccountUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountStore<T extends AccountUser> {
    T account;
    /**
     * ConcurrentHashMap rejects null keys and values, so putStore with a null item throws.
     */
    Map<String, AccountItem> stores = new ConcurrentHashMap<>();

    public void putStore(String field, AccountItem t) {
        stores.put(field, t);
    }

    public T getAccount() {
        return account;
    }

    public T getUser() {
        return account;
    }

    public void setAccount(T account) {
        this.account = account;
    }

    public void save() {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("SP_ACCOUNT_ID", 0).edit();
        // apply() commits only the id at this point. The later puts reuse the same editor and are
        // committed by commit() below. A null account throws here.
        editor.putString("SP_ACCOUNT_ID", account.getAccountId()).apply();

        for (Map.Entry<String, AccountItem> entry : stores.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue().getClass().getName());
        }
        // The user class goes under KEY_USER_CLASS, so loadStore can tell the account entry apart
        // from item entries.
        editor.putString("KEY_USER_CLASS", account.getClass().getName());
        editor.commit();
    }

    public void clear() {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("SP_ACCOUNT_ID", 0).edit();
        editor.clear();
        editor.commit();
    }
}
