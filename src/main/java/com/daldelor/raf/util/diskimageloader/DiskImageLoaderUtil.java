/*
 * Loads local photos off the main thread and shows them in ImageViews, backed by one shared
 * in-memory bitmap cache. The instance loadBitmap shows a placeholder and checks the cache. On a
 * miss it tags the view with a LoadBitmapTask and queues it on a one-thread pool. The task decodes
 * the photo, stores it through putBitmapToCache and posts itself to handler, which sets the bitmap
 * or notifies a callback. The static cache accessors dereference the singleton, so getInstance or
 * loadBitmap must have created it first; Release discards it.
 */
package com.daldelor.raf.util.diskimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.daldelor.raf.R;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiskImageLoaderUtil{
	
	
	/**
	 * sizeOf counts bytes, so the limit is 10 × 1024 × 1024 = 10,485,760 bytes.
	 */
	public static final int MAX_SIZE = 10 * 1024 * 1024;		//缓存容量10M
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes this class,
	 * so view updates run on that thread.
	 */
	public static Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			LoadBitmapTask task = (LoadBitmapTask)msg.obj;
			if(task != null){
				// A task built with a callback has no ImageView, so the callback branch must come
				// first; in that case the view is not touched.
				if(task.getCallBack() != null){
					task.getCallBack().loadOver(false);
				}else{
					Bitmap bitmap = task.getBitmap();
					ImageView imageView = task.getImageView();
					// The fade-in is attached before the bitmap is set, so the new image fades in.
					imageView.setAnimation(AnimationUtils.loadAnimation(task.getContext(), android.R.anim.fade_in));
					if(imageView instanceof RafNetworkImageView){
						((RafNetworkImageView)imageView).setLocalImageBitmap(bitmap);
					}else{
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		};
	};
	
	
	
	/**
	 * Shared instance, created lazily by getInstance and cleared by Release.
	 */
	private static DiskImageLoaderUtil imageLoader;
	private ExecutorService threadPool;		//加载图片的线程池
	private LruCache<String, Bitmap> cache; //缓存
	
	
	private DiskImageLoaderUtil() {
		// With one thread, tasks run one at a time in submission order, so a later task for the
		// same path can find the earlier result in the cache.
		threadPool = Executors.newFixedThreadPool(1);
		// Each entry costs its byte count. A 1000×750 RGB_565 bitmap is 1,500,000 bytes, so about
		// six fit before the least recently used is evicted.
		cache = new LruCache<String, Bitmap>(MAX_SIZE) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// 按字节计算缓存大小
				return value.getByteCount();
			}
		};
		
	}
	
	
	/**
	 * 获取异步加载类实例
	 * @return
	 */
	public static DiskImageLoaderUtil getInstance(){
		if (imageLoader == null){
			imageLoader = new DiskImageLoaderUtil();
		}
		return imageLoader;
	}
	
	
	/**
	 * Entry point for tasks the caller builds itself, such as callback tasks; creates the
	 * singleton if needed.
	 */
	public static void loadBitmap(LoadBitmapTask task){
		if(imageLoader == null){
			imageLoader = getInstance();
		}
		imageLoader.threadPool.execute(task);
	}
	
	
	/**
	 * 异步加载本地图片
	 * 缓存中有则返回缓存
	 * @param imageView 要显示图片的view
	 * @param id  图片在数据库中的id
	 * @param url 图片本地路径
	 */
	public void loadBitmap(Context context, ImageView imageView, int id, String url){
		
		
		if(!TextUtils.isEmpty(url)){
			// The placeholder is set first, so a reused view does not keep showing its previous
			// image while loading.
			imageView.setImageResource(R.drawable.view_image_default);
			Bitmap bitmap = imageLoader.cache.get(url);
			if(bitmap != null){
				if(imageView instanceof RafNetworkImageView){
					((RafNetworkImageView)imageView).setLocalImageBitmap(bitmap);
				}else{
					imageView.setImageBitmap(bitmap);
				}
			}else{
				// A new task is queued only when the view is not already tagged with a task for
				// this same path.
				if(cancelPotentialLoading(url, imageView)){
					LoadBitmapTask task = new LoadBitmapTask(context, id,  url, imageView);
					// The tag lets the next call for this view find, reuse or cancel this task.
					imageView.setTag(task);
					imageLoader.threadPool.execute(task);
				}
			}
		}
		
	}
	
	
	/**
	 * cancel当前imageView正在加载的图片
	 * 并判断是否需要重新创建
	 * @param url	图片本地路径
	 * @param imageView
	 * @return
	 */
	public static boolean cancelPotentialLoading(final String url, final ImageView imageView){
		// The view's tag must be null or a LoadBitmapTask; any other tag object makes this cast
		// throw.
		LoadBitmapTask task = (LoadBitmapTask) imageView.getTag();
		if(task != null){
			// Same path means the load is already under way, so false prevents a duplicate task.
			if(task.getPhotoPath() != null && task.getPhotoPath().equals(url)){
				return false;
			}else{
				// Cancelling only stops the result from being posted; the old task still decodes
				// and caches its bitmap.
				task.cancel();
			}
		}
		return true;
	}
	
	private void removeAll(){
		cache = null;
	}
	
	/**
	 * shutdown lets already queued tasks finish; nulling the singleton makes the next getInstance
	 * build a fresh pool and cache.
	 */
	public static void Release(){
		if(imageLoader != null){
			imageLoader.removeAll();
			imageLoader.threadPool.shutdown();
			imageLoader = null;
		}
	}

	
	/**
	 * 缓存Bitmap
	 * @param url
	 * @param bitmap
	 */
	public static void putBitmapToCache(String url, Bitmap bitmap){
		// Throws if no instance exists, for example after Release.
		imageLoader.cache.put(url, bitmap);
	}
	
	
	/**
	 * 通过url获取Bitmap
	 * @param url
	 * @return
	 */
	public static Bitmap getBitmapFromCache(String url){
		return imageLoader.cache.get(url);
	}
	
}
