package unnamed;

/**
 * The app's one account manager (the class AppContextHolder names), under each name the code
 * reads it by.
 */
public class AppConfig {
    private static AppConfig instance;

    public final AccountManager accountManager;
    public final AccountManager accountDelegate;
    public final AccountManager sessionManager;
    public final AccountManager sessionStorage;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private AppConfig() {
        try {
            accountManager = (AccountManager) Class.forName(AppContextHolder.getInstance().getAccountManagerClassName()).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        accountDelegate = accountManager;
        sessionManager = accountManager;
        sessionStorage = accountManager;
    }

    public AccountStore getStore() {
        return accountManager.getStore();
    }
}
