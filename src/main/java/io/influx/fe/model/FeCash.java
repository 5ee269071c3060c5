/*
 * Holds one cash-out record as plain String fields, built from a JSON object. The JSONObject
 * constructor copies each key of the same name and stores an empty string when the key is absent
 * or JSON null, so after it no field is null; the no-argument constructor leaves every field null.
 * FeDataPackage.getFeCashFromString creates one per array element, and FePullAdapter reads
 * account, time and money for its rows.
 */
package io.influx.fe.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeCash implements Serializable {

	public String id;
	public String uid;
	public String mode;
	/**
	 * Kept as text, not a number; FePullAdapter prints it after a "+" sign without parsing it.
	 */
	public String money;
	public String points;
	public String account;
	public String is_catch;
	public String name;
	public String feedback;
	public String orgpoints;
	public String param;
	public String postdata;
	public String status;
	public String created;
	public String updated;
	public String time;
	public String tocashby;
	public String tocashed;

	/**
	 * Concatenates the fields from id through time for logging; a null field prints as the word
	 * null.
	 */
	@Override
	public String toString() {
		return "FeTask [id=" + id + ", uid=" + uid + ", mode=" + mode + ", money=" + money + ", points=" + points
				+ ", account=" + account + ", is_catch=" + is_catch + ", name=" + name + ", feedback=" + feedback
				+ ", orgpoints=" + orgpoints + ", param=" + param + ", postdata=" + postdata + ", status=" + status
				+ ", created=" + created + ", updated=" + updated + ", time=" + time + "]";
	}

	/**
	 * Must stay fixed, because changing it makes earlier serialized FeCash data fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 7856237127095920990L;

	public FeCash() {

	}

	/**
	 * A JSONException from getString is not caught here. FeDataPackage catches it outside its
	 * loop, so the returned list keeps only the records parsed before the failing one.
	 */
	public FeCash(JSONObject jsonobj) throws JSONException {

		if (!jsonobj.isNull("id"))
			this.id = jsonobj.getString("id");
		else
			this.id = "";

		if (!jsonobj.isNull("uid"))
			this.uid = jsonobj.getString("uid");
		else
			this.uid = "";

		if (!jsonobj.isNull("mode"))
			this.mode = jsonobj.getString("mode");
		else
			this.mode = "";

		if (!jsonobj.isNull("money"))
			this.money = jsonobj.getString("money");
		else
			this.money = "";

		if (!jsonobj.isNull("points"))
			this.points = jsonobj.getString("points");
		else
			this.points = "";

		if (!jsonobj.isNull("account"))
			this.account = jsonobj.getString("account");
		else
			this.account = "";

		if (!jsonobj.isNull("is_catch"))
			this.is_catch = jsonobj.getString("is_catch");
		else
			this.is_catch = "";

		if (!jsonobj.isNull("name"))
			this.name = jsonobj.getString("name");
		else
			this.name = "";

		if (!jsonobj.isNull("feedback"))
			this.feedback = jsonobj.getString("feedback");
		else
			this.feedback = "";

		if (!jsonobj.isNull("orgpoints"))
			this.orgpoints = jsonobj.getString("orgpoints");
		else
			this.orgpoints = "";

		if (!jsonobj.isNull("param"))
			this.param = jsonobj.getString("param");
		else
			this.param = "";

		if (!jsonobj.isNull("postdata"))
			this.postdata = jsonobj.getString("postdata");
		else
			this.postdata = "";

		if (!jsonobj.isNull("status"))
			this.status = jsonobj.getString("status");
		else
			this.status = "";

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

		if (!jsonobj.isNull("tocashby"))
			this.tocashby = jsonobj.getString("tocashby");
		else
			this.tocashby = "";

		if (!jsonobj.isNull("tocashed"))
			this.tocashed = jsonobj.getString("tocashed");
		else
			this.tocashed = "";

	}

}
