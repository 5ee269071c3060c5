/*
 * Holds one completed task or ad record as String fields built from a JSON object. The JSONObject
 * constructor copies each key of the same name and stores an empty string when the key is absent
 * or JSON null, so after it no field is null; the no-argument constructor leaves them null.
 * FeDataPackage.getFetaskFromString creates one per array element, and FePullAdapter shows
 * ad_name, time and points prefixed by "+".
 */
package io.influx.fe.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeTask implements Serializable {

	public String id;// 主键
	public String uid;// 用户ID
	public String agent_id;// 广告主ID
	public String sales_id;// 广告ID
	public String api;// 广告API
	public String order_id;// 订单ID
	public String ad_id;// 广告ID
	public String ad_name;// 广告名称
	public String org_points;// 广告原始积分
	/**
	 * Shown as text by FePullAdapter; no numeric parsing happens here.
	 */
	public String points;// 广告实际获赠积分
	public String app_code;// 广告参数
	public String param;// 广告回调参数
	public String postdata;// 数据包
	public String agt_process;// 广告进程
	public String created;// 创建时间
	public String updated;// 修改时间
	public String time;// 执行时间

	public FeTask() {

	}

	/**
	 * getString's JSONException propagates. In FeDataPackage it ends the loop, so later elements
	 * of the array are dropped.
	 */
	public FeTask(JSONObject jsonobj) throws JSONException {

		// isNull is true both for a missing key and for JSON null, and either case becomes an
		// empty string.
		if (!jsonobj.isNull("id"))
			this.id = jsonobj.getString("id");
		else
			this.id = "";

		if (!jsonobj.isNull("uid"))
			this.uid = jsonobj.getString("uid");
		else
			this.uid = "";

		if (!jsonobj.isNull("agent_id"))
			this.agent_id = jsonobj.getString("agent_id");
		else
			this.agent_id = "";

		if (!jsonobj.isNull("sales_id"))
			this.sales_id = jsonobj.getString("sales_id");
		else
			this.sales_id = "";

		if (!jsonobj.isNull("api"))
			this.api = jsonobj.getString("api");
		else
			this.api = "";

		if (!jsonobj.isNull("order_id"))
			this.order_id = jsonobj.getString("order_id");
		else
			this.order_id = "";

		if (!jsonobj.isNull("ad_id"))
			this.ad_id = jsonobj.getString("ad_id");
		else
			this.ad_id = "";

		if (!jsonobj.isNull("ad_name"))
			this.ad_name = jsonobj.getString("ad_name");
		else
			this.ad_name = "";

		if (!jsonobj.isNull("org_points"))
			this.org_points = jsonobj.getString("org_points");
		else
			this.org_points = "";

		if (!jsonobj.isNull("points"))
			this.points = jsonobj.getString("points");
		else
			this.points = "";

		if (!jsonobj.isNull("app_code"))
			this.app_code = jsonobj.getString("app_code");
		else
			this.app_code = "";

		if (!jsonobj.isNull("param"))
			this.param = jsonobj.getString("param");
		else
			this.param = "";

		if (!jsonobj.isNull("postdata"))
			this.postdata = jsonobj.getString("postdata");
		else
			this.postdata = "";

		if (!jsonobj.isNull("agt_process"))
			this.agt_process = jsonobj.getString("agt_process");
		else
			this.agt_process = "";

		if (!jsonobj.isNull("created"))
			this.created = jsonobj.getString("created");
		else
			this.created = "";

		if (!jsonobj.isNull("updated"))
			this.updated = jsonobj.getString("updated");
		else
			this.updated = "";

		if (!jsonobj.isNull("time"))
			this.time = jsonobj.getString("time");
		else
			this.time = "";

	}

	/**
	 * Builds a one-line debug string from the fields; any null field appears as the word null.
	 */
	@Override
	public String toString() {
		return "FeTask [id=" + id + ", uid=" + uid + ", agent_id=" + agent_id + ", sales_id=" + sales_id + ", api="
				+ api + ", order_id=" + order_id + ", ad_id=" + ad_id + ", ad_name=" + ad_name + ", org_points="
				+ org_points + ", app_code=" + app_code + ", param=" + param + ", postdata=" + postdata
				+ ", agt_process=" + agt_process + ", created=" + created + ", updated=" + updated + ", time=" + time
				+ "]";
	}

	/**
	 * Must stay fixed so earlier serialized FeTask data still deserializes; a change triggers
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 5539337853369484215L;

}
