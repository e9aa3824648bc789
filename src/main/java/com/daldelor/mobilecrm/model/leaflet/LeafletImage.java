/*
 * Pairs an image id string with an image address, filled either by Leaflet.getLeafletImages or by
 * fromJsonObject from the imageId and imagePath keys, and compared by id alone.
 */
package com.daldelor.mobilecrm.model.leaflet;

import com.daldelor.raf.model.BaseDaoModel;

import java.io.Serializable;

import org.json.JSONObject;

public class LeafletImage extends BaseDaoModel implements Serializable {

    private static final long serialVersionUID = -980735762013757820L;

    /** 图片ID*/
    private String tid;

    /** 图片url*/
    private String imageUrl;

    public String getTid() {
        return tid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        if(jsonObj.has("imageId")){
            this.tid = jsonObj.getString("imageId");
        }
        if(jsonObj.has("imagePath")){
            this.imageUrl = jsonObj.getString("imagePath");
        }
    }

    /**
     * Returns null rather than a JSON object, so an image cannot be serialized through this
     * method.
     */
    @Override
    public JSONObject toJsonObject() throws Exception {
        return null;
    }

    /**
     * Two images are equal when their tid strings match, whatever their addresses; hashCode hashes
     * tid alone so that it agrees with this.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false;
        }
        if(!(o instanceof LeafletImage)){
            return false;
        }
        LeafletImage leafletImage = (LeafletImage) o;

        if(this.tid.equals(leafletImage.getTid())){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return tid == null ? 0 : tid.hashCode();
    }
}
