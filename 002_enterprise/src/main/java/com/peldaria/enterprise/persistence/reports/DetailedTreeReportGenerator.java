/*
 * Reads one stored scenario execution through Hibernate and flattens its tree of detailed elements
 * into a JSON array of testcases. Each testcase holds steps, and each step holds requests with a
 * MIME type, a report URL and response text. getDetailedTree walks the tree level by level. It
 * uses getChild to pick the single child of a given type and getChildren to list every child,
 * using the child's definition value as its name. Each call opens its own session and closes it in
 * a finally block; close() shuts the shared session factory, after which no more trees can be
 * read.
 */
package com.peldaria.enterprise.persistence.reports;

import com.peldaria.enterprise.persistence.util.HibernateUtil;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.utp.persistence.UTPEntitiesGenerator;
import com.peldaria.utp.persistence.entitites.Definition;
import com.peldaria.utp.persistence.entitites.DetailedElement;
import com.peldaria.utp.persistence.entitites.DetailedElementChild;
import com.peldaria.utp.persistence.entitites.DetailedTypeRequest;
import com.peldaria.utp.persistence.entitites.UTPIterationPerExecution;
import com.peldaria.utp.persistence.entitites.UTPScenarioExecution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetailedTreeReportGenerator {
  
  /**
   * Owns the session factory built from the constructor's configuration; every session this
   * generator uses comes from it.
   */
  protected HibernateUtil hibernateUtil;
  
  public void close() {
    hibernateUtil.closeFactory();
  }
  
  public DetailedTreeReportGenerator() {
    // With an empty map, only the bundled Hibernate configuration file and the fixed pool settings
    // apply.
    this(new HashMap<String,String>());
  }
  
  public DetailedTreeReportGenerator(HashMap<String,String> conf) {
    hibernateUtil = new HibernateUtil(conf);
  }
  
  /**
   * Prints each child as "type value" depth-first, indenting one extra space per level, so a
   * child's own children are printed before its next sibling.
   */
  protected void printDetailedData(Session sess, DetailedElement dbDetailedElement, int spaces) {
    for (DetailedElementChild child : dbDetailedElement.getDetailedElementChildList()) {
      for (int i = spaces; i > 0; i--) {
        System.out.print(" ");
      }
      
      System.out.println(child.getType().getDefinitionValue() + " " + child.getChild());
      printDetailedData(sess, child.getDetailedElement(), spaces + 1);
    }
  }
  
  /**
   * Keeps the order the entity returns its children in, pairing each child's definition value
   * (used as the display name) with its element.
   */
  protected ArrayList<Pair<String, DetailedElement>> getChildren(Session sess, DetailedElement dbDetailedElement) {
    ArrayList<Pair<String, DetailedElement>> entries = new ArrayList<Pair<String, DetailedElement>>();
    for (DetailedElementChild child : dbDetailedElement.getDetailedElementChildList()) {
      entries.add(new Pair<String, DetailedElement>(child.getType().getDefinitionValue(), child.getDetailedElement()));
    }
    return entries;
  }
  
  /**
   * Returns the first child whose type equals the given definition, so a duplicated type yields
   * only its earliest entry. No match throws a RuntimeException carrying NO_DETAILS, which aborts
   * the whole tree.
   */
  protected DetailedElement getChild(DetailedElement father, Definition type) {
    for (DetailedElementChild dbChild : father.getDetailedElementChildList()) {
      if (dbChild.getType().equals(type)) {
        return dbChild.getDetailedElement();
      }
    }
    throw new RuntimeException(UTPEntitiesGenerator.NO_DETAILS);
  }
  
  public JSONArray getDetailedTree(long executionID) throws Exception {
    Session sess = hibernateUtil.openSession();
    try {
      try {
        
        JSONArray jsonTestcases = new JSONArray();
        
        // The external execution ID is mapped to the stored primary key before the lookup.
        UTPScenarioExecution dbExecution = (UTPScenarioExecution) sess.get(UTPScenarioExecution.class, UTPEntitiesGenerator.getScenarioExecutionID(executionID));
        List<UTPIterationPerExecution> dbIterations = dbExecution.getUTPIterationPerExecutionList();
        
        for (UTPIterationPerExecution dbIteration : dbIterations) {
          
          // get the list of global testcases
          DetailedElement testcase = getChild(dbIteration.getDetails(), UTPEntitiesGenerator.Testcase);
          ArrayList<Pair<String, DetailedElement>> globalTestcases = getChildren(sess, testcase);
          
          for (Pair<String, DetailedElement> globalTestcase : globalTestcases) {
            
            // get the subtestcase
            DetailedElement testcaseNames = getChild(globalTestcase.second, UTPEntitiesGenerator.Testcase);
            for (Pair<String, DetailedElement> testcaseName : getChildren(sess, testcaseNames)) {
              
              // One object is made per sub-testcase name, but it carries the global testcase's
              // name, so a global testcase with two sub-testcases yields two entries with the same
              // name.
              JSONObject jsonTestcase = new JSONObject();
              // Adding the object before filling it works because the array holds the object
              // itself, so later puts show up in the result.
              jsonTestcases.put(jsonTestcase);
              jsonTestcase.put("name", globalTestcase.first);
              
              JSONArray jsonSteps = new JSONArray();
              jsonTestcase.put("steps", jsonSteps);
              
              for (Pair<String, DetailedElement> stepName : getChildren(sess, testcaseName.second)) {
                
                JSONObject jsonStep = new JSONObject();
                jsonSteps.put(jsonStep);
                jsonStep.put("name", stepName.first);
                
                JSONArray jsonReqs = new JSONArray();
                jsonStep.put("requests", jsonReqs);
                
                for (Pair<String, DetailedElement> reqName : getChildren(sess, stepName.second)) {
                  
                  JSONObject jsonReq = new JSONObject();
                  jsonReqs.put(jsonReq);
                  
                  DetailedTypeRequest request = reqName.second.getDetailedTypeRequest();
                  jsonReq.put("mime", request.getMime().getDefinitionValue());
                  // The response bytes are fetched according to the request type, from the request
                  // element's Response data.
                  byte[] response = UTPEntitiesGenerator.getData(request.getRequestType(), reqName.second, UTPEntitiesGenerator.Response);
                  jsonReq.put("url", request.getReportURL().getDefinitionValue());
                  // The bytes are decoded with the platform default charset.
                  jsonReq.put("response", new String(response));
                  
                }
              }
              
            }
            
          }
          
        }
        
        return jsonTestcases;
        
      } catch (HibernateException ex) {
        // Rethrown unchanged; the finally block still closes the session and lowers the
        // open-session count.
        throw ex;
      }
    } finally {
      hibernateUtil.closeSession(sess);
    }
  }
  
}
