/*
 * A Handler that advances a ViewPager by one page per AUTO_PLAY message and reposts the message to
 * itself, forming a timed loop until its messages are removed.
 */
package com.daldelor.raf.ui.view.viewpager;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

/**
 * ViewPager 自动播放处理器
 */
public class AutoPlayHandler extends Handler {
	public final static int AUTO_PLAY = 1000;

	private ViewPager viewpager;
	private int count;
	private int changeDelayd;

	public AutoPlayHandler(ViewPager viewpager, int count, int changeDelayd) {
		super();
		this.viewpager = viewpager;
		this.count = count;
		this.changeDelayd = changeDelayd;
	}

	@Override
	public void handleMessage(Message msg) {
		// With fewer than two pages the message is dropped and the loop ends. Otherwise the index
		// wraps: count 3 at page 2 goes to (2+1)%3 = 0.
		if (count >= 2 && null != viewpager
				&& msg.what == AUTO_PLAY) {
			viewpager.setCurrentItem((viewpager.getCurrentItem() + 1)
					% (count));
			sendMessageDelayed(obtainMessage(AUTO_PLAY), changeDelayd);
		}
	}

}
