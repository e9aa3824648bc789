/*
 * Shows a dialog with three buttons for getting a picture: pick from the album, take a photo, or
 * cancel. The album button starts FragmentContainerActivity hosting PhotoSelectFragment, passing
 * the selection mode, the limit and, in multiple-choice mode, the current paths. The camera button
 * starts the system capture activity with an output file under DCIM. Both are started for a result
 * from the fragment or activity given to the constructor, with a fragment taking precedence. After
 * a camera result, getPhotoPath asks the media scanner to index the file and returns its path.
 */
package com.daldelor.mobilecrm.util.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseActivity;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.ui.base.BaseFragment;
import com.daldelor.raf.util.diskimageloader.DiskImageLoaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class GetPhotoDialog extends DialogFragment implements OnClickListener
{
    public final static String PHOTO_PATH = "photopath";
    public final static String IMAGE_PATH = Environment.DIRECTORY_DCIM;
    /**
     * These are resolved once, when the class loads; photos are written straight into the external
     * storage's DCIM directory.
     */
    public final static File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public final static File FILE_PHOTO_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    private Button mImg;
    private Button mPhone;
    private Button mCancel;
    private View mRootView;
    private BaseFragment mFragment;
    private Activity mActivity;
    private ArrayList<String> selectedPhotos;
    private boolean mIsSingleChoose;
    /**
     * Every constructor except the maxLimiter one stores -1, which is also the default when state
     * is restored.
     */
    private int mSelectImageSumLimiter;
    /**
     * Holds only a bare file name while the camera intent is built, and the absolute path once the
     * camera has started.
     */
    private String localTempImageFileName;
    
    /** 选择照片的路径 */
    public final static String SELECTED_PHOTO_PATH_SHAREDPRE_NAME = "selectedPhotoPath";
    /** 每一个路径之间的间隔 */
    public final static String SELECTED_PHOTO_PATH_SHAREDPRE_SPLIT = ",";
    /** 是否是单选 */
    public final static String SELECTED_PHOTO_PATH_SHAREDPRE_IS_SINGLE_CHOOSE = "isSingleChoose";
    /** 选择照片的路径的字段名 */
    public final static String SELECTED_PHOTO_PATH_SHAREDPRE_FIELD_NAME = "paths";
    /** 选择照片时，控制选择照片总数 */
    public final static String SELECTED_PHOTO_SUM_LIMITER = "maxLimiter";

    /**
     * Request codes, one per source, so the album and camera results can be told apart.
     */
    public final static int FLAG_TAKE_PHOTO = 6;// 拍照
    public final static int FLAG_SELECT_PHOTO = 8;// 选择照片

    /**
     * Sets neither a fragment nor an activity, so the album and camera buttons start nothing and
     * just dismiss the dialog.
     */
    public GetPhotoDialog()
    {
        this.mSelectImageSumLimiter = -1;
    }

    public GetPhotoDialog(BaseFragment mFragment, ArrayList<String> selectedPhotos, boolean isSingleChoose)
    {
        this.mFragment = mFragment;
        this.selectedPhotos = selectedPhotos;
        this.mIsSingleChoose = isSingleChoose;
        this.mSelectImageSumLimiter = -1;
    }

    /**
     * Forces multiple choice and passes maxLimiter on as the album's selection limit.
     */
    public GetPhotoDialog(BaseFragment mFragment, ArrayList<String> selectedPhotos, int maxLimiter)
    {
        this.mFragment = mFragment;
        this.selectedPhotos = selectedPhotos;
        this.mIsSingleChoose = false;
        this.mSelectImageSumLimiter = maxLimiter;
    }

    public GetPhotoDialog(CrmBaseActivity mActivity, ArrayList<String> selectedPhotos, boolean isSingleChoose)
    {
        this.mActivity = mActivity;
        this.selectedPhotos = selectedPhotos;
        this.mIsSingleChoose = isSingleChoose;
        this.mSelectImageSumLimiter = -1;
    }

    /**
     * 释放资源
     */
    public void release()
    {
        DiskImageLoaderUtil.Release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the fields written by onSaveInstanceState. The host fragment or activity is not
        // part of that state.
        if (savedInstanceState != null)
        {
            localTempImageFileName = savedInstanceState.getString(PHOTO_PATH);
            mIsSingleChoose = savedInstanceState.getBoolean(SELECTED_PHOTO_PATH_SHAREDPRE_IS_SINGLE_CHOOSE);
            mSelectImageSumLimiter = savedInstanceState.getInt(SELECTED_PHOTO_SUM_LIMITER, -1);
            selectedPhotos = savedInstanceState.getStringArrayList(SELECTED_PHOTO_PATH_SHAREDPRE_FIELD_NAME);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_PATH, localTempImageFileName);
        outState.putBoolean(SELECTED_PHOTO_PATH_SHAREDPRE_IS_SINGLE_CHOOSE, mIsSingleChoose);
        outState.putInt(SELECTED_PHOTO_SUM_LIMITER, mSelectImageSumLimiter);
        outState.putStringArrayList(SELECTED_PHOTO_PATH_SHAREDPRE_FIELD_NAME, selectedPhotos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.home_modify_headpicture_dialog, container, false);

        mImg = (Button) mRootView.findViewById(R.id.choose_img);
        mPhone = (Button) mRootView.findViewById(R.id.choose_phone);
        mCancel = (Button) mRootView.findViewById(R.id.choose_cancel);

        mImg.setOnClickListener(this);
        mPhone.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.white);
        getDialog().setTitle(R.string.home_add_customerpicture_choose_title);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.choose_img:
                doGoToImg();
                break;
            case R.id.choose_phone:
                doGoToPhoto();
                break;
            case R.id.choose_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void doGoToImg()
    {
        // 这是本地相册
        Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
        intent.putExtra("FRAGMENT_NAME", PhotoSelectFragment.class.getName());
        // Single-choice mode sends no earlier selection. The removal changes the caller's own
        // list, because the constructor keeps the reference rather than a copy.
        if (!mIsSingleChoose && selectedPhotos != null)
        {
            selectedPhotos.remove("colorButton");
            intent.putStringArrayListExtra(GetPhotoDialog.SELECTED_PHOTO_PATH_SHAREDPRE_FIELD_NAME, selectedPhotos);
        }
        intent.putExtra(GetPhotoDialog.SELECTED_PHOTO_PATH_SHAREDPRE_IS_SINGLE_CHOOSE, mIsSingleChoose);
        intent.putExtra(SELECTED_PHOTO_SUM_LIMITER, mSelectImageSumLimiter);
        if (mFragment != null)
        {
            mFragment.startActivityForResult(intent, FLAG_SELECT_PHOTO);
        } else if (mActivity != null)
        {
            mActivity.startActivityForResult(intent, FLAG_SELECT_PHOTO);
        }
        dismiss();
    }

    public void doGoToPhoto()
    {
        // 这是手机拍照
        // 判断存储卡是否可以用，可用进行存储
        String status = Environment.getExternalStorageState();
        // Cleared first, so when storage isn't mounted the field is left empty rather than holding
        // the previous attempt's path.
        localTempImageFileName = "";
        boolean isExists = status.equals(Environment.MEDIA_MOUNTED);
        try
        {
            if (isExists)
            {
                // 在Manifest.xml中加上
                // android.permission.WRITE_EXTERNAL_STORAGE权限
                localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = new File(FILE_PHOTO_LOCAL, localTempImageFileName);
                Uri u = Uri.fromFile(photoFile);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                if (mFragment != null)
                {
                    mFragment.startActivityForResult(intent, FLAG_TAKE_PHOTO);
                } else if (mActivity != null)
                {
                    mActivity.startActivityForResult(intent, FLAG_TAKE_PHOTO);
                }
                dismiss();
                // If no camera app exists, the exception skips this line and the dismiss above.
                // The dialog stays open and the field keeps only the bare file name.
                localTempImageFileName = photoFile.getAbsolutePath();
            }
        } catch (ActivityNotFoundException e)
        {
            // 没有可用的拍照应用时不做处理
        }
    }

    /**
     * Broadcasts a media-scanner request for the stored path, then returns that path unchanged.
     * With neither host set, no broadcast is sent but the path is still returned.
     */
    public String getPhotoPath()
    {
        File imageFile = new File(localTempImageFileName);
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        if (mFragment != null)
        {
            mFragment.getActivity().getApplication().sendBroadcast(mediaScanIntent);
        } else if (mActivity != null)
        {
            mActivity.sendBroadcast(mediaScanIntent);
        }
        return localTempImageFileName;
    }
}
