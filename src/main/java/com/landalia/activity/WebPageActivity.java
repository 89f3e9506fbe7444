/*
 * Shows a web page in a WebView under a title bar, both taken from the "url" and "title" intent
 * extras. With a non-empty url it enables JavaScript, turns off file access and loads the url,
 * keeping link navigation inside the WebView while a progress bar tracks loading. With an empty
 * url nothing is loaded. The back button and back key step back through the WebView history and
 * finish only when there is none.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zhianjing.R;

public class WebPageActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;//返回按钮
    private TextView titleView;//标题
    private ProgressBar progressBar;
    private String url;//需要加载web的url
    private String title;//标题
    private WebView webView;//需要加载的webview

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.tx_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backButton.setOnClickListener(this);
        // With no title extra, the layout's own title text stays.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        loadWebPage();
    }

    /**
     * 加载网页
     */
    private void loadWebPage() {
        if (!TextUtils.isEmpty(url)) {
            //下面三行代码表示对WebView的设置，在此设置为可以使用JS语句
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().supportZoom();
            webView.getSettings().setAllowFileAccess(false);
            webView.loadUrl(url);//调用loadUrl方法为WebView加入链接
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false lets this WebView load each followed link itself instead of
                    // handing it to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    progressBar.setProgress(newProgress);
                    // The bar is shown on each progress update and hidden once progress reaches
                    // 100.
                    progressBar.setVisibility(View.VISIBLE);
                    if (newProgress == 100)
                        progressBar.setVisibility(View.GONE);
                }
            });
        }
    }


    @Override
    public int getPageId() {
        return 101;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Walks back through the WebView history first; only when there is no earlier page
                // does the button close the screen.
                if (webView.canGoBack()) {
                    webView.goBack();// 返回前一个页面
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed while the WebView has history. Otherwise it goes to the
                // superclass.
                if (webView.canGoBack()) {
                    webView.goBack(); // goBack()表示返回webView的上一页面
                    return true;
                }
                returnValue = super.onKeyDown(keyCode, event);
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }
}
