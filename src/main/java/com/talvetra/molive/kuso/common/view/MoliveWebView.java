/*
 * Configures a WebView for in-app pages once init receives an Activity: it turns on JavaScript,
 * storage, caching and geolocation, then installs a chrome client and a page client. The chrome
 * client asks the user before sharing location, grants storage quota requests at twice the asked
 * size, and answers JavaScript alert, prompt and confirm calls without showing page dialogs. The
 * page client drops navigation while offline and lets only http, https, ftp or scheme-less URLs
 * load inside the view. Nothing is configured until init runs, and init needs a non-null Activity
 * because the cache and database folders come from it.
 */
package com.talvetra.molive.kuso.common.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.agent.VdsAgent;
import com.talvetra.molive.kuso.AppContext;
import com.talvetra.molive.kuso.R;

import java.io.File;

import unnamed.NetworkUtils;
import unnamed.ToastUtils;

public class MoliveWebView extends WebView {

    /**
     * Set only by init, and initSetting reads it, so it is null until init runs.
     */
    protected Activity activity;

    public MoliveWebView(Context context) {
        super(context);
    }

    public MoliveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoliveWebView(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MoliveWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets all the basic settings for WebView and bind client to WebView
     *
     * @param activity {@link Activity}
     */
    public void init(Activity activity) {
        // A null activity leaves the view with default settings and no clients installed, so pages
        // load without any of the behaviour set up below.
        if (activity == null) {
            return;
        }
        // Assigned before initSetting because that method takes the cache and database folders
        // from this activity.
        this.activity = activity;
        initSetting();
        initEvents();
    }

    private void initSetting() {
        WebSettings webSetting = getSettings();
        // Mixed content mode exists from Lollipop on; older versions keep their default.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 开启JavaScript支持
        webSetting.setJavaScriptEnabled(true);
        // Wide viewport with overview mode lays the page out at its declared width and then zooms
        // out to fit the view.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setGeolocationEnabled(true);
        // The location database lives in a geo folder under the app's files directory, which
        // getGeoHome creates on demand.
        webSetting.setGeolocationDatabasePath(getGeoHome().getAbsolutePath());
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);

        // getDir creates these private folders if they are missing, so cache and web database
        // files stay inside the app's own storage.
        webSetting.setAppCachePath(activity.getDir("webcache", Context.MODE_PRIVATE)
                .getPath());
        webSetting.setDatabasePath(activity.getDir("webdata", Context.MODE_PRIVATE)
                .getPath());
        webSetting.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 bytes is an 8 MB cap; reaching it triggers onReachedMaxAppCacheSize
        // below, which raises the quota.
        webSetting.setAppCacheMaxSize(8 * 1024 * 1024);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // file: URLs may load, but the two settings that follow stop pages opened from them from
        // reaching other file URLs or other origins.
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        // Pins text zoom at 100 percent.
        webSetting.setTextZoom(100);
    }

    private File getGeoHome() {
        // Built from the application's files directory rather than the activity, so the path does
        // not depend on which Activity called init.
        File fileDir = new File(AppContext.getInstance().getApplication().getFilesDir(), "geo");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    private void initEvents() {
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // The user decides for this page, and the answer is not kept.
                new AlertDialog.Builder(getContext())
                        .setMessage(origin + " 请求获取你的位置")
                        .setCancelable(false)
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                                 WebStorage.QuotaUpdater quotaUpdater) {
                // Grants double what the page needs: a page that requires 3 MB gets a 6 MB quota.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is reported to VdsAgent before and after the default handling.
                VdsAgent.onProgressChangedStart(view, newProgress);
                super.onProgressChanged(view, newProgress);
                VdsAgent.onProgressChangedEnd(view, newProgress);
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Same doubling as the app cache: an estimated 2 MB database gets a 4 MB quota.
                quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // While this view is on screen the alert is confirmed at once and no dialog
                // appears; when it is hidden, false hands the alert to the WebView's default
                // handling.
                if (isShown()) {
                    result.confirm();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (isShown()) {
                    // Cancelling makes prompt() return null to the page.
                    result.cancel();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Cancelled whether or not the view is shown, so confirm() in the page returns
                // false and no dialog appears.
                result.cancel();
                return true;
            }

        };
        setWebChromeClient(webChromeClient);
        // Besides the normal setter, the same client is passed to VdsAgent when isRightClass
        // accepts this class and method signature.
        if (VdsAgent.isRightClass("com/talvetra/molive/kuso/common/view/MoliveWebView", "setWebChromeClient", "(Landroid/webkit/WebChromeClient;)V", "android/webkit/WebView")) {
            VdsAgent.setWebChromeClient((WebView) this, webChromeClient);
        }
        setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // While offline every navigation is dropped with a toast; returning true keeps the
                // WebView from loading the URL.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.show(R.string.network_error);
                    return true;
                }
                return processShouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

            }
        });

    }

    @SuppressLint("NewApi")
    private boolean processShouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // http, https, ftp and scheme-less URLs return false so the WebView loads them itself;
        // every other scheme reaches a return of true below, so the view does not load it.
        if (isNormalUrl(url)) {
            return false;
        }
        if (!isSecureUri(uri)) {
            return true;
        }
        return true;

    }

    // 一般的web资源
    private boolean isNormalUrl(String url) {
        Uri uri = Uri.parse(url);
        // An empty scheme counts as normal, so a string such as page.html with no scheme is
        // loaded, while tel:123 is not.
        if (uri == null || TextUtils.isEmpty(uri.getScheme()) ||
                uri.getScheme().equals("http") || uri.getScheme().equals("https")
                || uri.getScheme().equals("ftp")) {
            return true;
        }
        return false;
    }

    private boolean isSecureUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        // The match is exact and case-sensitive, so a scheme written as HTTP in capitals does not
        // match here.
        if ("http".equals(scheme) || "https".equals(scheme)
                || "ftp".equals(scheme)
                || "sms".equals(scheme) || "mail".equals(scheme) ||
                "tel".equals(scheme)) {
            return true;
        }


        return false;

    }


    @Override
    public void destroy() {
        // Child views are removed before the WebView itself is destroyed.
        removeAllViews();
        super.destroy();
    }
}
