/*
 * Shows a web page in a separate bottom-anchored dialog with back, forward and close controls, and
 * closes it when the page reports success. The constructor runs init(), which inflates the layout
 * into the inner dialog, enables JavaScript, installs a WebViewClient, starts loading baseUrl and
 * sizes the window to 95% of the display. Each finished page and each loaded resource triggers
 * evaluateScript(), which reads the first pre element. If that text contains "success", the
 * registered success listener gets baseUrl and the inner dialog is hidden. Callers show and hide
 * it through showDialog() and hideDialog(), which act on the inner dialog rather than on this
 * Dialog's own window.
 */
package com.quavorio.musiclife.ui.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.ui.LoginFragment.BottomDialogSuccessListener;
import com.quavorio.remotecontrolcore.ui.adapter.OptionAdapter;

import java.util.List;

public class BottomSheetLayout extends Dialog implements View.OnClickListener {

    private static final String logTag = BottomSheetLayout.class.getSimpleName();

    /**
     * The dialog that actually receives the inflated layout and is shown and hidden; this object's
     * own window is given no content by init().
     */
    private Dialog dialog;
    private TextView titleTv;
    private OptionAdapter adapter;
    private OnHarmanBottomAlertDialogEventListener eventListener;
    private WebView webView;
    private BottomDialogSuccessListener listener;
    /**
     * Loaded by init() and handed back to the success listener, so it identifies which page
     * succeeded.
     */
    private String baseUrl;

    public BottomSheetLayout(Context context, String baseUrl) {
        super(context);
        // Assigned before init() because init() starts loading this URL right away.
        this.baseUrl = baseUrl;
        init();
    }

    public BottomSheetLayout(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init();
    }

    protected BottomSheetLayout(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    @SuppressLint("JavascriptInterface")
    private void init() {
        dialog = new Dialog(getContext(), R.style.HarmanBottomDialogStyle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lyt_bottomsheet, null);
        // Kept final so the anonymous WebViewClient can update the buttons' alpha.
        final ImageView forwardBtn = (ImageView) view.findViewById(R.id.forwardButton);
        final ImageView backBtn = (ImageView) view.findViewById(R.id.backButton);
        view.findViewById(R.id.txt_close).setOnClickListener(this);
        view.findViewById(R.id.forwardButton).setOnClickListener(this);
        view.findViewById(R.id.backButton).setOnClickListener(this);
        final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.web_progress_bar);
        // Stays visible until the first onPageFinished callback hides it.
        progressbar.setVisibility(View.VISIBLE);
        webView = (WebView) view.findViewById(R.id.webview);
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            if (settings != null) {
                // JavaScript must be on for evaluateJavascript in evaluateScript() to return page
                // content.
                settings.setJavaScriptEnabled(true);
            }
        }
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressbar.setVisibility(View.GONE);
                    evaluateScript(view);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    // Dims a button to half opacity when there is no history in its direction,
                    // refreshed on every resource load, e.g. 1f after a link is followed, 0.5f on
                    // the first page.
                    if (view.canGoBack()) {
                        backBtn.setAlpha(1f);
                    } else
                        backBtn.setAlpha(0.5f);
                    if (view.canGoForward()) {
                        forwardBtn.setAlpha(1f);
                    } else
                        forwardBtn.setAlpha(0.5f);
                    // Checking on each resource as well as on page finish lets a success result be
                    // caught before the whole page completes.
                    evaluateScript(view);
                }

                @Override
                @TargetApi(23)
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Forwards the newer API 23 callback's code, description and URL to the
                    // four-argument overload so both API levels go through one handler.
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }
            });
        }
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            if (settings != null) {
                settings.setJavaScriptEnabled(true);
            }
        }
        if (webView != null) {
            webView.loadUrl(baseUrl);
        }
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        // Width is 95% of the display width, truncated, e.g. 1080 px gives 1026.
        lp.width = (int) (display.getWidth() * 0.95);
        Display heightDisplay = dialogWindow.getWindowManager().getDefaultDisplay();
        // Height is 95% of the display height, e.g. 1920 px gives 1824.
        lp.height = (int) (heightDisplay.getHeight() * 0.95);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Reads the first &lt;pre&gt; block of the page and, once it reports success,
     * notifies the listener and hides the dialog.
     */
    public final void evaluateScript(WebView view) {
        if (view != null) {
            // The callback receives the result as a JSON-encoded string, and the check is a
            // substring match, so any markup containing "success", such as {"status":"success"},
            // counts.
            view.evaluateJavascript("document.getElementsByTagName('pre')[0].innerHTML", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value.contains("success")) {
                        if (listener != null) {
                            listener.onSuccess(baseUrl);
                        }
                        // Runs whether or not a listener is registered, so a listener set after
                        // success is never called for it.
                        hideDialog();
                    }
                }
            });
        }
    }

    /**
     * 隐藏弹窗
     */
    public final void hideDialog() {
        // Uses hide() rather than dismiss(), so the inner dialog and its WebView are kept and
        // showDialog() can display them again.
        if (dialog == null) return;
        dialog.hide();
    }

    /**
     * 隐藏Title
     */
    public final void hideTitle() {
        if (titleTv == null) return;
        titleTv.setVisibility(View.GONE);
    }

    /**
     * 显示弹窗
     */
    public final void showDialog() {
        if (dialog == null) return;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by view id to the three controls registered in init().
        if (id == R.id.txt_close) {
            hideDialog();
        } else if (id == R.id.forwardButton) {
            if (webView != null) {
                webView.goForward();
            }
        } else if (id == R.id.backButton) {
            if (webView != null) {
                webView.goBack();
            }
        }
    }

    public final WebView getWebView() {
        return webView;
    }

    public final void setWebView(WebView webView) {
        this.webView = webView;
    }

    public final void setActionListData(List<String> mActionList) {
        if (adapter == null) return;
        // The divider is turned on only for two or more entries, e.g. two actions show it and one
        // does not; it is never turned off again.
        if (mActionList.size() > 1) {
            enableListDivider();
        }

        adapter.setData(mActionList);
    }

    public final void enableListDivider() {
        adapter.setShowDivider(true);
    }

    public final void setTitleString(String titleStr) {
        if (titleTv == null) return;
        titleTv.setText(titleStr);
        // Setting a title also makes it visible, undoing an earlier hideTitle().
        titleTv.setVisibility(View.VISIBLE);
    }

    public final void setOnHarmanBottomAlertDialogEventListener(OnHarmanBottomAlertDialogEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Callback type for this sheet's actions; setOnHarmanBottomAlertDialogEventListener stores one
     * instance.
     */
    public interface OnHarmanBottomAlertDialogEventListener {
        void onAction();

        void onActionSelected(int position);
    }

    /**
     * This listener receives baseUrl from evaluateScript() when the page reports success.
     */
    public final void setListener(BottomDialogSuccessListener listener) {
        this.listener = listener;
    }
}
