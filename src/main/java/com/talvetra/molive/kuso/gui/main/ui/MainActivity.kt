/*
 * Hosts the main screen: it loads one MainTabFragment into its container and, on creation, runs a
 * fixed start-up sequence of permission request, update check, settings fetch, session service
 * binding, H.265 probe and deep-link routing. Network work goes through the MainContract
 * presenter, which reports back through View callbacks such as getSysSettingSuccess,
 * checkAppUpdateSuccess and getImAddrSuccess. The shared IJKMediaPreLoader is first configured
 * locally, and later given a proxy config from the server. The isConnected flag ties
 * startImService, getImAddrSuccess and stopImService together, so no second bind is attempted
 * while one is recorded, and the service is unbound in onDestroy.
 */
package com.talvetra.molive.kuso.gui.main.ui

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.widget.Toast

import com.talvetra.molive.im.service.TVSessionService
import com.talvetra.molive.kuso.AppConfigs
import com.talvetra.molive.kuso.AppContext
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.CheckAppUpdate
import com.talvetra.molive.kuso.api.bean.ImAddr
import com.talvetra.molive.kuso.api.bean.SysSetting
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.edit.player.performance.H265Utils
import com.talvetra.molive.kuso.gui.feed.model.FeedExtrasModel
import com.talvetra.molive.kuso.gui.main.contract.MainContract
import com.talvetra.molive.kuso.gui.main.presenter.MainPresenter
import com.talvetra.molive.kuso.gui.maintab.ui.MainTabFragment
import com.talvetra.vodcacheproxy.preload.IJKMediaPreLoader

import java.nio.charset.Charset

import pub.devrel.easypermissions.EasyPermissions

import unnamed.AppContextHolder
import unnamed.AppSession
import unnamed.CenteredButtonDialog
import unnamed.DeepLinkRouter
import unnamed.PreferenceHelper
import unnamed.SignatureVerifier
import unnamed.SimpleGson
import unnamed.StatusBarUtils
import unnamed.ToastUtils

class MainActivity : BaseToolbarActivity(), MainContract.View, EasyPermissions.PermissionCallbacks {
    /**
     * Binding needs a ServiceConnection object; both callbacks are empty, so nothing here reacts
     * to connect or disconnect, and isConnected only reflects whether bindService returned true.
     */
    private val mConnection: ServiceConnection
    private var mIJKMediaPreLoader: IJKMediaPreLoader?
    private var mPresenter: MainContract.Presenter? = null
    private var mainTabFragment: MainTabFragment? = null
    /**
     * Set from bindService's return value in getImAddrSuccess and cleared in stopImService; it
     * prevents binding twice and unbinding when nothing was bound.
     */
    private var isConnected: Boolean = false
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press always shows the toast.
     */
    private var mExitTime: Long = 0
    /**
     * While non-null, volume keys go to this listener instead of the default key handling.
     */
    private var mHomeFragmentAudioListener: AudioChangeListener? = null

    init {
        // Taken from the application-wide instance in the initializer, so the preloader exists
        // before onCreate configures it in getSysSetting.
        mIJKMediaPreLoader =
            IJKMediaPreLoader.getInstance(AppContext.getInstance().getApplication())
        mConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
            }

            override fun onServiceDisconnected(name: ComponentName) {
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_main_tab)
        // The new presenter is not kept here; mPresenter is filled only by setPresenter, so
        // attachView and every later presenter call is skipped unless setPresenter has run by this
        // point.
        MainPresenter(this)
        mPresenter?.attachView()
        initFragment()
        init()
    }

    /**
     * Order: the permission prompt first, then the presenter requests, then the service bind, the
     * H.265 probe and finally routing of any deep link in the launching intent.
     */
    private fun init() {
        checkPermission()
        checkUpdate()
        getSysSetting()
        startImService()
        checkH265Support()
        checkPushGoto()
    }

    // Shows a non-cancelable dialog when the signing certificate does not match the expected fingerprint.
    private fun checkSign(): Boolean {
        if (SignatureVerifier(
                this,
                "97:77:B8:6B:4A:F6:BC:2A:81:B9:D6:08:43:D0:F8:7C:8B:E6:70:7B"
            )
                .verify()
        ) {
            return false
        }
        CenteredButtonDialog.createCenteredSingleButton(
            this,
            "请前往官方渠道下载正版"
        ) { dialog, which -> }.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }.show()
        return true
    }

    /**
     * The preloader is configured locally before the presenter is asked for settings, so the proxy
     * config from getSysSettingSuccess is applied after these calls.
     */
    private fun getSysSetting() {
        mIJKMediaPreLoader?.initCommPara(true, 300L)
        mIJKMediaPreLoader?.setPreloadMethodProxy(true)
        mPresenter?.getSysSetting(true)
    }

    /**
     * playerSetting arrives Base64-encoded; it is decoded to UTF-8 text and passed to the
     * preloader only when it is valid JSON, so a null settings object, an empty field or non-JSON
     * text leaves the preloader unchanged.
     */
    override fun getSysSettingSuccess(sysSetting: SysSetting?) {
        sysSetting?.let { setting ->
            if (!TextUtils.isEmpty(setting.playerSetting)) {
                val byteArray = Base64.decode(setting.playerSetting, 0)
                val charset: Charset = Charset.forName("UTF-8")
                val json = String(byteArray, charset)
                if (SimpleGson.isValidJson(json)) {
                    mIJKMediaPreLoader?.setProxyConfig(json)
                }
            }
        }
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, null)
        setStatusBarTheme(true)
    }

    private fun checkPushGoto() {
        // Only the launching intent's data URI is routed; a launch without data does nothing.
        val data = intent?.getData()
        data?.let {
            DeepLinkRouter.route(this, it.toString())
        }
    }

    private fun checkH265Support() {
        H265Utils.runH265Support()
    }

    private fun checkPermission() {
        // hasPermissions is true only when every listed permission is granted; if any one is
        // missing, all six are requested again under request code 10000 with the explanatory tip.
        if (EasyPermissions.hasPermissions(
                this,
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE"
            )
        ) {
            return
        }
        EasyPermissions.requestPermissions(
            this,
            getString(R.string.permission_apply_tip),
            10000,
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE"
        )
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * Any denial, even of a single permission, only shows a toast; start-up carries on without the
     * denied permissions.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        ToastUtils.show(R.string.cancel_permission_tip)
    }

    /**
     * A dialog appears only when isShow is set and the server version is above both the installed
     * client version and the version stored under server_app_version, which UpdateDialog writes on
     * cancel. Example: client 10, server 12 shows the dialog; after a cancel 12 is stored, so 12
     * is skipped, but a later 13 is shown again.
     */
    override fun checkAppUpdateSuccess(checkAppUpdate: CheckAppUpdate?) {
        checkAppUpdate?.let {
            if (it.isShow) {
                val versionCode = it.version
                val appInfo = AppContextHolder.getInstance()
                if (versionCode > appInfo.getClientVersion()) {
                    val sharedPreferencesUtil = PreferenceHelper.open("user_preference")
                    val version = sharedPreferencesUtil.getInt("server_app_version", 0)
                    if (it.version <= version) {
                        return@let
                    }
                    showCheckUpdateDialog(it)
                }
            }
        }
    }

    private fun checkUpdate() {
        mPresenter?.checkAppUpdate()
    }

    private fun showCheckUpdateDialog(checkAppUpdate: CheckAppUpdate) {
        UpdateDialog(this, checkAppUpdate).show()
    }

    override fun startImService() {
        // Only a logged-in user with no recorded binding triggers the address request; the bind
        // itself happens in getImAddrSuccess.
        if (AppSession.isLoggedIn() && !isConnected) {
            mPresenter?.getImAddr()
        }
    }

    override fun getImAddrSuccess(imAddr: ImAddr?) {
        // Both checks are repeated because login state or isConnected can change while the address
        // request is pending; the server list is stored in AppConfigs before the bind call.
        if (AppSession.isLoggedIn() && !isConnected) {
            imAddr?.let {
                AppConfigs.getInstance().setList(it.list)
                isConnected =
                    bindService(Intent(this, TVSessionService::class.java), mConnection, 1)
            }
        }
    }

    fun stopImService() {
        if (isConnected) {
            // The flag is cleared before unbinding, so an exception from unbindService, which is
            // swallowed, still leaves the activity marked as unbound.
            isConnected = false
            try {
                unbindService(mConnection)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Volume keys are consumed only while a home audio listener is set; otherwise they fall
     * through to super.onKeyDown at the end.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mHomeFragmentAudioListener != null) {
                mHomeFragmentAudioListener?.audioDown()
                return true
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mHomeFragmentAudioListener != null) {
                mHomeFragmentAudioListener?.audioUp()
                return true
            }
        }
        // Back never reaches super.onKeyDown: it first closes a showing bottom-tab animation, and
        // only when none is showing does it count toward the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // isshow is null when no fragment is held, and the == true check treats that as not
            // showing.
            val isshow = mainTabFragment?.let { it.isBottomTabAnimationShowing() }
            if (isshow == true) {
                mainTabFragment?.dismissBottomTabAnimation()
                return false
            }
            exit()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun exit() {
        // Example: with mExitTime 0, a press at 10000 ms shows the toast and stores 10000; a
        // second press at 11500 ms is 1500 ms later, not above 2000, so the activity finishes; a
        // press at 12500 ms would show the toast again.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            mExitTime = System.currentTimeMillis()
            return
        }
        finish()
    }

    private fun initFragment() {
        // When findFragment returns an existing instance it is reused, so a second root fragment
        // is not loaded into fl_container.
        var rootFragment = findFragment(MainTabFragment::class.java)
        if (rootFragment == null) {
            mainTabFragment = MainTabFragment.newInstance()
            mainTabFragment?.let {
                loadRootFragment(R.id.fl_container, it)
            }
        } else {
            mainTabFragment = rootFragment
        }
    }

    /**
     * The presenter is detached before unbinding; stopImService does nothing if no bind was
     * recorded.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.detachView()
        stopImService()
    }

    /**
     * A null listener is ignored rather than clearing the field;
     * releaseHomeFragmentAudioChangeListener is the only way to stop volume-key interception.
     */
    fun setHomeFragmentAudioChangeListener(listener: AudioChangeListener?) {
        listener?.let {
            this.mHomeFragmentAudioListener = it
        }
    }

    fun releaseHomeFragmentAudioChangeListener() {
        this.mHomeFragmentAudioListener = null
    }

    override fun setPresenter(presenter: MainContract.Presenter?) {
        this.mPresenter = presenter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only request code 222 with RESULT_OK is handled; the FeedExtrasModel in the extras is
        // forwarded to the tab fragment only when its list is non-null and non-empty.
        if (requestCode == 222 && resultCode == RESULT_OK) {
            val feedExtrasModel =
                intent?.extras?.get("START_RESULT_ACTIVITY_MODEL") as? FeedExtrasModel
            feedExtrasModel?.let { model ->
                val videoItemModels = model.list
                videoItemModels?.let { videoItemModels ->
                    if (videoItemModels.isNotEmpty())
                        mainTabFragment?.setStartActivityResult(model.list)
                }
            }
        }
    }
}
