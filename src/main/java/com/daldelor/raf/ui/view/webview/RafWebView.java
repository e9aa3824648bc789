/*
 * Builds a vertical layout with a horizontal progress bar above an AdvancedWebView, styled from
 * the WebViewProcessBar XML attributes. Two inner clients link them. The chrome client drives the
 * bar from page-load progress. The view client sends tel: and mailto: links to other apps instead
 * of loading them. Callers reach the web view through getWebView.
 */
package com.daldelor.raf.ui.view.webview;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.daldelor.raf.R;

public class RafWebView extends LinearLayout {

    private ProgressBar progressbar;
    private AdvancedWebView mWebView;

    public RafWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Every attribute value must be read before recycle below, because the TypedArray cannot
        // be used after it is recycled.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WebViewProcessBar);

        // Defaults to 0 pixels when the attribute is absent, which gives a zero-height bar.
        int height = attributes.getDimensionPixelSize(R.styleable.WebViewProcessBar_wv_processbar_heigth, 0);

        Drawable progressDrawable = attributes.getDrawable(
                R.styleable.WebViewProcessBar_wv_processbar_progressDrawable);
        Drawable indeterminateDrawable = attributes.getDrawable(
                R.styleable.WebViewProcessBar_wv_processbar_indeterminateDrawable);

        attributes.recycle();

        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
        progressbar.setMinimumHeight(height);

        // Keeps the horizontal style's own progress drawable unless one was supplied.
        if (progressDrawable != null) {
            progressbar.setProgressDrawable(progressDrawable);
        }

        progressbar.setIndeterminateDrawable(indeterminateDrawable);
        this.setOrientation(LinearLayout.VERTICAL);
        this.addView(progressbar);

        mWebView = new AdvancedWebView(context);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient());
        // Zero height with weight 1 makes the web view fill whatever height remains below the bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
        lp.weight = 1;
        mWebView.setLayoutParams(lp);
        this.addView(mWebView);
    }

    public AdvancedWebView getWebView() {
        return mWebView;
    }

    /**
     * Non-static so it can reach the enclosing progressbar. Hiding at 100 and showing again on any
     * lower value lets the bar reappear for the next page load.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);

                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    public class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the link itself. Only tel: and mailto:
            // URLs return true; anything else gets the default answer.
            boolean ret = true;
            if (url.startsWith("tel:")) {
                // ACTION_DIAL opens the dialer with the number filled in, without placing the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                getContext().startActivity(intent);
            } else if (url.startsWith("mailto:")) {
                String subject = "Subject";
                String message = "";
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("application/octet-stream");
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"email address"});
                Email.putExtra(Intent.EXTRA_SUBJECT, subject);
                Email.putExtra(Intent.EXTRA_TEXT, message);
                getContext().startActivity(Email);
            } else {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }
    }
}
