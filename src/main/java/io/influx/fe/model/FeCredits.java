/*
 * Holds one credits exchange option (id, icon, name, points, description) as Strings. The
 * JSONObject constructor stores an empty string for any key that is absent or JSON null.
 * FeDataPackage.getFeCreditsFromString builds the list, and FeWheelAdapter shows each name.
 */
package io.influx.fe.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeCredits implements Serializable {
	
	public String id;
	public String icon;
	public String name;
	public String points;
	public String description ;
	
	private static final long serialVersionUID = -3737509211300136959L;

	public FeCredits() {

	}
	
	/**
	 * Any JSONException from getString reaches the caller.
	 */
	public FeCredits(JSONObject jsonobj) throws JSONException {

		if (!jsonobj.isNull("id"))
			this.id = jsonobj.getString("id");
		else
			this.id = "";

		if (!jsonobj.isNull("icon"))
			this.icon = jsonobj.getString("icon");
		else
			this.icon = "";
		
		if (!jsonobj.isNull("name"))
			this.name = jsonobj.getString("name");
		else
			this.name = "";
		
		if (!jsonobj.isNull("points"))
			this.points = jsonobj.getString("points");
		else
			this.points = "";
		
		if (!jsonobj.isNull("description"))
			this.description = jsonobj.getString("description");
		else
			this.description = "";
		
	}
	
	

}
