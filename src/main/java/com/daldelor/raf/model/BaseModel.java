/*
 * Contract for models that convert to and from an org.json JSONObject; either direction may throw.
 */
package com.daldelor.raf.model;

import org.json.JSONObject;

public abstract class BaseModel {
    
    public abstract void fromJsonObject(JSONObject jsonObj) throws Exception;
    
    public abstract JSONObject toJsonObject() throws Exception;
}
