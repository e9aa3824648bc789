/*
 * Stores one company follow-up record in the "company_trace" table through ORMLite annotations,
 * and moves it between server JSON, a request parameter map and plain getters and setters.
 * fromJsonObject fills the fields from a server object keyed by "tid". toJsonObject writes back
 * only that id. toAddMap collects the editable fields for a request and leaves out the id and
 * traceTime.
 */
package com.daldelor.mobilecrm.model.user;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@DatabaseTable(tableName = "company_trace")
/**
 * 公司跟进任务
 */
public class CompanyTrace extends BaseDaoModel implements Serializable
{
    /**
     * The fixed serialVersionUID keeps Java serialization from deriving a new one when fields
     * change, so objects serialized before such a change still deserialize.
     */
    private static final long serialVersionUID = 6929438639338819260L;

    /**
     * id = true makes "tid" the primary key without generation, so the value must come from the
     * JSON or setId before the row is stored.
     */
    @DatabaseField(id = true, columnName = "tid")
    private long id;
    @DatabaseField(columnName = "company_id")
    private long companyId;
    @DatabaseField(columnName = "trace_person")
    private long tracePerson;
    @DatabaseField(columnName = "trace_time")
    private long traceTime;
    @DatabaseField(columnName="status")
    private int status;
    @DatabaseField(columnName = "reception_user_id")
    private long receptionUserId;
    @DatabaseField(columnName = "reception_user_phone")
    private String receptionUserPhone;
    @DatabaseField(columnName = "reception_user_opinion")
    private String receptionUserOpinion;
    @DatabaseField(columnName="result")
    private String result;

    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception
    {
        try
        {
            // "tid" is read without a has() check: if it is missing, getLong throws, the catch
            // below takes over, and none of the fields are changed.
            id = jsonObj.getLong("tid");

            // The remaining keys are optional; an absent key leaves the current value, which is 0
            // or null on a fresh object. A wrongly typed value stops the parse partway, so fields
            // read before it stay updated and the later ones do not.
            if (jsonObj.has("companyId"))
                companyId = jsonObj.getLong("companyId");
            if (jsonObj.has("tracePerson"))
                tracePerson = jsonObj.getLong("tracePerson");
            if (jsonObj.has("traceTime"))
                traceTime = jsonObj.getLong("traceTime");
            if (jsonObj.has("status"))
                status = jsonObj.getInt("status");
            if (jsonObj.has("receptionUserId"))
                receptionUserId = jsonObj.getLong("receptionUserId");
            if (jsonObj.has("receptionUserPhone"))
                receptionUserPhone = jsonObj.getString("receptionUserPhone");
            if (jsonObj.has("receptionUserOpinion"))
                receptionUserOpinion = jsonObj.getString("receptionUserOpinion");
            if (jsonObj.has("result"))
                result = jsonObj.getString("result");
        }
        catch (Exception e)
        {
            // Errors are logged under the "NET" tag and swallowed, so despite the throws clause a
            // caller never learns that parsing failed.
            LogUtil.e("NET", CompanyTrace.class.getName(), e.getMessage());
        }
    }

    @Override
    public JSONObject toJsonObject() throws Exception
    {
        JSONObject jsonObj = new JSONObject();
        
        try
        {
            // Only the id is serialized, so passing the result back through fromJsonObject
            // restores tid and nothing else.
            jsonObj.put("tid", this.getId());

        }
        catch (Exception e)
        {
            LogUtil.e("NET", CompanyTrace.class.getName(), e.getMessage());
        }

        return jsonObj;
    }
    
    /**
     * Primitives are autoboxed and null strings go in as null values. If this map is passed to
     * BaseInterfaceManager.post, its companyId is kept, because post only adds keys that are
     * missing.
     */
    public Map<String, Object> toAddMap()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("companyId", companyId);
        params.put("tracePerson", tracePerson);
        params.put("status", status);
        params.put("receptionUserId", receptionUserId);
        params.put("receptionUserPhone", receptionUserPhone);
        params.put("receptionUserOpinion", receptionUserOpinion);
        params.put("result", result);
        return params;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(long companyId)
    {
        this.companyId = companyId;
    }

    public long getTracePerson()
    {
        return tracePerson;
    }

    public void setTracePerson(long tracePerson)
    {
        this.tracePerson = tracePerson;
    }

    public long getTraceTime()
    {
        return traceTime;
    }

    public void setTraceTime(long traceTime)
    {
        this.traceTime = traceTime;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public long getReceptionUserId()
    {
        return receptionUserId;
    }

    public void setReceptionUserId(long receptionUserId)
    {
        this.receptionUserId = receptionUserId;
    }

    public String getReceptionUserPhone()
    {
        return receptionUserPhone;
    }

    public void setReceptionUserPhone(String receptionUserPhone)
    {
        this.receptionUserPhone = receptionUserPhone;
    }

    public String getReceptionUserOpinion()
    {
        return receptionUserOpinion;
    }

    public void setReceptionUserOpinion(String receptionUserOpinion)
    {
        this.receptionUserOpinion = receptionUserOpinion;
    }

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }
}
