/*
 * Defines how one account is persisted: the user object and named items are saved and loaded, each
 * keyed by the account's id.
 */
package unnamed;

import com.talvetra.liveaccount.base.AccountUser;

public abstract class AccountDelegate<T extends AccountUser> {
    public abstract void saveAccount(T user);

    public abstract void saveItem(String accountId, String field, AccountItem item);

    public abstract T loadAccount(String accountId, Class<T> type);

    public abstract <E extends AccountItem> AccountItem loadItem(String accountId, String field, Class<E> c);
}
