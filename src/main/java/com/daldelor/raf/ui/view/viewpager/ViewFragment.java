/*
 * A Fragment that builds one pager page as a centred LinearLayout holding content chosen by type.
 * That content is a drawable resource, an image loaded from a URL string through Volley's
 * NetworkImageView, or an inflated layout resource. newInstance stores the arguments in fields,
 * and onCreateView reads them when the page view is created.
 */
package com.daldelor.raf.ui.view.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.daldelor.raf.R;
import com.daldelor.raf.util.NetworkImageViewUtil;

public final class ViewFragment extends Fragment
{
    private String type;
    /** 图片地址,布局文件的 ID */
    private Object content;
    private Context context;
    private int viewDefault;

    public static ViewFragment newInstance(Context context, String type, int viewDefault, Object content) {
	ViewFragment f = new ViewFragment();
	f.context = context;
	f.type = type;
	f.content = content;
	f.viewDefault = viewDefault;
	// A viewDefault of 0 means none was given, and it is replaced by the library placeholder
	// drawable.
	if (0 == f.viewDefault) {
	    f.viewDefault = R.drawable.view_image_default;
	}
	return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
	View view = null;
	LinearLayout layout = new LinearLayout(getActivity());
	layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	layout.setGravity(Gravity.CENTER);
	boolean toAddView = false;
	// A null content, a content of the wrong class for its type, or an unmatched type string such
	// as TYPE_FILE leaves the layout empty.
	if (null != content) {
	    switch (type) {
	    case ViewFragmentAdapter.TYPE_DRAWABLE:
		if (content instanceof Integer) {

		    view = new ImageView(getActivity());
		    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		    ((ImageView) view).setImageDrawable(getResources().getDrawable((Integer) content));
		    toAddView = true;
		}
		break;
	    case ViewFragmentAdapter.TYPE_NETWORK_IMAGE:
		if (content instanceof String) {

		    view = new NetworkImageView(getActivity());
		    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		    ((NetworkImageView) view).setDefaultImageResId(R.drawable.view_image_default);
		    ((NetworkImageView) view).setImageUrl((String) content, NetworkImageViewUtil.getImageLoader(context));
		    toAddView = true;
		}
		break;
	    case ViewFragmentAdapter.TYPE_LAYOUT:
		if (content instanceof Integer) {
		    // inflate with a root attaches the inflated views to layout and returns layout itself,
		    // so toAddView stays false to avoid adding layout into itself.
		    view = inflater.inflate((Integer) content, layout);
		}
		break;
	    default:
		break;
	    }
	}
	if (null != view && toAddView) {
	    layout.addView(view);
	}
	return layout;

    }
}
