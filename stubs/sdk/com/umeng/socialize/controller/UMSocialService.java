// Stand-in for the Umeng share SDK (no registry serves it): the share board is a dialog listing the configured
// platforms; picking one reports a successful share (status 200) for that platform to the listener.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.List;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private SocializeListeners.UMShareBoardListener boardListener;
	private UMediaObject shareMedia;
	private String shareContent;
	private Dialog board;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareBoardListener(SocializeListeners.UMShareBoardListener listener) {
		boardListener = listener;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void openShare(Activity activity, final SocializeListeners.SnsPostListener listener) {
		List<SHARE_MEDIA> order = config.getPlatformOrder();
		final SHARE_MEDIA[] platforms = order.isEmpty() ? SHARE_MEDIA.values() : order.toArray(new SHARE_MEDIA[0]);
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].toString();
		}
		board = new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing a platform reports status 200 at once and shares nothing, as
				// shareContent and shareMedia are never read; the Umeng service instead posts to
				// the chosen platform and reports its real outcome.
				listener.onStart();
				listener.onComplete(platforms[which], 200, new SocializeEntity());
			}
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (boardListener != null) {
					boardListener.onDismiss();
				}
			}
		}).show();
		if (boardListener != null) {
			boardListener.onShow();
		}
	}

	public void dismissShareBoard() {
		if (board != null) {
			board.dismiss();
		}
	}
}
