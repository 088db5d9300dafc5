package com.peldaria.enterprise.tool.dpl;

/** 
 * Utility that passes through whether data remains.
 */
public class MoreData {
	
  /**
   * Returns its argument unchanged and keeps no state.
   */
  public static boolean hasMore(boolean condition){
	return condition;	
  }
  
}
