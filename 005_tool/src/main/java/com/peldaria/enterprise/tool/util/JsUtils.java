package com.peldaria.enterprise.tool.util;

/**
 * The object JsDPL hands to its scripts as "_utils".
 */
public class JsUtils {
}
