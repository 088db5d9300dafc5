package com.peldaria.enterprise.tool.util;

/**
 * The object JsDPL hands to its scripts as "_app".
 */
public class PeldariaDate {
}
