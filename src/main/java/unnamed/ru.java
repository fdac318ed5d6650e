package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * Login state for the IM service: a user is logged in while the account index that
 * AccountStore.save writes holds an account id (AccountStore.clear wipes it on logout).
 */
public class ru {

    private static final ru instance = new ru();

    public final Session a = new Session();

    public static ru a() {
        return instance;
    }

    public static class Session {

        public boolean e() {
            return !TextUtils.isEmpty(qw.a().c().getSharedPreferences("SP_ACCOUNT_ID", Context.MODE_PRIVATE)
                    .getString("SP_ACCOUNT_ID", ""));
        }
    }
}
