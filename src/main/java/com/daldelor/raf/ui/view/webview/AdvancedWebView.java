/*
 * A WebView that installs its own WebViewClient, WebChromeClient and DownloadListener in init.
 * Clients passed to the overridden setters are kept as delegates and called from those. Page
 * start, finish and error go first to the Listener, then to the delegate. For URL loading the
 * delegate is asked first, and addresses with non-web schemes then go to the Listener. File
 * choosing runs through the Fragment given to setListener. onShowFileChooser starts a picker and
 * stores the callback, and the host must forward its onActivityResult here to finish it.
 */
package com.daldelor.raf.ui.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView：把页面开始/结束/出错、下载请求、非网页链接通知给Listener，支持网页选择文件上传。
 * setWebViewClient/setWebChromeClient设置的客户端仍会收到回调。
 */
public class AdvancedWebView extends WebView {

	public interface Listener {
		void onPageStarted(String url, Bitmap favicon);

		void onPageFinished(String url);

		void onPageError(int errorCode, String description, String failingUrl);

		void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength);

		void onExternalPageRequest(String url);
	}

	/**
	 * Used both to start the picker and to recognize its result in onActivityResult.
	 */
	private static final int REQUEST_CODE_FILE_PICKER = 51426;

	private Fragment mFragment;
	private Listener mListener;
	private WebViewClient mCustomWebViewClient;
	private WebChromeClient mCustomWebChromeClient;
	/**
	 * The page's pending file-choice callback; set by onShowFileChooser and cleared once a result
	 * is delivered.
	 */
	private ValueCallback<Uri[]> mFileUploadCallback;

	public AdvancedWebView(Context context) {
		super(context);
		init();
	}

	public void setListener(Fragment fragment, Listener listener) {
		mFragment = fragment;
		mListener = listener;
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		// Only stores the client; the built-in one stays installed and forwards just
		// onPageStarted, onPageFinished, onReceivedError and shouldOverrideUrlLoading to it.
		mCustomWebViewClient = client;
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// Only stores the client; it receives progress and title updates, while file choosing
		// stays with this class.
		mCustomWebChromeClient = client;
	}

	/**
	 * 页面销毁时调用，释放WebView
	 */
	public void onDestroy() {
		// Detached from its parent before destroy so no layout still holds the destroyed view.
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
		removeAllViews();
		destroy();
	}

	/**
	 * 由宿主Fragment的onActivityResult转入，交付网页选择的文件
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Other request codes, or no pending callback, are ignored, so a host can forward every
		// result here.
		if (requestCode != REQUEST_CODE_FILE_PICKER || mFileUploadCallback == null) {
			return;
		}
		Uri[] result = null;
		// Only the single Uri from getData is passed; cancelling or a result without data delivers
		// null.
		if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
			result = new Uri[] { intent.getData() };
		}
		mFileUploadCallback.onReceiveValue(result);
		// Cleared so a later result with the same code is not delivered to an answered callback.
		mFileUploadCallback = null;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);

		// Must go through super, because this class's setWebViewClient only stores a delegate.
		super.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (mListener != null) {
					mListener.onPageStarted(url, favicon);
				}
				if (mCustomWebViewClient != null) {
					mCustomWebViewClient.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mListener != null) {
					mListener.onPageFinished(url);
				}
				if (mCustomWebViewClient != null) {
					mCustomWebViewClient.onPageFinished(view, url);
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (mListener != null) {
					mListener.onPageError(errorCode, description, failingUrl);
				}
				if (mCustomWebViewClient != null) {
					mCustomWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A delegate that returns true has handled the URL, so the checks below are
				// skipped.
				if (mCustomWebViewClient != null && mCustomWebViewClient.shouldOverrideUrlLoading(view, url)) {
					return true;
				}
				// Addresses a WebView cannot show (market:, intent:, ...) go to the listener.
				if (!isWebUrl(url)) {
					if (mListener != null) {
						mListener.onExternalPageRequest(url);
					}
					// Non-web addresses are never loaded here; with no Listener set, they are
					// simply dropped.
					return true;
				}
				return false;
			}
		});

		super.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mCustomWebChromeClient != null) {
					mCustomWebChromeClient.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (mCustomWebChromeClient != null) {
					mCustomWebChromeClient.onReceivedTitle(view, title);
				}
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// Without a Fragment no picker can be started, so false is returned and nothing is
				// stored.
				if (mFragment == null) {
					return false;
				}
				if (mFileUploadCallback != null) {
					// An earlier request still waiting is answered with null before it is
					// replaced.
					mFileUploadCallback.onReceiveValue(null);
				}
				mFileUploadCallback = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// Any MIME type is offered; the page's accept types in fileChooserParams are not
				// read.
				intent.setType("*/*");
				mFragment.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE_PICKER);
				return true;
			}
		});

		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				if (mListener != null) {
					mListener.onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength);
				}
			}
		});
	}

	private static boolean isWebUrl(String url) {
		String lower = url.toLowerCase();
		return lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
				|| lower.startsWith("about:") || lower.startsWith("javascript:") || lower.startsWith("data:");
	}

}
