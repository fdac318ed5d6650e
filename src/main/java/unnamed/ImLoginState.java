package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.talvetra.mmutil.app.AppContext;

/**
 * Login state for the IM service: a user is logged in while the account index that
 * AccountStore.save writes holds an account id (AccountStore.clear wipes it on logout).
 */
public class ImLoginState {

    private static final ImLoginState instance = new ImLoginState();

    public final Session session = new Session();

    public static ImLoginState getInstance() {
        return instance;
    }

    public static class Session {

        public boolean isLoggedIn() {
            return !TextUtils.isEmpty(AppContext.getContext().getSharedPreferences("SP_ACCOUNT_ID", Context.MODE_PRIVATE)
                    .getString("SP_ACCOUNT_ID", ""));
        }
    }
}
