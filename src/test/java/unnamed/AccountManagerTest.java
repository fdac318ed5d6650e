package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvetra.liveaccount.base.AccountUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    public static class TestUser extends AccountUser {
        String uid;
        String token;

        @Override
        public String getAccountId() {
            return uid;
        }
    }

    public static class TestAccountManager extends AccountManager<TestUser> {
        @Override
        protected AccountDelegate<TestUser> createDelegate() {
            return new AccountJsonDelegate<>();
        }
    }

    @Before
    public void setUp() {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedAccountSurvivesRestartAndLogoutEndsIt() throws Exception {
        assertFalse(new TestAccountManager().isLoggedIn());

        TestUser user = new TestUser();
        user.uid = "10001";
        user.token = "t1";
        AccountStore<TestUser> store = new AccountStore<>();
        store.setAccount(user);
        new TestAccountManager().setStore(store, false);

        TestAccountManager restarted = new TestAccountManager();
        assertTrue(restarted.isLoggedIn());
        assertEquals("t1", restarted.getCurrentAccount().getUser().token);
        assertEquals("10001", restarted.getAccountId2());

        restarted.logout();
        assertFalse(restarted.isLoggedIn());
        assertNull(restarted.getCurrentAccount().getUser());
        assertFalse(new TestAccountManager().isLoggedIn());
    }
}
