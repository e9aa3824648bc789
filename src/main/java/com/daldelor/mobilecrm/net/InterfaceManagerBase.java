/*
 * Wraps the CRM server's HTTP interface for the Android client as a set of static request methods.
 * Nearly every method follows one path: it fixes a relative server path and packs its arguments
 * into a map under the server's key names, or takes a model object's toAddMap or toEditMap. It
 * then chooses a response handler that wraps the caller's success and error callbacks, and passes
 * everything to BaseInterfaceManager.post. No fields are kept, so calls share no state and may be
 * made in any order, and results arrive only through the callbacks. getNewVersionFile and
 * updateFile instead start their own worker threads and call HttpFileManager directly.
 */
package com.daldelor.mobilecrm.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;

import com.daldelor.mobilecrm.model.base.CustomField;
import com.daldelor.mobilecrm.model.base.CustomFieldSet;
import com.daldelor.mobilecrm.model.base.CustomFieldValue;
import com.daldelor.mobilecrm.model.base.Dictionary;
import com.daldelor.mobilecrm.model.base.DictionaryItem;
import com.daldelor.mobilecrm.model.base.Type;
import com.daldelor.mobilecrm.model.colleague.Colleague;
import com.daldelor.mobilecrm.model.colleague.ColleagueDiscuss;
import com.daldelor.mobilecrm.model.common.ContactInfo;
import com.daldelor.mobilecrm.model.common.Resource;
import com.daldelor.mobilecrm.model.user.Company;
import com.daldelor.mobilecrm.model.user.CompanyTrace;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.handler.CommonResponseHandler;
import com.daldelor.mobilecrm.net.handler.CommonUpdateToastResponseHandler;
import com.daldelor.mobilecrm.net.handler.base.CustomFieldResponseHandler;
import com.daldelor.mobilecrm.net.handler.base.CustomFieldSetResponseHandler;
import com.daldelor.mobilecrm.net.handler.base.CustomFieldValueResponseHandler;
import com.daldelor.mobilecrm.net.handler.base.DictionaryItemListResponseHandler;
import com.daldelor.mobilecrm.net.handler.base.DictionaryListResponseHandler;
import com.daldelor.mobilecrm.net.handler.base.MessageCenterListResponseHandler;
import com.daldelor.mobilecrm.net.handler.colleague.ColleagueListResponseHandler;
import com.daldelor.mobilecrm.net.handler.common.ContactListResponseHandler;
import com.daldelor.mobilecrm.net.handler.user.CompanyResponseHandler;
import com.daldelor.mobilecrm.net.handler.user.CompanyTraceListResponseHandler;
import com.daldelor.mobilecrm.net.handler.user.LoginResponseHandler;
import com.daldelor.mobilecrm.net.handler.user.UserListResponseHandler;
import com.daldelor.raf.net.http.HttpFileManager;
import com.daldelor.raf.net.http.IProgressLoad;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.diskimageloader.PictureManageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Holds only static methods and no fields, so it is used without an instance. The paths and map
 * keys written in each method are what the request carries, spelling and case included, so
 * renaming a key here changes the request.
 */
public class InterfaceManagerBase {

    /**
     * 获取应用程序版本信息
     * @param context
     * @param userId
     * @param companyId
     * @param localVersion
     * @param successHandler
     * @param errorHandler
     */
    public static void getAppVersionInfo(Context context, long userId, long companyId, int localVersion, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Relative paths like this one are handed unchanged to BaseInterfaceManager.post; only
    	// updateFile turns its path into a full address itself, with getBaseAbsoluteUrl.
    	String url = "/system/get-app-version-info";
    	
    	// Values stay boxed in their own types: userId and companyId as Long and localVersion as
    	// Integer, which is why the map is typed Object. The platform entry is the fixed string
    	// android rather than a parameter.
    	Map<String, Object> dataMap = new HashMap<String, Object>();
    	dataMap.put("userId", userId);
    	dataMap.put("companyId", companyId);
    	dataMap.put("platform", "android");
    	dataMap.put("localVersion", localVersion);
    	
    	// The caller's errorHandler goes both into the response handler and straight to post, so
    	// either side can report a failure to it; every post call below repeats this pairing.
    	CommonResponseHandler responseHandler = new CommonResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, dataMap, responseHandler, errorHandler);
    }
    
    /**
     * Downloads a file from url to path on a new thread and returns as soon as that thread is
     * started, before any data arrives. The download's own failures never leave through the throws
     * clause: they are caught inside the thread and become a call to errorHandler with a fixed
     * message, while successHandler and progressCallback are passed on to HttpFileManager.get.
     */
    public static void getNewVersionFile(Context context,final String url, final String path, final ISuccessResponseHandler<String> successHandler, IErrorResponseHandler<String> errorHandler,
            IProgressLoad progressCallback) throws Exception {
        // The url is logged on the calling thread, before the worker starts, so it appears in the
        // log even if the download fails at once.
        LogUtil.d("NET", "url", url);
        
        // Each call starts a separate thread, so two calls run two downloads side by side.
        new Thread() {

            @Override
            public void run() {
                // Looper.prepare gives this worker a message queue; it must run before anything on
                // this thread creates an Android Handler, and it may be called only once per
                // thread, which holds because the thread is new.
                Looper.prepare();
                try {
                	// url goes to HttpFileManager.get as given, together with both callbacks and
                	// the progress listener; this method does not combine it with a base address
                	// the way updateFile does with getBaseAbsoluteUrl.
                	HttpFileManager.get(url, path, successHandler, errorHandler, progressCallback);
                } catch (Exception e) {
                    // This failure is logged and reported to errorHandler. An exception thrown by
                    // the error handler itself is dropped so it cannot escape the worker thread.
                    LogUtil.e("UPDATE", "更新失败", e);
                    try {
                        errorHandler.error("更新失败");
                    } catch (Exception e1) {
                    }
                }
                // Looper.loop runs after the download call whether it succeeded or failed, and
                // dispatches messages posted to the queue prepared above; it returns only when
                // that looper is quit, so until then the thread stays alive.
                Looper.loop();
            }
        }.start();
    }
    
    /**
     * 文件上传
     */
    public static void updateFile(final Context context, long userId, long companyId, long classPk, 
    		String classType, final String filePath, IProgressLoad progressLoad, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) throws Exception {
    	// Unlike the other requests, the upload goes straight to HttpFileManager rather than
    	// BaseInterfaceManager.post, so the relative path is first turned into a full address by
    	// getBaseAbsoluteUrl with the given context. The method returns once the worker thread
    	// starts; the throws clause covers only the work done before that.
    	final String url = BaseInterfaceManager.getBaseAbsoluteUrl(context, "/system/upload");
    	
    	// Form values here are Strings, so the numeric ids are converted with String.valueOf; the
    	// map is final so the Runnable below can capture it and read it after this method has
    	// returned.
    	final Map<String, String> dataMap = new HashMap<String, String>();
    	dataMap.put("userId", String.valueOf(userId));
    	dataMap.put("companyId", String.valueOf(companyId));
    	// A classPk of 0 is treated as absent and left out of the form, so an upload without an
    	// owning entity sends only userId and companyId, plus classType if one is given.
    	if(classPk != 0L) {
    		dataMap.put("classPk", String.valueOf(classPk));
    	}
    	// Both a null and an empty classType are left out, since TextUtils.isEmpty is true for
    	// either.
    	if(!TextUtils.isEmpty(classType)) {
    		dataMap.put("classType", classType);
    	}
    	
    	// The decoding, encoding and upload run on a new plain thread, so the calling thread is
    	// not blocked; unlike getNewVersionFile this thread prepares no Looper and ends when run
    	// returns.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The File is created before the try so the catch block can still use its name in
				// the error message.
				File sourceFile = new File(filePath);
				try {
					// The existence check runs on the worker thread, so the path is tested when
					// the upload actually starts rather than when updateFile was called.
					if(sourceFile.exists()) {
						// 先压缩图片, 再上传压缩后的文件
						Bitmap bmp = PictureManageUtil.rotateBitmap(PictureManageUtil.getimage(filePath, 1024.0F, 768.0F),
								PictureManageUtil.getCameraPhotoOrientation(filePath));
						
						// The upload name is the current time in milliseconds followed by the
						// source extension taken from the last dot: for a file named photo.big.jpg
						// at time 1234 the name becomes 1234.jpg. A name with no dot makes
						// lastIndexOf return -1, substring then throws, and the catch block
						// reports the failure.
						final String destFileName = System.currentTimeMillis() + sourceFile.getName().substring(sourceFile.getName().lastIndexOf("."));
						
						// The bitmap is re-encoded at quality 50 into the uploads area, and the
						// returned path is what gets sent, so the bytes the server receives come
						// from this re-encoded copy, not from filePath itself.
						String thumbStrPath = PictureManageUtil.compressBitmapByQuality(context, bmp, 50, "uploads", destFileName);
						
						// The response handler is built on the worker thread, just before the
						// upload, with the same two callbacks the caller passed in.
						CommonResponseHandler responseHandler = new CommonResponseHandler(context, successHandler, errorHandler);
						// The form map, both callbacks and progressLoad travel with the file, and
						// the last argument false is passed as is; any exception from this call,
						// or from the decoding steps above, lands in the same catch block.
						HttpFileManager.uploadFile(url, thumbStrPath, dataMap, responseHandler, errorHandler, progressLoad, false);
					} else {
						// Nothing is uploaded, and the error handler is called through the catch below.
						throw new FileNotFoundException(filePath);
					}
				} catch(Exception e) {
					// Every failure is logged with its stack trace under the NET tag before the
					// caller is told.
					LogUtil.e("NET", "文件上传", e);
					try {
						// The message is the file name followed by a fixed suffix, so for
						// photo.jpg it begins with photo.jpg; an exception thrown by errorHandler
						// itself is dropped by the empty catch below.
						errorHandler.error(sourceFile.getName() + "文件上传失败");
					} catch (Exception e1) {
					}
				}
			}
		}).start();
    }
    
    /**
     * 获取某个业务实体的联系单号
     * @param context
     * @param classPk
     * @param classType 实体的类型
     * @param successHandler
     * @param errorHandler
     */
    public static void getContactList(Context context, long classPk, String classType,
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Fetches the contact records tied to one business entity, which is identified by the pair
    	// classPk and classType.
    	String url = "/system/get-contacts-list";
    	
    	Map<String, Object> dataMap = new HashMap<String, Object>();
    	// classPk and classType are sent to the server and also handed to
    	// ContactListResponseHandler, so the handler is built with the same entity the request
    	// names.
    	dataMap.put("classPk", classPk);
    	dataMap.put("classType", classType);
    	
    	ContactListResponseHandler responseHandler = new ContactListResponseHandler(context, classPk, classType, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, dataMap, responseHandler, errorHandler);
    }
    
    /**
     * 批量处理联系单
     * @param context
     * @param userId
     * @param contactInfoList 联系单集合
     * @param successHandler
     * @param errorHandler
     */
    public static void processBatchContactList(Context context, long userId, List<ContactInfo> contactInfoList,
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) throws Exception {
    	// Sends a batch of contact records as one JSON array in a single request.
    	String url = "/system/process-batch-contacts";
    	
		JSONArray contactList = new JSONArray();
		// A null or empty list still sends the request, with an empty array under contactList; a
		// null element inside the list would throw NullPointerException at toJsonObject before
		// anything is sent.
		if(contactInfoList != null && contactInfoList.size() > 0) {
			for(ContactInfo contactInfo: contactInfoList) {
				contactList.put(contactInfo.toJsonObject());
			}
		}
		
    	Map<String, Object> dataMap = new HashMap<String, Object>();
    	dataMap.put("userId", userId);
    	// The array is put into the map as a JSONArray object, not as a string; how it is encoded
    	// into the request body is left to BaseInterfaceManager.post.
    	dataMap.put("contactList", contactList);
    	
    	// The reply goes through CommonUpdateToastResponseHandler, the handler shared by the add,
    	// delete and nearly all update requests in this class.
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, dataMap, responseHandler, errorHandler);
    }
    
    /*************************************身份信息管理*****************************************/
    /**
     * 获取验证码
     */
    public static void getAuthCode(Context context, long userId, long companyId, String telephone, long sendUserId, String itemValue, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Requests a verification code for a telephone number; sendUserId and itemValue are sent
    	// as given alongside the caller's own userId and companyId.
    	String url = "/system/get-authcode";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	paramMap.put("companyId", companyId);
    	// A null or empty telephone is replaced by a single space, so the telphone key is always
    	// present with a non-empty value; any other value, including one made only of spaces, is
    	// sent unchanged.
    	if(TextUtils.isEmpty(telephone)) {
    		paramMap.put("telphone", " ");
    	} else {
    		paramMap.put("telphone", telephone);
    	}
    	paramMap.put("sendUserId", sendUserId);
    	paramMap.put("itemValue", itemValue);
    	
    	CommonResponseHandler responseHandler = new CommonResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 申请试用
     */
    public static void applyExperience(Context context, long userId, long companyId, String telephone, String authCode, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Applies for a trial with a telephone number and verification code. Unlike getAuthCode,
    	// telephone is sent as given, so a null value goes into the map as null.
    	String url = "/base/experience/apply";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	paramMap.put("companyId", companyId);
    	paramMap.put("telphone", telephone);
    	paramMap.put("authCode", authCode);
    	
    	CommonResponseHandler responseHandler = new CommonResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 身份转换
     */
    public static void changeRole(Context context, long userId, long companyId, String roleCode, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Switches the user to the role named by roleCode. The reply is parsed by
    	// LoginResponseHandler built with the same userId, the handler loginUser also uses, so
    	// this answer is handled like a login result.
    	String url = "/base/experience/change-role";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	paramMap.put("companyId", companyId);
    	paramMap.put("roleCode", roleCode);
    	
    	LoginResponseHandler responseHandler = new LoginResponseHandler(context, userId, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }

    /*************************************用户信息管理************************************/
    /**
     * 登录
     */
    public static void loginUser(Context context, long userId, long companyId, String account, String password, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Logs in with account and password, sent under the keys account and pwd; the password is
    	// put into the map unchanged.
    	String url = "/base/user/login";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	paramMap.put("companyId", companyId);
    	paramMap.put("account", account);
    	paramMap.put("pwd", password);
    	
    	// LoginResponseHandler receives the userId passed in here, not one read from the reply.
    	LoginResponseHandler responseHandler = new LoginResponseHandler(context, userId, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 获取某个公司下面的用户集合
     */
    public static void getUserListByCompanyId(Context context, long companyId, long timeStamp,
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Fetches a company's users; timeStamp is sent with companyId as given and this method
    	// does not interpret it.
    	String url = "/base/user/get-user-list";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("companyId", companyId);
    	paramMap.put("timeStamp", timeStamp);
    	
    	UserListResponseHandler responseHandler = new UserListResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 添加用户
     */
    public static void addUser(Context context, User user, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// A null user makes the method return without sending anything and without calling either
    	// callback, so the caller gets no reply at all in that case.
    	if(user != null) {
    		String url = "/base/user/add-user";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		// The request body is whatever user.toAddMap returns; this method adds no keys of its
    		// own.
    		BaseInterfaceManager.post(context, url, user.toAddMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 批量添加用户
     */
    public static void addBatchUser(Context context, List<User> userList, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) throws Exception {
    	// Adds several users in one request, each converted by toJsonObject into one element of
    	// the userList array.
    	String url = "/base/user/add-batch-user";
    	
    	// userList参数
    	JSONArray userListArray = new JSONArray();
    	// A null or empty list still sends the request with an empty array, and a null element
    	// would throw NullPointerException before the post.
    	if(userList != null && userList.size() > 0) {
    		for(User user: userList) {
    			userListArray.put(user.toJsonObject());
    		}
    	}
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userList", userListArray);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 更新某个用户的身份
     */
    public static void updateUserRole(Context context, long userId, String roleCode, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Sets one user's role; roleCode is sent as given and not checked here.
    	String url = "/base/user/update-user-role";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	paramMap.put("roleCode", roleCode);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 更新用户
     */
    public static void updateUser(Context context, User user, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Unlike addUser there is no null check: a null user throws NullPointerException at
    	// toEditMap before any request is made.
    	String url = "/base/user/update-user";
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	// Edits use toEditMap while addUser uses toAddMap, so the two requests can carry different
    	// key sets built from the same User.
    	BaseInterfaceManager.post(context, url, user.toEditMap(), responseHandler, errorHandler);
    }
    
    /**
     * 删除某个用户
     * @param context
     * @param userId
     * @param successHandler
     * @param errorHandler
     */
    public static void deleteUser(Context context, long userId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Deletes the user with this id; only userId is sent.
    	String url = "/base/user/delete-user";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 更新用户是否为管理员
     * @param context
     * @param userId
     * @param isAdmin
     * @param successHandler
     * @param errorHandler
     */
    public static void updateUserIsAdmin(Context context, long userId, int isAdmin, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// isAdmin is sent as the given int with no range check, so any value the caller passes
    	// reaches the server.
    	String url = "/base/user/update-user-admin";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	paramMap.put("isAdmin", isAdmin);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 激活用户
     */
    public static void activateUser(Context context, long userId, long companyId, long tid, String telephone, String oldPassword, String newPassword, String authCode, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Activates an account. userId and tid are sent as separate values, together with the
    	// telephone, old and new passwords and verification code unchanged; nothing here compares
    	// the two passwords.
    	String url = "/base/user/activate-user";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	paramMap.put("companyId", companyId);
    	paramMap.put("tid", tid);
    	paramMap.put("telphone", telephone);
    	paramMap.put("oldPassword", oldPassword);
    	paramMap.put("newPassword", newPassword);
    	paramMap.put("authCode", authCode);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 更新用户密码
     */
    public static void updateUserPwd(Context context, long userId, String telephone, String oldPassword, String newPassword, String authCode, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Changes a user's password; unlike activateUser it sends no companyId or tid, only the
    	// user, telephone, both passwords and the verification code.
    	String url = "/base/user/update-user-password";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	paramMap.put("telphone", telephone);
    	paramMap.put("oldPassword", oldPassword);
    	paramMap.put("newPassword", newPassword);
    	paramMap.put("authCode", authCode);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 重置用户密码
     */
    public static void resetUserPwd(Context context, long userId, long companyId, String telphone, String authCode,
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Resets a password using the telephone and verification code. The reply goes through
    	// CommonResponseHandler rather than the toast-named handler that updateUserPwd uses.
    	String url = "/base/user/reset-user-password";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	paramMap.put("companyId", companyId);
    	paramMap.put("telphone", telphone);
    	paramMap.put("authCode", authCode);
    	
    	CommonResponseHandler responseHandler = new CommonResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 跳转到后台管理系统,登录后台系统
     * @param context
     * @param userId
     * @param successHandler
     * @param errorHandler
     */
    public static void loginAdminCenter(Context context, long userId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Opens the admin back end for one user; the reply is handled by LoginResponseHandler with
    	// this userId, the same way as for loginUser.
    	String url = "/base/company/login-admin-center";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	
    	LoginResponseHandler responseHandler = new LoginResponseHandler(context, userId, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 签到
     */
    public static void addSigninRecord(Context context, long userId, long companyId, String content, 
    		double longitude, double latitude, String locationTitle, String location,
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Records a sign-in with its text and position. The doubles longitude and latitude are
    	// boxed into the map as Double values.
    	String url = "/base/user/add-signin-record";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	paramMap.put("companyId", companyId);
    	paramMap.put("content", content);
    	paramMap.put("longitude", longitude);
    	// The latitude goes out under the key laitude exactly as spelled here; keys are matched by
    	// name, so changing the spelling changes which field the server receives.
    	paramMap.put("laitude", latitude);
    	paramMap.put("locationTitle", locationTitle);
    	paramMap.put("location", location);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /*************************************公司信息管理************************************/
    /**
     * 添加公司
     */
    public static void addCompany(Context context, Company company, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// A null company is skipped silently: no request is made and no callback runs.
    	if (company != null) {
    		String url = "/base/company/add-company";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		// company.toAddMap supplies the whole request body.
    		BaseInterfaceManager.post(context, url, company.toAddMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 更新公司
     */
    public static void updateCompany(Context context, Company company,
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Same null guard as addCompany, but the body comes from toEditMap and the path is the
    	// update one.
    	if (company != null) {
    		String url = "/base/company/update-company";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, company.toEditMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 删除某个公司
     */
    public static void deleteCompany(Context context, long companyId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Deletes a company by id; only companyId is sent.
    	String url = "/base/company/delete-company";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("companyId", companyId);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 根据公司id查找公司详细信息
     */
    public static void getCompanyById(Context context, long companyId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Loads the details of one company.
    	String url = "/base/company/get-company-detail";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	// The company id is sent under the key tid here, not companyId as in the other company
    	// requests.
    	paramMap.put("tid", companyId);
    	
    	// CompanyResponseHandler is shared with getCompanyUserCount, sendCompanyUseMsg and
    	// getCompanyPayUserNumber, so a change to how it reads replies affects all four requests.
    	CompanyResponseHandler responseHandler = new CompanyResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 创建公司账户
     */
    public static void createCompanyAccount(Context context, long userId, long companyId, String companyName, String adminName, 
    		String adminTelphone, String adminPassword, String authCode, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Creates a company account together with its admin user, sending the company name, admin
    	// name, telephone, password and verification code unchanged.
    	String url = "/base/company/create-company-account";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	paramMap.put("companyId", companyId);
    	paramMap.put("companyName", companyName);
    	paramMap.put("adminName", adminName);
    	paramMap.put("adminTelphone", adminTelphone);
    	paramMap.put("adminPassword", adminPassword);
    	paramMap.put("authCode", authCode);
    	
    	// The reply goes through LoginResponseHandler with the caller's userId, as for loginUser,
    	// rather than through a company handler.
    	LoginResponseHandler responseHandler = new LoginResponseHandler(context, userId, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 获取公司的用户数量
     * @param context
     * @param companyId
     * @param successHandler
     * @param errorHandler
     */
    public static void getCompanyUserCount(Context context, long companyId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Asks for the number of users in a company, keyed by companyId.
    	String url = "/base/company/get-company-user-count";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("companyId", companyId);
    	
    	CompanyResponseHandler responseHandler = new CompanyResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 发送公司使用情况消息
     * @param context
     * @param companyId
     * @param userId
     * @param successHandler
     * @param errorHandler
     */
    public static void sendCompanyUseMsg(Context context, long companyId, long userId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Sends a usage message for the company; both companyId and userId go into the request.
    	String url = "/base/company/send-company-use-msg";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("companyId", companyId);
    	paramMap.put("userId", userId);
    	
    	CompanyResponseHandler responseHandler = new CompanyResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 添加公司用户付费账户
     */
    public static void addCompanyPay(Context context, long companyId, int payUserNumber, int number, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Adds a paid-user record for the company; payUserNumber and number are sent as the given
    	// ints.
    	String url = "/base/company/add-company-pay";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("companyId", companyId);
    	paramMap.put("payUserNumber", payUserNumber);
    	paramMap.put("number", number);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 更新公司用户付费账户
     */
    public static void updateCompanyPay(Context context, long companyId, int payUserNumber, int number, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Builds the same three keys as addCompanyPay and differs only in the path, so add and
    	// update are told apart by the path alone.
    	String url = "/base/company/update-company-pay";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("companyId", companyId);
    	paramMap.put("payUserNumber", payUserNumber);
    	paramMap.put("number", number);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 查询公司付费人数
     */
    public static void getCompanyPayUserNumber(Context context, long companyId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Queries the company's paid-user count; the reply is parsed by CompanyResponseHandler, as
    	// for getCompanyById.
    	String url = "/base/company/query-pay-user-number";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("companyId", companyId);
    	
    	CompanyResponseHandler responseHandler = new CompanyResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**********************************处理考核******************************************/
    /**
     * 添加公司过程考核
     * @param context
     * @param companyTrace
     * @param successHandler
     * @param errorHandler
     */
    public static void addCompanyTrace(Context context, CompanyTrace companyTrace, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// There is no null guard here: a null companyTrace throws NullPointerException at toAddMap
    	// before any request.
    	String url = "/base/company/add-company-trace";
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, companyTrace.toAddMap(), responseHandler, errorHandler);
    }
    
    /**
     * 根据公司ID查找公司过程考核
     * @param context
     * @param companyId
     * @param successHandler
     * @param errorHandler
     */
    public static void queryCompanyTraceByCompanyId(Context context, long companyId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// The path is sent exactly as written, capital C included, with companyId as the only
    	// parameter; CompanyTraceListResponseHandler parses the reply, as for
    	// queryCompanyTraceByTracePerson.
    	String url = "/base/Company/query-company-trace-by-companyid";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("companyId", companyId);
    	
    	CompanyTraceListResponseHandler responseHandler = new CompanyTraceListResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 根据跟踪人ID查找公司过程考核
     * @param context
     * @param tracePersonId
     * @param successHandler
     * @param errorHandler
     */
    public static void queryCompanyTraceByTracePerson(Context context, long tracePersonId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	String url = "/base/Company/query-company-trace-by-trace-person";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	// The tracing person's id is sent under the key tracePerson, without an Id suffix.
    	paramMap.put("tracePerson", tracePersonId);
    	
    	CompanyTraceListResponseHandler responseHandler = new CompanyTraceListResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    /**********************************字典管理******************************************/
    /**
     * 批量设置用户角色
     * @param context
     * @param newUserList
     * @param successHandler
     * @param errorHandler
     */
    public static void setBatchUser(Context context, List<User> newUserList, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) throws Exception {
    	// Sets roles for several users in one request. Each user is turned into JSON by
    	// toSetRoleJsonObject, not the toJsonObject that addBatchUser uses, so the elements can
    	// have a different shape.
    	String url = "/base/user/set-batch-user";
    	
    	JSONArray userList = new JSONArray();
    	// A null or empty list still posts an empty userList array, and a null element would throw
    	// NullPointerException.
    	if(newUserList != null && newUserList.size() > 0) {
    		for(User user : newUserList) {
    			userList.put(user.toSetRoleJsonObject());
    		}
    	}
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userList", userList);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 添加字典
     * @param context
     * @param successHandler
     * @param errorHandler
     */
    public static void addDiction(Context context, Dictionary newDiction, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// A null dictionary is skipped without a request or callback; otherwise toAddMap supplies
    	// the body.
    	if(newDiction != null) {
    		String url = "/base/diction/add";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, newDiction.toAddMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 更新字典
     * @param context
     * @param successHandler
     * @param errorHandler
     */
    public static void updateDiction(Context context, Dictionary newDiction, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Same pattern as addDiction, with toEditMap and the update path.
    	if(newDiction != null) {
    		String url = "/base/diction/update";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, newDiction.toEditMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 删除字典
     * @param context
     * @param successHandler
     * @param errorHandler
     */
    public static void deleteDiction(Context context, long dictionActionId, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Deletes one dictionary by id.
    	String url = "/base/diction/delete";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	// The parameter dictionActionId is sent under the key dictionaryId.
    	paramMap.put("dictionaryId", dictionActionId);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 根据公司ID获取公司字典
     * @param context
     * @param companyId
     * @param successHandler
     * @param errorHandler
     */
    public static void queryDiction(Context context, long companyId, long timeStamp,
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Loads the company's dictionaries; timeStamp is sent with companyId as given.
    	String url = "/base/diction/get-diction-list-by-companyid";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("companyId", companyId);
    	paramMap.put("timeStamp", timeStamp);
    	
    	// DictionaryListResponseHandler also parses the reply of queryType below.
    	DictionaryListResponseHandler responseHandler = new DictionaryListResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 添加字典项
     * @param context
     * @param successHandler
     * @param errorHandler
     */
    public static void addDictionItem(Context context, DictionaryItem newDictionaryItem, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// A null item is skipped silently, as in addDiction; otherwise toAddMap supplies the body.
    	if(newDictionaryItem != null) {
    		String url = "/base/dictionitem/add";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, newDictionaryItem.toAddMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 更新字典项
     * @param context
     * @param successHandler
     * @param errorHandler
     */
    public static void updateDictionItem(Context context, DictionaryItem newDictionaryItem, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// A null item is skipped; otherwise toEditMap supplies the body for the update path.
    	if(newDictionaryItem != null) {
    		String url = "/base/dictionitem/update";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, newDictionaryItem.toEditMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 删除字典项
     * @param context
     * @param successHandler
     * @param errorHandler
     */
    public static void deleteDictionItem(Context context, long dictionaryItemId, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Deletes one dictionary item, sent as dictionaryItemId.
    	String url = "/base/dictionitem/delete";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("dictionaryItemId", dictionaryItemId);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 根据公司ID获取公司字典项
     * @param context
     * @param companyId
     * @param successHandler
     * @param errorHandler
     */
    public static void queryDictionItem(Context context, long companyId, long timeStamp,
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// The item list is read from a path under /base/diction, not /base/dictionitem where items
    	// are added, updated and deleted.
    	String url = "/base/diction/get-dictionItem-list-by-companyid";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("companyId", companyId);
    	paramMap.put("timeStamp", timeStamp);
    	
    	// DictionaryItemListResponseHandler parses this reply; companyId and timeStamp are the
    	// only parameters.
    	DictionaryItemListResponseHandler responseHandler = new DictionaryItemListResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**********************************分类管理******************************************/
    /**
     * 添加分类
     * @param context
     * @param newType
     * @param successHandler
     * @param errorHandler
     */
    public static void addType(Context context, Type newType, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// A null type is skipped silently; otherwise toAddMap supplies the body.
    	if(newType != null) {
    		String url = "/base/type/add";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, newType.toAddMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 更新分类
     * @param context
     * @param successHandler
     * @param errorHandler
     */
    public static void updateType(Context context, Type newType, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Null guard as in addType, with toEditMap for the update path.
    	if(newType != null) {
    		String url = "/base/type/update";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, newType.toEditMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 删除分类
     * @param context
     * @param typeId
     * @param successHandler
     * @param errorHandler
     */
    public static void deleteType(Context context, long typeId, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Deletes one type by its id, sent as typeId.
    	String url = "/base/type/delete";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("typeId", typeId);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 根据公司Id获取Type集合
     * @param context
     * @param companyId
     * @param successHandler
     * @param errorHandler
     */
    public static void queryType(Context context, long companyId, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Loads the company's types by companyId only, with no timeStamp, unlike queryDiction.
    	String url = "/base/type/query";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("companyId", companyId);
    	
    	// The reply is parsed by DictionaryListResponseHandler, the same handler as queryDiction,
    	// so both replies are read the same way.
    	DictionaryListResponseHandler responseHandler = new DictionaryListResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**********************************自定义字段管理****************************************/
    /**
     * 自定义字段集
     */
    /**
     * 添加自定义字段集
     * @param context
     * @param successHandler
     * @param errorHandler
     */
    public static void addCustomFieldSet(Context context, CustomFieldSet newCustomFieldSet, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Adds a custom field set; a null set is skipped without a request or callback.
    	if(newCustomFieldSet != null) {
    		String url = "/base/customfieldset/add";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, newCustomFieldSet.toAddMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 更新自定义字段集
     * @param context
     * @param successHandler
     * @param errorHandler
     */
    public static void editCustomFieldSet(Context context, CustomFieldSet newCustomFieldSet, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Same null guard as addCustomFieldSet, with toEditMap and the update path.
    	if(newCustomFieldSet != null) {
    		String url = "/base/customfieldset/update";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, newCustomFieldSet.toEditMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 删除自定义字段集
     * @param context
     * @param customFieldSetId
     * @param successHandler
     * @param errorHandler
     */
    public static void deleteCustomFieldSet(Context context, long customFieldSetId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Deletes one custom field set by customFieldSetId.
    	String url = "/base/customfieldset/delete";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("customFieldSetId", customFieldSetId);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 根据公司ID读取自定义字段集详情
     * @param context
     * @param companyId
     * @param successHandler
     * @param errorHandler
     */
    public static void queryCustomFieldSetByCompanyId(Context context, long companyId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Loads the company's custom field sets; CustomFieldSetResponseHandler parses the reply.
    	String url = "/base/customfieldset/query-custom-fieldset-by-companyid";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("companyId", companyId);
    	
    	CustomFieldSetResponseHandler responseHandler = new CustomFieldSetResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 自定义字段
     */
    /**
     * 添加自定义字段
     * @param context
     * @param successHandler
     * @param errorHandler
     */
    public static void addCustomField(Context context, CustomField newCustomField, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// A null field is skipped silently; otherwise its toAddMap is the body.
    	if(newCustomField != null) {
    		String url = "/base/customfield/add";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, newCustomField.toAddMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 更新自定义字段
     * @param context
     * @param successHandler
     * @param errorHandler
     */
    public static void updateCustomField(Context context, CustomField newCustomField, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Same null guard as addCustomField, with toEditMap and the update path.
    	if(newCustomField != null) {
    		String url = "/base/customfield/update";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, newCustomField.toEditMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 删除自定义字段
     * @param context
     * @param customFieldId
     * @param successHandler
     * @param errorHandler
     */
    public static void deleteCustomField(Context context, long customFieldId, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Deletes one custom field by customFieldId.
    	String url = "/base/customfield/delete";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("customFieldId", customFieldId);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 根据自定义字段集读取自定义字段详情
     * @param context
     * @param customFieldSetId
     * @param successHandler
     * @param errorHandler
     */
    public static void queryCustomFieldByFieldsetId(Context context, long customFieldSetId, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Lists the fields of one set; the set id is the only parameter, and
    	// CustomFieldResponseHandler parses the reply.
    	String url = "/base/customfield/query-custom-field-by-fieldsetid";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("customFieldSetId", customFieldSetId);
    	
    	CustomFieldResponseHandler responseHandler = new CustomFieldResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 自定义字段值
     */
    /**
     * 添加自定义字段值
     * @param context
     * @param successHandler
     * @param errorHandler
     */
    public static void addCustomFieldValue(Context context, CustomFieldValue newCustomFieldValue, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// A null value object is skipped silently; otherwise toAddMap supplies the body.
    	if(newCustomFieldValue != null) {
    		String url = "/base/customfieldvalue/add";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, newCustomFieldValue.toAddMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 更新自定义字段值
     * @param context
     * @param successHandler
     * @param errorHandler
     */
    public static void editCustomFieldValue(Context context, CustomFieldValue newCustomFieldValue, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Same null guard as addCustomFieldValue, with toEditMap and the update path.
    	if(newCustomFieldValue != null) {
    		String url = "/base/customfieldvalue/update";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, newCustomFieldValue.toEditMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 删除自定义字段值
     * @param context
     * @param customFieldValueId
     * @param successHandler
     * @param errorHandler
     */
    public static void deleteCustomFieldValue(Context context, long customFieldValueId, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Deletes one custom field value by customFieldValueId.
    	String url = "/base/customfieldvalue/delete";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("customFieldValueId", customFieldValueId);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 根据自定义字段读取字段值列表
     * @param context
     * @param customFieldId
     * @param successHandler
     * @param errorHandler
     */
    public static void queryCustomFieldValueByFieldId(Context context, long customFieldId, 
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// The path is sent exactly as written, including the capital F in Fieldid;
    	// CustomFieldValueResponseHandler parses the values listed for the one field id.
    	String url = "/base/customfieldvalue/query-custom-field-value-by-Fieldid";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("customFieldId", customFieldId);
    	
    	CustomFieldValueResponseHandler responseHandler = new CustomFieldValueResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**********************************同事管理*****************************************/
    /**
     * 添加同事
     * @param context
     * @param colleague
     * @param successHandler
     * @param errorHandler
     */
    public static void addColleagueInfo(Context context, Colleague colleague, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// A null colleague entry is skipped silently; otherwise toAddMap supplies the body.
    	if(colleague != null) {
    		String url = "/base/colleague/add-colleague";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, colleague.toAddMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 删除同事
     * @param context
     * @param colleagueInfoId
     * @param successHandler
     * @param errorHandler
     */
    public static void deletColleague(Context context, long colleagueInfoId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Deletes a colleague entry; its id is sent under the key tid.
    	String url = "/base/colleague/delete-colleague";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("tid", colleagueInfoId);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 根据同事id查询同事信息
     * @param context
     * @param colleagueInfoId
     * @param successHandler
     * @param errorHandler
     */
    public static void getColleagueByColleagueId(Context context, long colleagueInfoId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Fetches one colleague entry by its id, sent as tid.
    	String url = "/base/colleague/get-colleague-list-by-tid";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("tid", colleagueInfoId);
    	
    	// This read uses CommonUpdateToastResponseHandler, the handler of the write requests, not
    	// a list handler.
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 根据公司ID查询同事信息
     * @param context
     * @param companyId
     * @param successHandler
     * @param errorHandler
     */
    public static void getColleagueListByCompanyId(Context context, long companyId, int start, int length,
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Loads one page of a company's colleague entries, from offset start with the requested
    	// length.
    	String url = "/base/colleague/get-colleague-list-by-companyid";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("companyId", companyId);
    	paramMap.put("start", start);
    	paramMap.put("length", length);
    	
    	// The handler gets the fixed name colleagueList and the same start value sent to the
    	// server, so each page's reply is handled with the offset it was requested at.
    	ColleagueListResponseHandler responseHandler = new ColleagueListResponseHandler(context, "colleagueList", start, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 添加同事板块
     * @param context
     * @param colleagueDis
     * @param successHandler
     * @param errorHandler
     */
    public static void addColleagueDis(Context context, ColleagueDiscuss colleagueDis, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Adds a discussion entry; a null one is skipped without a request or callback.
    	if(colleagueDis != null) {
    		String url = "/base/colleague/add-colleaguedis";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, colleagueDis.toAddMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 删除同事板块
     * @param context
     * @param colleagueInfoDisId
     * @param successHandler
     * @param errorHandler
     */
    public static void deleteColleagueDis(Context context, long colleagueInfoDisId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Deletes a discussion entry by its id, sent as tid.
    	String url = "/base/colleague/delete-colleaguedis";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("tid", colleagueInfoDisId);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 根据同事信息id获查询该条同事圈全部信息
     * @param context
     * @param colleagueInfoId
     * @param successHandler
     * @param errorHandler
     */
    public static void getColleaguedisListByColleagueinfoId(Context context, long colleagueInfoId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Loads all discussion entries of one colleague entry, sent as colleagueInfoId; the reply
    	// goes through CommonResponseHandler.
    	String url = "/base/colleague/get-colleaguedis-list-by-colleagueinfoid";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("colleagueInfoId", colleagueInfoId);
    	
    	CommonResponseHandler responseHandler = new CommonResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 点赞
     * @param context
     * @param colleagueInfoId
     * @param userId
     * @param successHandler
     * @param errorHandler
     */
    public static void praiseColleague(Context context, long colleagueInfoId, long userId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Records a like by userId on the entry sent as tid.
    	String url = "/base/colleague/update-praise-colleague";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("tid", colleagueInfoId);
    	paramMap.put("userId", userId);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 点赞查询
     * @param context
     * @param colleagueInfoDisId
     * @param successHandler
     * @param errorHandler
     */
    public static void getPraiseColleagueById(Context context, long colleagueInfoDisId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Reads the likes of one entry; its id goes out as tid and the reply through
    	// CommonResponseHandler.
    	String url = "/base/colleague/get-praise-colleague-by-id";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("tid", colleagueInfoDisId);
    	
    	CommonResponseHandler responseHandler = new CommonResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 删除点赞
     * @param context
     * @param colleagueInfoId
     * @param userId
     * @param successHandler
     * @param errorHandler
     */
    public static void deletePraiseColleague(Context context, long colleagueInfoId, long userId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Removes the like by userId from the entry sent as tid; the keys match praiseColleague
    	// and only the path differs.
    	String url = "/base/colleague/delete-praise-colleague";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("tid", colleagueInfoId);
    	paramMap.put("userId", userId);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**********************************文档管理*********************************************/
    /**
     * 添加文档
     */
    public static void addResource(Context context, Resource newResource, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// A null resource is skipped silently; otherwise toAddMap supplies the body.
    	if(newResource != null) {
    		String url = "/base/resource/add";
    		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    		BaseInterfaceManager.post(context, url, newResource.toAddMap(), responseHandler, errorHandler);
    	}
    }
    
    /**
     * 删除文档
     */
    public static void deleteResource(Context context, long resourceId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Deletes one resource by resourceId.
    	String url = "/base/resource/delete";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("resourceId", resourceId);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 根据文件id集合获取文件
     */
    public static void queryResource(Context context, String resourceIds, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Fetches the resources whose ids are listed in resourceIds.
    	String url = "/system/resource-query";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	// The ids are sent as one string under tid; this method neither splits nor checks it, so
    	// its format is whatever the caller built.
    	paramMap.put("tid", resourceIds);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**********************************角标管理****************************************/
    /**
     * 获取各个模块角标数目
     */
    public static void getBoxCornerCount(Context context, long userId, long companyId, String roleCode, long saleLogTime, long colleagueTime,
    		ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
    	// Fetches the badge counts shown on the home screen modules.
    	String url = "/home/get-box-corner-count";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("userId", userId);
    	paramMap.put("companyId", companyId);
    	paramMap.put("roleCode", roleCode);
    	// saleLogTime and colleagueTime are sent as the given longs, together with the user,
    	// company and role.
    	paramMap.put("saleLogTime", saleLogTime);
    	paramMap.put("colleagueTime", colleagueTime);
    	
    	CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /******************************************消息中心**********************************************/
    /**
     * 获取消息中心列表
     */
    public static void getMessageCenterList(Context context, int start, int length, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Loads one page of the message center by start and length only; no user or company id is
    	// sent.
    	String url = "/system/get-message-center-list";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("start", start);
    	paramMap.put("length", length);
    	
    	// As with the colleague list, the handler gets a fixed list name and the same start offset
    	// the request uses.
    	MessageCenterListResponseHandler responseHandler = new MessageCenterListResponseHandler(context, "messageCenterList", start, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
    
    /**
     * 更新消息中心收件人状态
     */
    public static void updateMessageCenterReceiverFlag(Context context, long messageId, ISuccessResponseHandler<Object> successHandler, 
    		IErrorResponseHandler<String> errorHandler) {
    	// Updates the receiver state of one message, sent as tid; the reply goes through
    	// CommonResponseHandler, not the toast-named handler used by the other update requests.
    	String url = "/system/message-center-receiver";
    	
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("tid", messageId);
    	
    	CommonResponseHandler responseHandler = new CommonResponseHandler(context, successHandler, errorHandler);
    	BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
    }
}
