/*
 * Shows one image from the URL in its arguments in a scalable network image view, with a progress
 * bar that is hidden once the load succeeds. newInstance stores the URL, onCreateView reads it
 * back before inflating the layout, and onViewCreated starts the load and makes a tap on the image
 * close the hosting activity.
 */
package com.daldelor.mobilecrm.util.showphoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.base.BaseFragment;
import com.daldelor.raf.ui.view.imageview.RafScaleNetworkImageView;

import roboguice.inject.InjectView;

public class ShowPhotoFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the URL and onCreateView reads it back.
     */
    public static final String IMAGE_URL = "imageUrl";

    @InjectView(R.id.scaleNetworkImageView)
    private RafScaleNetworkImageView scaleNetworkImageView;

    @InjectView(R.id.progress)
    private ProgressBar progressBar;

    private String mImageUrl = null;

    /**
     * 设置图片URL
     */
    public static ShowPhotoFragment newInstance(String url) {
        ShowPhotoFragment f = new ShowPhotoFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, url);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bundle is set only by newInstance, so a fragment created any other way has no
        // arguments to read here.
        mImageUrl = getArguments().getString(IMAGE_URL);
        return inflater.inflate(R.layout.fragment_show_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the success callback hides the progress bar.
        scaleNetworkImageView.setImageUrl(mImageUrl, new RafScaleNetworkImageView.ImageLoaderOverCallBack() {
            @Override
            public void onLoaderSuccess() {
                progressBar.setVisibility(View.GONE);
            }
        });
        scaleNetworkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap closes the whole viewer activity, not just this page.
                getActivity().finish();
            }
        });
    }
}
