package com.peldaria.enterprise.persistence.reports;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tree node for report details; children keep insertion order, which sets the order of the JSON
 * output.
 */
public class DetailsHolder {
  
  public String name;
  public String type;
  public int id;
  public LinkedHashMap<String, DetailsHolder> children;
  
  /**
   * Serializes the subtree recursively, with an empty array for leaves.
   */
  public JSONObject toJSON() throws JSONException {
    JSONObject obj = new JSONObject();
    obj.put("id", id);
    obj.put("type", type);
    obj.put("name", name);
    JSONArray jsonChildren = new JSONArray();
    obj.put("children", jsonChildren);
    for (DetailsHolder child : children.values()) {
      jsonChildren.put(child.toJSON());
    }
    return obj;
  }
  
  /**
   * Merges by name: a new name is stored as is, and an existing name has the incoming
   * grandchildren merged into it recursively, so the incoming node's own id and type are dropped.
   */
  public void addHolder(String childName, DetailsHolder child) {
    
    // check if there is a child with that name,
    if (children.containsKey(childName)) {
      
      // if this is the child name,
      // the grandchildren should be added to the grandchildren.
      DetailsHolder myChild = children.get(childName);
      for (Map.Entry<String, DetailsHolder> keyPair: child.children.entrySet()){
        myChild.addHolder(keyPair.getKey(), keyPair.getValue());
      }
      
    } else {
      
      // the child is not here, add it.
      children.put(childName, child);
      
    }
  }
  
  public DetailsHolder(String theName, String theType, int theId) {
    name = theName;
    type = theType;
    id = theId;
    children = new LinkedHashMap<String, DetailsHolder>();
  }
  
}
