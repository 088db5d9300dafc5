/*
 * Plain mutable holder for summary statistics, percentiles and success/failure counts.
 */
package com.peldaria.enterprise.persistence.reports;

public class PercentileEntry {
  public int avg;
  public int max;
  public int min;
  public double stdDev;
  public int p1, p2, p3;
  public int total;
  public int success;
  public int failures;
  public int median;
  public int mode;
}
