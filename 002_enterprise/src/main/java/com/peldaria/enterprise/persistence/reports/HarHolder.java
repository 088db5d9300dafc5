/*
 * Carries an id, a JSON document, a file name and raw file bytes, and serializes everything except
 * the bytes.
 */
package com.peldaria.enterprise.persistence.reports;

import org.json.JSONException;
import org.json.JSONObject;

public class HarHolder {
  public int id;
  public JSONObject json;
  public String fileName;
  public byte[] fileContent;
  
  public JSONObject toJSON() throws JSONException {
    JSONObject obj = new JSONObject();
    obj.put("id", id);
    // The nested JSON is stored as its string text, not as an object.
    obj.put("json", json.toString());
    obj.put("fileName", fileName);
    return obj;
  }
  
  public HarHolder(int theId, JSONObject json, String fileName, byte[] fileContent) {
    id = theId;
    this.json = json;
    this.fileName = fileName;
    this.fileContent = fileContent;
  }
  
}
