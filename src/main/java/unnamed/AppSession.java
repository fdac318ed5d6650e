package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.talvetra.molive.kuso.api.bean.User;
import com.talvetra.molive.kuso.gui.login.model.LoginModel;
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity;

/**
 * Process-wide login state. The in-memory user takes priority, and the session storage cache is
 * the fallback.
 */
public class AppSession
{
	private static User currentUser = null;

	/**
	 * 保存登录用户的信息
	 */
	public static void saveUser(User user)
	{
		// A null user is ignored, so the previous session stays in place.
		if (user != null) {
			// This must run before currentUser is replaced. A user without a token (a profile
			// update) inherits the previous session's token; a new login keeps its own.
			if (TextUtils.isEmpty(user.getToken())) {
				user.setToken(getToken());
			}
			currentUser = user;
		}
	}

	/**
	 * 获取用户
	 * 优先返回内存中的 User , 否则从SessionStorage的缓存中读取
	 */
	public static User getUser()
	{
		if (currentUser == null) {
			// The cached user is returned but not stored in currentUser, so isCurrentUser() stays
			// false until saveUser() runs.
			return (User) AppConfig.getInstance().sessionStorage.getCurrentAccount().getUser();
		} else {
			return currentUser;
		}
	}

	/**
	 * 判断用户是否已登陆
	 *
	 * @return true为已登陆，否则为false
	 */
	public static boolean isLoggedIn()
	{
		return getUser() != null;
	}

	/**
	 * 获取用户的登录态
	 */
	public static String getToken()
	{
		if (!isLoggedIn()) {
			return null;
		}
		// Safe to dereference because isLoggedIn() just confirmed getUser() is non-null.
		return getUser().getToken();
	}

	/**
	 * 检测是否登陆，如果没有登陆，将打开登录页
	 */
	public static boolean checkLogin(Context context)
	{
		if (isLoggedIn()) {
			return true;
		}
		// Returns false immediately; the caller must not go on as if logged in.
		LoginActivity.Companion.startSelf(context);
		return false;
	}

	/**
	 * 检测是否登录
	 * 如果没有登录，保存回调并打开登录页
	 */
	public static boolean checkLoginWithListener(Context context, LoginListenerHolder.LoginListener loginListener)
	{
		if (isLoggedIn()) {
			return true;
		}
		// Only one listener slot exists, so this replaces any listener registered by an earlier
		// check.
		LoginListenerHolder.getInstance().setLoginListener(loginListener);
		LoginActivity.Companion.startSelf(context);
		return false;
	}

	/**
	 * 注销
	 */
	public static void logout()
	{
		// Both the persisted cache and the in-memory user must be cleared. Otherwise getUser()
		// would fall back to the cache and report still logged in.
		AppConfig.getInstance().sessionStorage.logout();
		currentUser = null;
	}

	/**
	 * 判断某个id是否登陆用户
	 *
	 * @return true if is current user, otherwise false
	 */
	public static boolean isCurrentUser(String uid)
	{
		// This compares only the in-memory user, not the cached fallback that getUser() would
		// return.
		return !TextUtils.isEmpty(uid) && currentUser != null && uid.equals(currentUser.getUid());
	}

	// 登录后需要的信息数据
	public static LoginModel loginModel = new LoginModel();
	public static String loginTag = null;

}
