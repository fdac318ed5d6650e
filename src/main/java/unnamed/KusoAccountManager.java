/*
 * Manages accounts of type User, saving them as JSON through AccountJsonDelegate.
 */
package unnamed;

import com.talvetra.molive.kuso.api.bean.User;

public class KusoAccountManager extends AccountManager<User> {
    @Override
    public AccountDelegate<User> createDelegate() {
        return new AccountJsonDelegate<>();
    }
}
