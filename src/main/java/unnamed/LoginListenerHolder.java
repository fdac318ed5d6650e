/*
 * Process-wide single slot for the callback that AppSession.checkLoginWithListener stores before
 * opening the login screen; each set replaces the previous one.
 */
package unnamed;

public class LoginListenerHolder
{
	private static final LoginListenerHolder instance = new LoginListenerHolder();

	private LoginListenerHolder()
	{
	}

	public static LoginListenerHolder getInstance()
	{
		return instance;
	}

	public interface LoginListener
	{
		void onLoginSuccess();
	}

	private LoginListener loginListener;

	public void setLoginListener(LoginListener loginListener)
	{
		this.loginListener = loginListener;
	}

	public LoginListener getLoginListener()
	{
		return loginListener;
	}
}
