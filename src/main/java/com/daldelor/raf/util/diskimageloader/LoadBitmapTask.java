/*
 * Job run on the loader's one-thread pool that produces a bitmap for one local photo and posts
 * itself to the loader's handler. run checks the shared cache first. When photoId is nonzero it
 * fetches a MediaStore micro thumbnail; otherwise it decodes the file downsampled. Either way it
 * rotates the result, caches it and posts it. The constructor picks the target: an ImageView or a
 * LoadBitmapOverCallBack. cancel only sets a flag that suppresses the final post.
 */
package com.daldelor.raf.util.diskimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.daldelor.raf.util.BitmapUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class LoadBitmapTask extends Thread {
	
	/**
	 * Null for ImageView tasks; the handler then updates the view instead.
	 */
	private LoadBitmapOverCallBack callBack;
	private Context context;
	private int photoId;
	private String photoPath;
	private ImageView imageView;
	private boolean isInterrupted;
	/**
	 * The result, read by the handler through getBitmap after the post.
	 */
	private Bitmap bitmap;
	
	public interface LoadBitmapOverCallBack{
		void loadOver(boolean success);
	}
	
	/**
	 * ImageView target; callBack stays null.
	 */
	public LoadBitmapTask(Context context, int photoId, String photoPath, ImageView imageView){
		this.context = context;
		this.photoId = photoId;
		this.photoPath = photoPath;
		this.imageView = imageView;
	}
	
	/**
	 * Callback target; imageView stays null, which works only because the handler checks the
	 * callback first.
	 */
	public LoadBitmapTask(Context context, int photoId, String photoPath, LoadBitmapOverCallBack callBack){
		this.context = context;
		this.photoId = photoId;
		this.photoPath = photoPath;
		this.callBack = callBack;
	}
	
	public void cancel(){
		this.isInterrupted = true;
	}
	
	@Override
	public void run() {
		// A task queued earlier for the same path may already have filled the cache.
		Bitmap bitmap = DiskImageLoaderUtil.getBitmapFromCache(photoPath);
		if (bitmap != null) {
			this.bitmap = bitmap;
			sendMsg();
		} else {
			// Nonzero photoId means a MediaStore image id; 0 means decode the file at photoPath.
			if (photoId != 0) {
				// A null thumbnail posts nothing, so the view keeps its placeholder.
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), photoId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
				if (bitmap != null) {
					// Rotates by the angle PictureManageUtil derives from the file before caching,
					// so cache hits are already rotated.
					int rotate = PictureManageUtil.getCameraPhotoOrientation(photoPath);
					bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
					DiskImageLoaderUtil.putBitmapToCache(photoPath, bitmap);
					this.bitmap = bitmap;
					sendMsg();
				}
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// 100 KB scratch buffer reused during decoding.
				opts.inTempStorage = new byte[100 * 1024];
				// Each dimension is divided by 4. A 4000×3000 photo decodes to 1000×750, and at 2
				// bytes per pixel in RGB_565 that is 1,500,000 bytes.
				opts.inSampleSize = 4;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				
				try {
					bitmap = BitmapFactory.decodeFile(photoPath, opts);
				} catch (Exception | OutOfMemoryError e) {
					bitmap = BitmapUtil.decodeFile(new File(photoPath), 100, 100);
				}
				// A null result from both decoders leaves nothing to post.
				if (bitmap != null) {
					int rotate = PictureManageUtil.getCameraPhotoOrientation(photoPath);
					bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
					DiskImageLoaderUtil.putBitmapToCache(photoPath, bitmap);
					this.bitmap = bitmap;
					sendMsg();
				}

			}

		}
	}
	
	private void sendMsg(){
		// A cancelled task still leaves its bitmap in the cache for later requests.
		if(!this.isInterrupted){
			// The task itself is the message object; the handler reads it back from msg.obj.
			Message msg = DiskImageLoaderUtil.handler.obtainMessage(0, this);
			DiskImageLoaderUtil.handler.sendMessage(msg);
		}
	}



	/**
	 * Overwrites the file as JPEG at quality 100, only if it already exists; errors are printed
	 * and swallowed.
	 */
	private void saveRotatedBitmap(Bitmap bitmap, String bitmapPath) {
		File imageFile = new File(bitmapPath);
		try {
			if (imageFile.exists()) {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	public int getPhotoId() {
		return photoId;
	}


	public String getPhotoPath() {
		return photoPath;
	}


	public Context getContext() {
		return context;
	}


	public ImageView getImageView() {
		return imageView;
	}


	/**
	 * Overrides Thread.isInterrupted, returning the cancel flag rather than the thread's interrupt
	 * status.
	 */
	public boolean isInterrupted() {
		return isInterrupted;
	}


	public Bitmap getBitmap() {
		return bitmap;
	}


	public LoadBitmapOverCallBack getCallBack() {
		return callBack;
	}


	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}


	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}


	public void setContext(Context context) {
		this.context = context;
	}


	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}


	/**
	 * Setting true has the same effect as cancel.
	 */
	public void setInterrupted(boolean isInterrupted) {
		this.isInterrupted = isInterrupted;
	}


	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	
	public void setCallBack(LoadBitmapOverCallBack callBack) {
		this.callBack = callBack;
	}
	
}
