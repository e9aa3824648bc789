/*
 * Extends a sales log entry with the id and name of the record it came from, both read from a
 * nested "recordSource" object. It also serves as a timeline item: getRefrenceName returns the
 * source name, and getTime returns the log's input time. Two entries are equal when their ids
 * match.
 */
package com.daldelor.mobilecrm.model.record;

import com.daldelor.raf.ui.view.timeline.TimeLineContent;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "sales_trends")
public class SalesTrends extends SalesLog implements TimeLineContent
{
	@DatabaseField(columnName = "source_id")
	private long recordRefrenceId;	//记录来源id

	@DatabaseField(columnName = "source_name")
	private String recordRefrenceName;	//记录来源名称

	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception
	{
		// The parent's fields are parsed first. The source fields are filled only when
		// "recordSource" and its own keys are present, so a missing key keeps the earlier value.
		super.fromJsonObject(jsonObj);
		if (jsonObj.has("recordSource"))
		{
			JSONObject recordSource = jsonObj.getJSONObject("recordSource");
			if (recordSource.has("tid"))
			{
				recordRefrenceId = recordSource.getLong("tid");
			}
			if (recordSource.has("name"))
			{
				recordRefrenceName = recordSource.getString("name");
			}
		}
	}

	public long getRecordRefrenceId()
	{
		return recordRefrenceId;
	}

	public String getRecordRefrenceName()
	{
		return recordRefrenceName;
	}

	public void setRecordRefrenceId(long recordRefrenceId)
	{
		this.recordRefrenceId = recordRefrenceId;
	}

	public void setRecordRefrenceName(String recordRefrenceName)
	{
		this.recordRefrenceName = recordRefrenceName;
	}

	@Override
	public String getRefrenceName()
	{
		return recordRefrenceName;
	}

	@Override
	public Long getTime()
	{
		return super.getInputTime();
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof SalesTrends)
		{
			SalesTrends oSalesTrends = (SalesTrends) o;
			if (oSalesTrends.getId() == this.getId())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Hashes the id's decimal string; for example, id 42 hashes "42". Equal ids, which equals
		// treats as equal objects, therefore always give equal hashes.
		return String.valueOf(getId()).hashCode();
	}
}
