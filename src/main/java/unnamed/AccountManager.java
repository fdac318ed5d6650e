/*
 * Keeps the current account's store in memory and mirrors it to storage in two layers. The
 * delegate holds the data per account id, while the "SP_ACCOUNT_ID" preferences file indexes the
 * current id and, per field, the class name needed to parse it. The constructor creates the
 * delegate first and then rebuilds the store from that index, so createDelegate runs before
 * subclass fields are set. setStore replaces the store and syncs it through the delegate, either
 * inline or on one background thread. logout clears the index and drops the store.
 */
package unnamed;

import android.support.annotation.Nullable;

import com.talvetra.liveaccount.base.AccountUser;
import com.talvetra.liveaccount.exception.DelegateMissingException;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 标识用户帐号管理器
 */
public abstract class AccountManager<T extends AccountUser> {
    private AccountDelegate<T> delegate;

    /**
     * A single thread, so background syncs run one at a time in the order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private AccountStore<T> store;

    public AccountManager() {
        delegate = createDelegate();
        store = loadStore();
    }

    /**
     * The new store is assigned before syncStore checks the delegate, so it stays in place even
     * when DelegateMissingException is thrown.
     */
    public synchronized void setStore(AccountStore<T> accountStore, boolean syncImmediate) throws DelegateMissingException {
        this.store = accountStore;
        syncStore(syncImmediate);
    }

    public String getAccountId() {
        // A null store or a null account makes this throw internally, and either case yields ""
        // rather than an exception.
        try {
            return getStore().getAccount().getAccountId();
        } catch (Exception e) {
            return "";
        }
    }

    public synchronized void logout() {
        // When there is no store or no account, nothing is cleared and the store is kept.
        if (isLoggedIn()) {
            AccountStore<T> store = getStore();
            store.clear();
            this.store = null;
        }
    }

    protected abstract AccountDelegate<T> createDelegate();

    /**
     * Returns null only when no delegate is set. Otherwise it returns a store holding whatever the
     * delegate could load for the saved id.
     */
    @Nullable
    public synchronized AccountStore<T> loadStore() {
        AccountStore<T> accountStore = null;

        String accountId = AppContextHolder.getInstance().getContext().getSharedPreferences("SP_ACCOUNT_ID", 0).getString("SP_ACCOUNT_ID", "");

        if (this.delegate != null) {
            // A delegate alone yields a non-null store, even if nothing was saved; isLoggedIn
            // also asks for its account.
            accountStore = new AccountStore<>();
            Map<String, ?> entries = AppContextHolder.getInstance().getContext().getSharedPreferences("SP_ACCOUNT_ID", 0).getAll();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                try {
                    // Skips the id entry itself. Every other string entry maps a field name to a
                    // class name written by AccountStore.save.
                    if ("SP_ACCOUNT_ID".equals(entry.getKey())) continue;
                    if (!(entry.getValue() instanceof String)) continue;
                    // An entry whose class can't be found, or whose load throws, is logged and
                    // skipped, so one bad field doesn't stop the rest from loading.
                    Class itemClass = Class.forName((String) entry.getValue());
                    // KEY_USER_CLASS names the user's class, so this entry fills the account
                    // instead of adding an item.
                    if (entry.getKey().equals("KEY_USER_CLASS")) {
                        accountStore.setAccount(this.delegate.loadAccount(accountId, (Class<T>) itemClass));
                        continue;
                    }
                    accountStore.putStore(entry.getKey(), this.delegate.loadItem(accountId, entry.getKey(), itemClass));
                } catch (Exception e) {
                    AppLogger.error("ACCOUNT_STORE", "fail", e);
                }
            }
        }

        return accountStore;
    }

    @Nullable
    public synchronized AccountStore<T> getStore() {
        return store;
    }

    public synchronized void setDelegate(AccountDelegate delegate) {
        this.delegate = delegate;
    }

    public synchronized boolean isLoggedIn() {
        return getStore() != null && getStore().getAccount() != null;
    }

    /**
     * The store of the logged-in account, or an empty one when nobody is logged in.
     */
    public synchronized AccountStore<T> getCurrentAccount() {
        // The fallback is a fresh empty store on each call that is never assigned, so changes made
        // to it are not kept.
        return store != null ? store : new AccountStore<T>();
    }

    private void syncStore(boolean syncImmediate) throws DelegateMissingException {
        if (this.delegate == null) throw new DelegateMissingException("user delegate missing", new NullPointerException("user delegate is null"));
        final AccountStore<T> current = this.store;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The store is taken when the task is scheduled, not when it runs.
                AccountManager.this.delegate.saveAccount((T) current.account);
                // Every item is saved under current.account's id, so the store passed to setStore
                // must carry a non-null account.
                for (Map.Entry<String, AccountItem> entry : current.stores.entrySet()) {
                    AccountManager.this.delegate.saveItem(current.account.getAccountId(), entry.getKey(), entry.getValue());
                }
                // The index is written last, after the delegate has saved all data, and only
                // while this store is still the current one.
                if (current == getStore()) current.save();
            }
        };
        // true时在后台线程执行，否则在当前线程执行
        if (syncImmediate) {
            executor.execute(runnable);
        } else {
            runnable.run();
        }
    }
}
