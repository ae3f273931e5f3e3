/*
 * Hosts an embedded web page inside the SDK's activity and configures its WebView according to a
 * numeric type given at construction. The constructor sets up the settings, a JavaScript bridge
 * named JsAndroid, a client that routes each navigation by scheme and trusted host, and a chrome
 * client that drives the progress bar and the file pickers. File picking spans two calls: the
 * chrome client stores a pending callback and starts a picker with FILE_CHOOSER_REQUEST_CODE, and
 * the host activity must pass the result to handleActivityResult to answer that callback. Attach
 * and visibility events adjust the activity's bars, theme and orientation by type, and detaching
 * clears caches and destroys the WebView.
 */
package com.peldevik.sdk.login.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peldevik.sdk.common.util.Logger2;
import com.peldevik.sdk.common.util.NetworkUtil;
import com.peldevik.sdk.common.util.ResStrings;
import com.peldevik.sdk.common.entity.BaseActivity;
import com.peldevik.sdk.common.entity.ChannelInfo;
import com.peldevik.sdk.common.views.BaseView;
import com.peldevik.sdk.login.ManagementCenterActivity;
import com.peldevik.sdk.login.WebJsInterface;
import com.peldevik.sdk.login.util.ImageDownloader;
import com.peldevik.sdk.utils.ResUtil;

@SuppressLint("NewApi")
public class BBSView extends BaseView {
    LayoutInflater inflater;
    BaseActivity activity;
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Replaced in the constructor by the display's real pixel height, so 1300 only holds until
     * construction finishes.
     */
    private int screenHeight = 1300;
    private String url;
    /**
     * Overwritten by the constructor's type argument; the switches in onAttachedToWindow and
     * onVisibilityChanged branch on it.
     */
    private int bbsType = 5;

    /**
     * Pending single-URI callback from the older openFileChooser overloads, answered and cleared
     * in handleActivityResult.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-URI callback from onShowFileChooser; at most one is kept, and it is set back
     * to null once answered or once the picker fails to start.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Shared by every picker launch, so handleActivityResult can't tell which chooser path started
     * the request; it picks a path by which callback is non-null.
     */
    public final static int FILE_CHOOSER_REQUEST_CODE = 298801;

    public BBSView(BaseActivity activity, String url, int type) {
        super(activity, ResUtil.getLayoutId(activity.getBaseContext(), "slyx_bbs_view"));
        this.bbsType = type;
        this.activity = activity;
        this.url = url;
        inflater = LayoutInflater.from(getContext());

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;

        webView = (WebView) contentView.findViewById(ResUtil.getId(getContext(), "cmge_bbs_webview"));
        webView.setBackgroundColor(Color.parseColor("#fff2ebdc"));
        // Forum-type and type-15 views use the bar with id cmge_bbs_bbar; every other type uses
        // cmge_bbs_pbar, and the chrome client drives whichever one was picked.
        if (type == ManagementCenterActivity.VIEW_FORUM || type == 15) {
            progressBar = (ProgressBar) contentView.findViewById(ResUtil.getId(getContext(), "cmge_bbs_bbar"));
        } else {
            progressBar = (ProgressBar) contentView.findViewById(ResUtil.getId(getContext(), "cmge_bbs_pbar"));
        }
        webView.requestFocus();

        // Type 10 gets DOM storage, third-party cookies, mixed content and multi-window support
        // with caching off; the other types get zoom and a wide viewport instead.
        if (type == 10) {
            String appCachePath = activity.getFilesDir().getAbsolutePath() + "/TapTapForumWebCache";

            // Sets up the cookie sync singleton before the cookie settings below are applied.
            CookieSyncManager.createInstance(activity);

            webView.getSettings().setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setAppCachePath(appCachePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.isHardwareAccelerated();
                // Takes the three named JavaScript interfaces off the WebView so pages can only
                // reach the JsAndroid bridge that is added below.
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }

        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setAllowContentAccess(true);
        }

        // These settings and the bridge apply to every type, after the type-specific branch.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes WebJsInterface, bound to the host activity, to page scripts under the name
        // JsAndroid.
        webView.addJavascriptInterface(new WebJsInterface(this.activity), "JsAndroid");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The bottom bar is hidden on pages from the listed publisher hosts and shown on
                // any other page, but only when the host is a ManagementCenterActivity.
                if (url.contains("www.publisher-one.example/sdkv2") || url.contains("kf.publisher-one.example") || url.contains("kf2.publisher-one.example") || url.contains("www.publisher-two.example/sdkv2") || url.contains("kf.publisher-two.example") || url.contains("kf2.publisher-two.example")) {
                    if (activity instanceof ManagementCenterActivity) {
                        ((ManagementCenterActivity) activity).showBottomBar(false);
                    }
                } else {
                    if (activity instanceof ManagementCenterActivity) {
                        ((ManagementCenterActivity) activity).showBottomBar(true);
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every TLS certificate error cancels the load, so a page with a bad certificate
                // is not shown.
                handler.cancel();
            }

            // Returning true keeps the WebView from loading the URL itself. Only a tel: link whose
            // dialer intent throws returns false, which leaves that URL to the WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean posted = true;
                // tel: links open the phone app through an ACTION_VIEW intent instead of loading
                // in the page.
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        posted = false;
                    }
                } else if (!url.startsWith("taptap:")) {
                    // taptap: links are consumed without loading; a host outside SDK_TRUSTED_HOSTS opens
                    // in the browser, away from the JsAndroid bridge
                    if (ChannelInfo.getTrustedHosts(getContext()).contains(ImageDownloader.getHost(url))) {
                        // A trusted-host URL is loaded in this same WebView, so the page keeps
                        // access to JsAndroid.
                        view.loadUrl(url);
                    } else {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
                // A taptap: URL passes neither branch and still returns true, so it is dropped
                // without loading.
                return posted;
            }
        });


        webView.setWebChromeClient(new CmgeWebChromeClient());
        // Without a connection only a toast is shown and nothing loads; a null or empty url is
        // also never loaded.
        if (!NetworkUtil.isConnected(getContext())) {
            activity.showToastMsg(ResStrings.getString(getContext(), ResUtil.getStringId(getContext(), "slyx_no_netwrok_connected")));
        } else if (url != null && !"".equals(url)) {
            webView.loadUrl(url);
        }

        // Long-press image saving is added only when the starting URL's host is in the trusted
        // set; later navigations don't change that.
        if (ChannelInfo.getTrustedHosts(getContext()).contains(ImageDownloader.getHost(url))) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The hit test reports what lies under the touch point, and only the image and
                    // linked-image types open the save dialog.
                    WebView.HitTestResult result = webView.getHitTestResult();
                    boolean posted = false;

                    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(ResUtil.getStringId(getContext(), "slyx_user_account_info_btn_txt"));
                        builder.setPositiveButton(ResStrings.getString(getContext(), ResUtil.getStringId(getContext(), "slyx_activate_dialog_ok")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The image URL is read when OK is pressed, from the hit test
                                // result captured at the long press.
                                final String url = result.getExtra();
                                // Downloading and saving run on a new thread so the network fetch
                                // stays off the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = ImageDownloader.downloadBitmap(url);
                                        String suffix = ImageDownloader.getFileName(url);
                                        ImageDownloader.saveBitmap(activity, bitmap, suffix);
                                    }
                                }).start();
                            }
                        });
                        builder.setNegativeButton(ResStrings.getString(getContext(), ResUtil.getStringId(getContext(), "slyx_activate_dialog_cancel")), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });


                        builder.create().show();
                        // Returning true marks the long press as consumed; any other hit type
                        // returns false so default long-press handling can still run.
                        posted = true;
                    }


                    return posted;
                }
            });
        }

    }

    /**
     * Ties page load progress to the progress bar and turns page file-input requests into picker
     * activities.
     */
    class CmgeWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is made visible on every progress update, so it reappears each time a new
            // load starts.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            // At progress 1, the start of a load, the WebView's height is set to fill its parent.
            if (1 == newProgress){
                ViewGroup.LayoutParams linearParams = webView.getLayoutParams();
                linearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                webView.setLayoutParams(linearParams);
            }
            // At 100 the load is complete and the bar is hidden until the next update.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);

            }
            super.onProgressChanged(view, newProgress);
        }


        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.proceed();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            boolean res = true;
            // An earlier request that was never answered gets null first, closing it before the
            // new callback takes its place.
            if (BBSView.this.filePathCallback != null) {
                BBSView.this.filePathCallback.onReceiveValue(null);
                BBSView.this.filePathCallback = null;
            }
            BBSView.this.filePathCallback = filePathCallback;
            // The intent comes from the page's own file input parameters, such as its accepted
            // types.
            Intent intent = fileChooserParams.createIntent();
            try {
                BBSView.this.activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                // If no activity can handle the picker, the callback is dropped and false is
                // returned so the WebView knows no picker is open.
                BBSView.this.filePathCallback = null;
                Toast.makeText(BBSView.this.activity.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                res = false;
            }

            return res;
        }

        /**
         * The older single-URI picker paths store their callback in uploadMessage and always ask
         * for images, whatever acceptType or capture the page asked for.
         */
        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            BBSView.this.uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            BBSView.this.activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
        }

        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            BBSView.this.uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            BBSView.this.activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_REQUEST_CODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            BBSView.this.uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            BBSView.this.activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_REQUEST_CODE);
        }
    }

    /**
     * Needs the multi-URI path: it answers filePathCallback and then clears it, and does nothing
     * for other request codes or when no callback is pending.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void dispatchFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
            Uri[] result = null;

            // A cancel or any non-OK result answers the page with null, meaning no file was
            // picked.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();

                    // Multiple picks arrive as ClipData and fill one array slot per item, e.g. two
                    // selected photos give a two-element array.
                    if (clipData != null) {
                        result = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            result[i] = item.getUri();
                        }

                    }
                    // A single data URI, when present, replaces any ClipData array with a
                    // one-element array.
                    if (dataString != null) {
                        result = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    /**
     * The host activity must forward its activity results here, or a pending picker callback is
     * never answered and the page waits for it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (this.uploadMessage != null || filePathCallback != null) {
                // The single URI is worked out up front, but only the uploadMessage branch uses
                // it; the multi-URI path reads the intent again itself.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

                // When both callbacks are pending, the multi-URI one is answered first and
                // uploadMessage stays pending.
                if (filePathCallback != null) {
                    dispatchFileChooserResult(requestCode, resultCode, intent);
                } else if (this.uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        }
    }

    public int getType() {
        return bbsType;
    }

    @Override
    protected void onAttachedToWindow() {
        activity.showTitleBar(true);
        String title = null;
        // The switch sets the title and activity chrome by type; types that set no title pass null
        // to setTitleDesc.
        switch (bbsType) {
            default:
                activity.showTitileCloseButton(true);
                title = ResStrings.getString(getContext(), ResUtil.getStringId(getContext(), "cmge_m_title_bbs"));
                break;
            case 14:
                activity.showTitileCloseButton(true);
                title = ResStrings.getString(getContext(), ResUtil.getStringId(getContext(), "slyx_mc_s_1"));

                break;
            case 6:
                title = ResStrings.getString(getContext(), ResUtil.getStringId(getContext(), "cmge_dragon_cust"));
                // Type 6 hides the title bar for an http or https url and locks portrait unless
                // the url contains qrcode; url is read here without a null check.
                if (url.contains("http://") || url.contains("https://")) {
                    activity.showTitleBar(false);
                }

                if (!url.contains("qrcode")) {
                    if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case 15:
                // Type 15 shows no title bar, shows the bottom bar and locks landscape.
                activity.showTitleBar(false);
                activity.showBottomBar(true);
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                title = ResStrings.getString(getContext(), ResUtil.getStringId(getContext(), "slyx_dragon_wxstore"));
                break;
            case 10:
            case 11:
            case 12:
            case 16:
                // Types 10, 11, 12 and 16 show as a transparent dialog: both bars hidden, the
                // dialog theme applied, and this view, its content and the WebView all made
                // transparent.
                activity.showTitleBar(false);
                activity.showBottomBar(false);
                setBackgroundColor(ResStrings.getColor(getContext(), android.R.color.transparent));
                activity.setTheme(ResUtil.getStyleId(activity, "slyx_DialogTheme"));
                contentView.setBackgroundColor(ResStrings.getColor(getContext(), android.R.color.transparent));
                webView.setBackgroundColor(ResStrings.getColor(getContext(), android.R.color.transparent));
                // postInvalidate asks for a redraw so the new transparent backgrounds take effect.
                postInvalidate();
                break;
        }
        activity.setTitleDesc(View.VISIBLE, title);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger2.log("BBSView onDetachedFromWindow() called");
        // On detach the activity is put back to full screen with its title bar, close button and
        // title text hidden.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.showTitileCloseButton(false);
        activity.showTitleBar(false);
        activity.setTitleDesc(View.GONE, "");
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        // The cache is cleared and the two WebView database files are deleted before destroy;
        // after destroy this WebView can't be used again.
        webView.clearCache(true);
        getContext().deleteDatabase("webview.db");
        getContext().deleteDatabase("webviewCache.db");
        webView.destroy();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Reacts only when the view with id cmge_webview_content becomes visible; other views and
        // other visibility states go straight to the superclass.
        if (visibility == View.VISIBLE && changedView.getId() == ResUtil.getId(getContext(), "cmge_webview_content")) {
            switch (bbsType) {
                case 11:
                case 12:
                    // Types 11 and 12 reapply the transparent dialog look and hide the bottom bar
                    // each time the content shows again.
                    activity.setTheme(ResUtil.getStyleId(activity, "slyx_DialogTheme"));
                    contentView.setBackgroundColor(ResStrings.getColor(changedView.getContext(), android.R.color.transparent));
                    webView.setBackgroundColor(ResStrings.getColor(changedView.getContext(), android.R.color.transparent));
                    activity.showBottomBar(false);
                    break;
                case 15:
                    activity.showBottomBar(true);
                    break;
                case 10:
                    activity.setTheme(ResUtil.getStyleId(activity, "slyx_DialogTheme"));
                    contentView.setBackgroundColor(ResStrings.getColor(changedView.getContext(), android.R.color.transparent));
                    webView.setBackgroundColor(ResStrings.getColor(changedView.getContext(), android.R.color.transparent));
                    // For type 10 the bottom bar choice follows the URL now in the WebView: on the
                    // listed publisher pages it is left unchanged, and elsewhere it is shown.
                    String url = webView.getUrl();
                    if (url != null && (url.contains("www.publisher-one.example/sdkv2") || url.contains("kf.publisher-one.example") || url.contains("kf2.publisher-one.example") || url.contains("www.publisher-two.example/sdkv2") || url.contains("kf.publisher-two.example") || url.contains("kf2.publisher-two.example"))) {
                        // Ignore
                    } else {
                        if (activity instanceof ManagementCenterActivity) {
                            ((ManagementCenterActivity) activity).showBottomBar(true);
                        }
                    }

                    break;
                default:
                    break;
            }
        }

        super.onVisibilityChanged(changedView, visibility);
    }
}
