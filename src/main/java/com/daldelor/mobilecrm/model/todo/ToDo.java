package com.daldelor.mobilecrm.model.todo;

import android.content.Context;
import android.text.TextUtils;

import com.daldelor.mobilecrm.net.BaseInterfaceManager;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "todo")
public class ToDo extends BaseDaoModel implements Serializable {

	private static final long serialVersionUID = 6929438639338819260L;
	/**
	 * The server "tid" doubles as the table's primary key.
	 */
	@DatabaseField(columnName = "tid", id = true)
	private long id;
	@DatabaseField(columnName = "company_id")
	private long companyId;
	@DatabaseField(columnName = "user_id")
	private long userId;
	@DatabaseField(columnName = "input_time")
	private long inputTime;
	@DatabaseField(columnName = "content")
	private String content;
	@DatabaseField(columnName = "receive_flag")
	private int receiveFlag;
	@DatabaseField(columnName = "finish_time")
	private long finishTime;
	@DatabaseField(columnName = "result")
	private String result;
	@DatabaseField(columnName = "user_name")
	private String userName;
	/**
	 * Holds the raw comma-separated image path string as received, not the resolved URLs.
	 */
	@DatabaseField(columnName = "media_info_id")
	private String imageUrlSet;
	@DatabaseField(columnName = "expiring_date")
	private long expiringDate;
	@DatabaseField(columnName = "todo_type")
	private int todoType;
	//根据todotype 这里存储对应的业务ID
	@DatabaseField(columnName = "class_pk")
	private long classPk;
	@DatabaseField(columnName = "status")
	private int status;
	@DatabaseField(columnName = "log_iamge")
	private String logIamge;
	@DatabaseField(columnName = "receive_user_ids")
	private String receiveUserIds;
	@DatabaseField(columnName = "sum_send")
	private int sumSend;
	@DatabaseField(columnName = "sum_recrueive")
	private int sumRecrueive;
	@DatabaseField(columnName = "sum_finish")
	private int sumFinish;
	private List<ToDo> toDoItemList;
	// compressed image urls
	private List<String> imgList;
	// full-size image urls
	private List<String> aImgList;

	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		// Without a Context, null is handed on to the BaseInterfaceManager URL builders and to
		// nested items.
		this.fromJsonObject(null, jsonObj);		
	}
		
	public void fromJsonObject(Context context, JSONObject jsonObj) throws Exception {
		// An exception logs and stops parsing. Fields assigned before the failing key keep their
		// values, and later keys are skipped.
		try {
			if (jsonObj.has("tid")) {
				this.id = jsonObj.getLong("tid");
			}
			if (jsonObj.has("companyId")) {
				this.companyId = jsonObj.getLong("companyId");
			}
			if (jsonObj.has("userId")) {
				this.userId = jsonObj.getLong("userId");
			}
			// Checked after "userId", so when both keys are present "initiatorId" wins.
			if(jsonObj.has("initiatorId")) {
				this.userId = jsonObj.getLong("initiatorId");
			}
			if (jsonObj.has("userName")) {
				this.userName = jsonObj.getString("userName");
			}
			if (jsonObj.has("content")) {
				this.content = jsonObj.getString("content");
			}
			if (jsonObj.has("imageUrlSet")) {
				this.imageUrlSet = jsonObj.getString("imageUrlSet");
				String paths = jsonObj.getString("imageUrlSet");
				// For "a.jpg,b.jpg", both lists get two entries in the same order, so index i in
				// each refers to the same image. An empty string leaves both lists untouched, null
				// if never filled.
				if(!TextUtils.isEmpty(paths)) {
					String [] imagePaths = paths.split(",");
					imgList = new ArrayList<String>();
					aImgList = new ArrayList<String>();
					for(int i=0;i< imagePaths.length;i++) {
						imgList.add(BaseInterfaceManager.getRemoteResouceUrlCompressed(context, imagePaths[i]));	
						aImgList.add(BaseInterfaceManager.getRemoteResouceUrl(context, imagePaths[i]));
					}
				}
			}
			if (jsonObj.has("inputTime")) {
				this.inputTime = jsonObj.getLong("inputTime");
			}
			if (jsonObj.has("expiringDate")) {
				this.expiringDate = jsonObj.getLong("expiringDate");
			}
			if (jsonObj.has("todoType")) {
				this.todoType = jsonObj.getInt("todoType");
			}
			if(jsonObj.has("receiveFlag")) {
				this.receiveFlag = jsonObj.getInt("receiveFlag");
			}
			if(jsonObj.has("classPk")) {
				this.classPk = jsonObj.getLong("classPk");
			}
			if(jsonObj.has("status")) {
				this.status = jsonObj.getInt("status");
			}
			// The JSON key "imageUrl" is stored in the logIamge column.
			if(jsonObj.has("imageUrl")) {
				this.logIamge = jsonObj.getString("imageUrl");
			}
			if(jsonObj.has("finishTime")) {
				this.finishTime = jsonObj.getLong("finishTime");
			}
			if(jsonObj.has("receiveUserIds")) {
				this.receiveUserIds = jsonObj.getString("receiveUserIds");
			}
			
			if(jsonObj.has("result")) {
				this.result = jsonObj.getString("result");				
			}
			
			if(jsonObj.has("sumSend")) {
				this.sumSend = jsonObj.getInt("sumSend");				
			}
			
			if(jsonObj.has("sumRecrueive")) {
				this.sumRecrueive = jsonObj.getInt("sumRecrueive");				
			}
			
			if(jsonObj.has("sumFinish")) {
				this.sumFinish = jsonObj.getInt("sumFinish");				
			}
			
			if(jsonObj.has("todoInfoList")) {
				String toDos = jsonObj.getString("todoInfoList");
				// Children get the same context. A malformed array yields null here instead of
				// throwing.
				toDoItemList = pareseToDoList(context, toDos);;
			}
		} catch (Exception e) {
			LogUtil.e("NET", ToDo.class.getName(), e.getMessage());
		}
		
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		return new JSONObject();
	}
	
	public Map<String, Object> toAddMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("receiveUserIds", receiveUserIds);
		params.put("companyId", companyId);
		params.put("content", content);
		params.put("expiringDate", expiringDate);
		params.put("userId", userId);		
		params.put("todoType", "0");
		params.put("classPk", 0);
		return params;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getInputTime() {
		return inputTime;
	}

	public void setInputTime(long inputTime) {
		this.inputTime = inputTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getReceiveFlag() {
		return receiveFlag;
	}

	public void setReceiveFlag(int receiveFlag) {
		this.receiveFlag = receiveFlag;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMediaInfoIds() {
		return imageUrlSet;
	}

	public void setMediaInfoIds(String mediaInfoIds) {
		this.imageUrlSet = mediaInfoIds;
	}

	public long getExpiringDate() {
		return expiringDate;
	}

	public void setExpiringDate(long expiringDate) {
		this.expiringDate = expiringDate;
	}

	public int getTodoType() {
		return todoType;
	}

	public void setTodoType(int todoType) {
		this.todoType = todoType;
	}

	public long getClassPk() {
		return classPk;
	}

	public void setClassPk(long classPk) {
		this.classPk = classPk;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getLogIamge() {
		return logIamge;
	}

	public void setLogIamge(String logIamge) {
		this.logIamge = logIamge;
	}
	
	public String getReceiveUserIds() {
		return receiveUserIds;
	}

	public void setReceiveUserIds(String receiveUserIds) {
		this.receiveUserIds = receiveUserIds;
	}

	public int getSumSend() {
		return sumSend;
	}

	public void setSumSend(int sumSend) {
		this.sumSend = sumSend;
	}

	public int getSumRecrueive() {
		return sumRecrueive;
	}

	public void setSumRecrueive(int sumRecrueive) {
		this.sumRecrueive = sumRecrueive;
	}

	public int getSumFinish() {
		return sumFinish;
	}

	public void setSumFinish(int sumFinish) {
		this.sumFinish = sumFinish;
	}

	public List<ToDo> getToDoItemList() {
		return toDoItemList;
	}

	public void setToDoItemList(List<ToDo> toDoItemList) {
		this.toDoItemList = toDoItemList;
	}
	
	/**
	 * Returns null only if the text is not a JSON array. If element i is not an object, the
	 * exception is caught and the items parsed before i are returned. Child parse errors are
	 * swallowed inside fromJsonObject, so a bad child still gets added partly filled.
	 */
	private List<ToDo> pareseToDoList(Context context, String toDos) {
		List<ToDo> list=null;
		try {
			JSONArray array = new JSONArray(toDos);
			if(array !=null) {
				list = new ArrayList<ToDo>();
				for(int i=0; i<array.length();++i) {
					ToDo model = new ToDo();
					JSONObject json = array.getJSONObject(i);
					model.fromJsonObject(context,json);
					list.add(model);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<String> getImgList() {
		return imgList;
	}
	
	/**
	 * Entries align by index with getImgList. Both are null when no non-empty imageUrlSet was
	 * parsed.
	 */
	public List<String> getFullImgList(){
		return aImgList;
	}

	
}
