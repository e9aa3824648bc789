/*
 * Lets the user build a list of contract photo paths in a grid and hand that list back to the
 * activity that opened this screen. The starting paths come from the launching intent under
 * INTENT_SELECT_PHOTO_PARAM_NAME. Two lists are kept in step: mSelectPhotoPath holds the real
 * paths, and mShowPhotoList holds those paths plus the COLOR_BUTTON_KEY marker at the end, which
 * the grid draws as the add tile. Tapping the add tile opens GetPhotoDialog, and onActivityResult
 * merges the camera or album result into the selection before rebuilding the grid. saveData
 * returns the selection as the activity result and finishes.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.util.photo.GetPhotoDialog;
import com.daldelor.raf.ui.view.button.ColorBlockScaleButton;
import com.daldelor.raf.util.diskimageloader.DiskImageLoaderUtil;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 添加合同照片fragment
 */
public class SalesContractPhotoAddFragment extends CrmBaseTitleBarSaveDataFragment {
    /**
     * Extra key used both ways: it reads the starting paths from the launching intent and carries
     * the chosen paths back in the result intent.
     */
    public static final String INTENT_SELECT_PHOTO_PARAM_NAME = "photo";
    /**
     * Marker entry in mShowPhotoList; getView draws any entry equal to it as the add button
     * instead of a photo.
     */
    public static final String COLOR_BUTTON_KEY = "colorButton";
    
    @InjectView(R.id.gridView)
    private GridView mPhotoGrid;

    /**
     * Paths the user has chosen; saveData returns this list, not mShowPhotoList.
     */
    private ArrayList<String> mSelectPhotoPath;
    /**
     * Grid contents: the selected paths in order, then COLOR_BUTTON_KEY, so a selection [a, b]
     * shows as [a, b, colorButton].
     */
    private ArrayList<String> mShowPhotoList;
    private GridAdapter mAdapter;
    /**
     * Kept in a field after the add tile opens it, so onActivityResult can read the camera photo
     * path from the same dialog.
     */
    private GetPhotoDialog mModifyHeadPictureDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sales_contract_select_photo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both lists are built before the adapter is attached, because getCount reads
        // mShowPhotoList on the first layout.
        mShowPhotoList=new ArrayList<String>();
        mSelectPhotoPath=new ArrayList<String>();
        ArrayList<String> selectPhotos=getActivity().getIntent().getStringArrayListExtra(INTENT_SELECT_PHOTO_PARAM_NAME);
        // A missing or empty extra leaves only the marker, so the grid shows a single add tile.
        if(selectPhotos!=null && !selectPhotos.isEmpty()){
            mShowPhotoList.addAll(selectPhotos);
            mSelectPhotoPath.addAll(selectPhotos);
        }
        // Appended after the photos so the add tile is always the last cell.
        mShowPhotoList.add(COLOR_BUTTON_KEY);
        mAdapter=new GridAdapter();
        mPhotoGrid.setAdapter(mAdapter);
    }

    @Override
    public void refreshData() {
        // do nothing
    }

    @Override
    protected void initData() {
        // do nothing
    }

    @Override
    protected void refreshView() {
        // do nothing
    }

    @Override
    protected void saveData() {
        // The result carries the selection under the same key it was read from, so a caller can
        // pass the list in again next time.
        Intent intent=new Intent();
        intent.putExtra(INTENT_SELECT_PHOTO_PARAM_NAME, mSelectPhotoPath);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    protected void getDataFromView() {
        // do nothing
    }

    @Override
    protected boolean validate() {
        return true;
    }

    @Override
    protected void setTitleBarTitles() {
        setOnlyOneTitle("合同图片");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        setLeftBtnBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; a cancelled or failed pick leaves both lists and the grid
        // unchanged.
        if(resultCode==-1){
            // The camera branch appends one path to the selection, while the album branch replaces
            // the whole selection with the returned "photopath" list.
            if(requestCode==6){
                //相机
                mSelectPhotoPath.add(mModifyHeadPictureDialog.getPhotoPath());
            }else if(requestCode==8){
                //相册
                mSelectPhotoPath=data.getStringArrayListExtra("photopath");
            }
            // The shown list is rebuilt from the selection rather than edited in place, so both
            // lists match before the grid redraws.
            addListToShowList();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears mShowPhotoList, copies the current selection into it, and appends the marker; an
     * empty selection yields just [colorButton].
     */
    private void addListToShowList(){
        mShowPhotoList.clear();
        if(!mSelectPhotoPath.isEmpty()){
            mShowPhotoList.addAll(mSelectPhotoPath);
        }
        mShowPhotoList.add(COLOR_BUTTON_KEY);
    }

    /**
     * Reads mShowPhotoList directly, so every change to that list must be followed by
     * notifyDataSetChanged for the grid to match.
     */
    class GridAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mShowPhotoList.size();
        }

        @Override
        public Object getItem(int i) {
            return mShowPhotoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final String photo=mShowPhotoList.get(i);
            ViewHolder holder;
            // A recycled cell reuses the holder stored in its tag; a new cell inflates the layout
            // once and keeps its three views in the holder.
            if(view==null){
                holder=new ViewHolder();
                view=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_time_line_grid_item, viewGroup, false);
                holder.imageView=(ImageView) view.findViewById(R.id.photo);
                holder.addButton=(ColorBlockScaleButton) view.findViewById(R.id.addImageButton);
                holder.deleteButtom=(ImageView) view.findViewById(R.id.deleteButton);
                view.setTag(holder);
            }else{
                holder=(ViewHolder) view.getTag();
            }
            // Listeners are set on every bind because a recycled cell may have shown a different
            // entry, and the delete listener must capture this cell's path.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mSelectPhotoPath==null){
                        mSelectPhotoPath=new ArrayList<String>();
                    }
                    mModifyHeadPictureDialog=new GetPhotoDialog(SalesContractPhotoAddFragment.this, mShowPhotoList, false);
                    mModifyHeadPictureDialog.show(getFragmentManager(), "");
                }
            });

            holder.deleteButtom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // remove(Object) drops the first entry equal to this path from each list, so
                    // the shown list and the selection stay aligned before the redraw.
                    mShowPhotoList.remove(photo);
                    mSelectPhotoPath.remove(photo);
                    notifyDataSetChanged();
                }
            });
            // Visibility is reset to the photo state on each bind, because a recycled cell may
            // last have been the add tile.
            holder.imageView.setVisibility(View.VISIBLE);
            holder.deleteButtom.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            // The marker cell shows only the add button: it has no image and no delete button.
            if(photo.equals(COLOR_BUTTON_KEY)){
                holder.imageView.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.deleteButtom.setVisibility(View.GONE);
            }else{
                // The default picture is set before the loader is asked for the file at this path,
                // so a recycled cell does not keep showing an earlier photo.
                holder.imageView.setImageResource(R.drawable.customerphoto_default_pic);
                DiskImageLoaderUtil.getInstance().loadBitmap(getActivity(), holder.imageView, 0, photo);
            }
            return view;
        }

        /**
         * Caches the cell's photo view, add button and delete button so getView avoids repeated
         * findViewById calls on recycled cells.
         */
        public class ViewHolder {
            public ImageView imageView;
            public ColorBlockScaleButton addButton;
            public ImageView deleteButtom;
        }
    }
}
