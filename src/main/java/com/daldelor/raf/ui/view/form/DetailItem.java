package com.daldelor.raf.ui.view.form;

/**
 * 详情item数据
 * 
 */
public class DetailItem {

	/**
	 * Only the index is set. Type stays null, so DetailItemFloatLabelView shows this item through
	 * its content branch.
	 */
	public DetailItem(int index) {
		this.index = index;
	}

	/** 类型：内容 **/
	public static final String TYPE_CONTENT = "content";
	/** 类型：编辑 **/
	public static final String TYPE_EDIT = "edit";
	/** 类型：选择 **/
	public static final String TYPE_SELECT = "select";
	/** 类型：点击的按钮 **/
	public static final String TYPE_CLICK = "click";
	/** 类型：电话 **/
	public static final String TYPE_CALL = "call";
	/** 类型：日期选择 **/
	public static final String TYPE_DATEPICKER = "datapicker";
	
	/** 类型：图片选择 **/
	public static final String TYPE_IMAGE_PICKER = "imagepicker";
	/** 类型：图片展示 **/
	public static final String TYPE_IMAGE = "image";

	/** key值：电话 **/
	public static final String KEY_TYPE_PHONE = "phone";
	/** key值：电话 **/
	public static final String KEY_TYPE_TELEPHONE = "telephone";
	/** key值：位置 **/
	public static final String KEY_TYPE_LOCATION = "location";
	/** key值：金额 **/
	public static final String KEY_TYPE_AMOUNT = "amount";
	/** key值：QQ **/
	public static final String KEY_TYPE_QQ = "qq";
	/** key值：WX **/
	public static final String KEY_TYPE_WX = "wx";
	/** key值：密码 **/
	public static final String KEY_TYPE_PASSWORD = "password";
	/** key值：新密码1 **/
	public static final String KEY_TYPE_PASSWORD_NEW = "passwordnew";
	/** key值:新密码2 ***/
	public static final String KEY_TYPE_PASSWORD_NEW2 = "passwordnew2";
	/** key值:验证码 ***/
	public static final String KEY_TYPE_AUTHCODE = "authcode";
	/** key值:价格 ***/
	public static final String KEY_TYPE_PRICE = "price";

	/**用于View的Style使用**/
	public String getStyleType() {
		return styleType;
	}

	public void setStyleType(String styleType) {
		this.styleType = styleType;
	}

	/** key值：关键字 **/
	private String key;
	/** 类型：如 content，edit，select 等 **/
	private String type;

	/** 用于View的Style使用 */
	private String styleType;

	/** 标题 **/
	private String title;
	
	/**
	 * This defaults to 0 when a constructor other than the arrow/resource one is used.
	 */
	private int resourseId;

	/** 内容内容 **/
	private String value;
	/** 视图 **/
	private DetailItemView view;
	/** 选择项目 **/
	private String[] selectItems;
	/** 回调 **/
	private CallbackListener callbackListener;
	/** 验证弹出 **/
	private String toastString;
	/** 验证的执行 **/
	private ValidateHandler validateHandler;
	/** 索引 */
	private int index = 0;

	/** 是否展示箭头 */
	private boolean isShowArrow;

	/**
	 * Type and title are left null, so this item renders as content. The arrow flag and resource
	 * id are set only here or through their setters.
	 */
	public DetailItem(int index, String key, int resourseId, String value, boolean isShowArrow, CallbackListener callbackListener) {
		this.index = index;
		this.key = key;
		this.resourseId = resourseId;
		this.value = value;
		this.isShowArrow = isShowArrow;
		this.callbackListener = callbackListener;
	}

	/**
	 * 初始化详情每条内容
	 * 
	 * @param type
	 *            类型，如 content，edit，select；content 表示没有边框的 title和
	 *            value； edit 表示有编辑框的 title和 value；select 表示有下拉框的 title和
	 *            value；
	 * @param title
	 *            标题
	 * @param value
	 *            内容
	 * @categroy 初始化表单每项内容
	 */
	public DetailItem(int index, String key, String type, String title, String value) {
		// Type is a free-form string that is matched with equals() against the TYPE_ constants. A
		// null or unmatched value falls back to plain content. The date type must use
		// TYPE_DATEPICKER, whose value is "datapicker".
		this.index = index;
		this.key = key;
		this.type = type;
		this.title = title;
		this.value = value;
	}

	/**
	 * 初始化详情每条内容
	 * 
	 * @param type
	 *            类型，如 content，edit，select；content 表示没有边框的 title和
	 *            value； edit 表示有编辑框的 title和 value；select 表示有下拉框的 title和
	 *            value；
	 * @param styleType
	 *            样式
	 * @param title
	 *            标题
	 * @param value
	 *            内容
	 * @categroy 初始化表单每项内容
	 */

	public DetailItem(int index, String key, String type, String styleType, String title, String value) {
		// Here styleType comes before title. In the select constructors it comes after value
		// instead.
		this.index = index;
		this.key = key;
		this.type = type;
		this.styleType = styleType;
		this.title = title;
		this.value = value;
	}

	/**
	 * 初始化详情每条内容
	 * 
	 * @param type
	 *            类型，如 content，edit，select；content 表示没有边框的 title和
	 *            value； edit 表示有编辑框的 title和 value；select 表示有下拉框的 title和
	 *            value；
	 * @param styleType
	 *            样式
	 * @param title
	 *            标题
	 * @param value
	 *            内容
	 * @param callbackListener
	 *            回调
	 * @categroy 初始化表单每项内容
	 */

	public DetailItem(int index, String key, String type, String styleType, String title, String value, CallbackListener callbackListener) {
		// The listener is called only for the click and call types, and it receives the clicked
		// View as its argument.
		this.index = index;
		this.key = key;
		this.type = type;
		this.styleType = styleType;
		this.title = title;
		this.value = value;
		this.callbackListener = callbackListener;
	}

	/**
	 * 初始化详情每条内容 Type为Select
	 * 
	 * @param key
	 *            关键字
	 * @param title
	 *            标题
	 * @param value
	 *            内容
	 * @categroy 初始化表单每项内容
	 */
	public DetailItem(int index, String key, String title, String value, String[] selectItems) {
		// This constructor always forces TYPE_SELECT. The array is stored as given, not copied, so
		// later changes to it show through getSelectItems().
		this.index = index;
		this.type = TYPE_SELECT;
		this.key = key;
		this.title = title;
		this.value = value;
		this.selectItems = selectItems;
	}

	/**
	 * 初始化详情每条内容 Type为Select
	 * 
	 * @param key
	 *            关键字
	 * @param title
	 *            标题
	 * @param value
	 *            内容
	 * @param callbackListener
	 *            回调
	 * @categroy 初始化表单每项内容
	 */
	public DetailItem(int index, String key, String title, String value, String[] selectItems, CallbackListener callbackListener) {
		this.index = index;
		this.type = TYPE_SELECT;
		this.key = key;
		this.title = title;
		this.value = value;
		this.selectItems = selectItems;
		this.callbackListener = callbackListener;
	}

	/**
	 * 初始化详情每条内容 Type为Select
	 * 
	 * @param key
	 *            关键字
	 * @param title
	 *            标题
	 * @param value
	 *            内容
	 * @param callbackListener
	 *            回调
	 * @categroy 初始化表单每项内容
	 */
	public DetailItem(int index, String key, String title, String value, String[] selectItems, CallbackListener callbackListener, ValidateHandler checkHandler) {
		// The check handler is stored as validateHandler. It is not called anywhere in this class.
		this.index = index;
		this.type = TYPE_SELECT;
		this.key = key;
		this.title = title;
		this.value = value;
		this.selectItems = selectItems;
		this.callbackListener = callbackListener;
		this.validateHandler = checkHandler;
	}

	/**
	 * 初始化详情每条内容 Type为Select
	 * 
	 * @param key
	 *            关键字
	 * @param title
	 *            标题
	 * @param value
	 *            内容
	 * @param styleType
	 *            样式
	 * @categroy 初始化表单每项内容
	 */
	public DetailItem(int index, String key, String title, String value, String styleType, String[] selectItems) {
		// The last argument here is a String[], while the six-String constructor has a String in
		// the same place. Passing a bare null there will not compile until it is cast to pick one
		// of the two.
		this.index = index;
		this.type = TYPE_SELECT;
		this.styleType = styleType;
		this.key = key;
		this.title = title;
		this.value = value;
		this.selectItems = selectItems;
	}

	/**
	 * 初始化详情每条内容 Type为Select
	 * 
	 * @param key
	 *            关键字
	 * @param title
	 *            标题
	 * @param value
	 *            内容
	 * @param callbackListener
	 *            回调
	 * @categroy 初始化表单每项内容
	 */
	public DetailItem(int index, String key, String title, String value, String styleType, String[] selectItems, CallbackListener callbackListener) {
		// This has the same overload clash as the constructor above: a bare null as the sixth
		// argument cannot choose between this one and the seven-argument constructor that takes a
		// String. Cast it.
		this.index = index;
		this.type = TYPE_SELECT;
		this.styleType = styleType;
		this.key = key;
		this.title = title;
		this.value = value;
		this.selectItems = selectItems;
		this.callbackListener = callbackListener;
	}

	/**
	 * 初始化详情每条内容 Type为Select
	 * 
	 * @param key
	 *            关键字
	 * @param title
	 *            标题
	 * @param value
	 *            内容
	 * @param callbackListener
	 *            回调
	 * @categroy 初始化表单每项内容
	 */
	public DetailItem(int index, String key, String title, String value, String styleType, String[] selectItems, CallbackListener callbackListener, ValidateHandler checkHandler) {
		// This is the fullest select constructor. Type is fixed to select, and every optional
		// field is taken from the arguments.
		this.index = index;
		this.type = TYPE_SELECT;
		this.styleType = styleType;
		this.key = key;
		this.title = title;
		this.value = value;
		this.selectItems = selectItems;
		this.callbackListener = callbackListener;
		this.validateHandler = checkHandler;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public DetailItemView getView() {
		return view;
	}

	/**
	 * The view is kept only as a reference. Setting it here does not refresh the view's content.
	 */
	public void setView(DetailItemView view) {
		this.view = view;
	}

	public String[] getSelectItems() {
		return selectItems;
	}

	public void setSelectItems(String[] selectItems) {
		this.selectItems = selectItems;
	}

	public CallbackListener getCallbackListener() {
		return callbackListener;
	}

	public void setCallbackListener(CallbackListener callbackListener) {
		this.callbackListener = callbackListener;
	}

	public String getToastString() {
		return toastString;
	}

	public void setToastString(String toastString) {
		this.toastString = toastString;
	}

	public ValidateHandler getValidateHandler() {
		return validateHandler;
	}

	public void setValidateHandler(ValidateHandler validateHandler) {
		this.validateHandler = validateHandler;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getResourseId() {
		return resourseId;
	}

	public void setResourseId(int resourseId) {
		this.resourseId = resourseId;
	}

	/**
	 * The getter is named isShowArrow() and the setter setShowArrow(). It is false unless set.
	 */
	public boolean isShowArrow() {
		return isShowArrow;
	}

	public void setShowArrow(boolean isShowArrow) {
		this.isShowArrow = isShowArrow;
	}

	/**
	 * 回调函数
	 * 
	 * 
	 */
	public static interface CallbackListener {
		/**
		 * 回调函数
		 * 
		 * @param data
		 */
		public void callback(Object data);
	}

	/**
	 * 针对于选择的数据的校验types值为select
	 * 
	 * 
	 */
	public static interface ValidateHandler {
		/**
		 * 回调函数
		 * 
		 * @param data
		 */
		public void validate(Object data);
	}
}
