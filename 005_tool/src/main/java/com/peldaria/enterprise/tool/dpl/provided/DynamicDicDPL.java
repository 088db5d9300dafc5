/*
 * Reads a CSV whose first row names the columns and turns a data row into a map from each name to
 * its cell, after expanding each ${...} expression in the cell. parse finds each expression and
 * process splits it into a function name and comma-separated arguments. Arguments are evaluated
 * first, and then a public static method of this class with that name is invoked through
 * reflection. The latest map is put into the locker under a fixed key, and getData returns what
 * the locker holds for that key when it has one.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.ExcelCSVParser;
import com.peldaria.enterprise.tool.dpl.DPLException;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Dynamic Dictionary data production layer.
 *
 * This is an extension of the Hash DPL. The function will be replace by values,
 * such as date, text, unique index, random values.
 *
 * Every contain field in the csv ${function(parameter, function2(paramenter,
 * ..., paramenter), ..., paramenter)} will be executed and will result in the
 * real value.
 *
 * There are the current functions: month(); dayOfMonth(); add(data1, data2,
 * ...); unique(); random(); random(maxValue); random(minValue, maxValue);
 *
 */
public class DynamicDicDPL implements MapDPL {

    private String[][] parsedFile;
    /**
     * Number of data rows, with the header row excluded.
     */
    private int length;
    private final TheLocker locker = new TheLocker();
    private static final String Start = "${";
    private static final String DynamicDicDPL = "DynamicDicDPL";
    private static final int StartSize = Start.length();
    private static final String End = "}";
    private static final int EndSize = End.length();

    @Override
    public void setup() throws DPLException {
        throw new DPLException("Setup without parameters is not allow. Please use setup with filename");
    }

    public void setup(String filename) throws DPLException {
        try (FileInputStream fos = new FileInputStream(filename)) {
            InputStreamReader isr = new InputStreamReader(fos, Charset.forName("UTF-8"));
            ExcelCSVParser shredder = new ExcelCSVParser(isr);
            parsedFile = shredder.getAllValues();
            // The header is excluded, so getRandomData draws from data rows 0 to length - 1.
            length = parsedFile.length - 1;
        } catch (Exception e) {
            System.out.println("DynamicDicDPL exception: File error reading " + filename);
            DPLException dpl = new DPLException();
            dpl.setStackTrace(e.getStackTrace());
            // The new exception keeps the stack trace of the failure, but not its message or
            // cause.
            throw dpl;
        }
    }

    /**
     * Expands the first ${...} and recurses on the text after it, so every expression from left to
     * right is replaced. The end of an expression is the first } after its start. For example,
     * "id-${add(2,3)}x" becomes "id-" + "5" + parse("x"), which is "id-5x". A ${ with no closing }
     * makes substring throw.
     */
    protected static String parse(String data) throws Exception {
        String result;
        if (data.contains(Start)) {
            int startFunction = data.indexOf(Start);
            int endFunction = data.indexOf(End, data.indexOf(Start));
            result = data.substring(0, startFunction)
                    + process(data.substring(startFunction + StartSize, endFunction))
                    + parse(data.substring(endFunction + EndSize));
        } else {
            result = data;
        }
        return result;
    }

    private static String process(String function) throws Exception {
        // Text with no "(" is returned literally, so ${abc} gives abc and a plain argument such as
        // 5 stays 5.
        if (!function.contains("(")) {
            return function;
        }
        int startParams = function.indexOf("(");

        // lastIndexOf pairs the first "(" with the last ")", so a call nested inside the argument
        // list stays whole.
        int endParams = function.lastIndexOf(")");
        String functionName = function.substring(0, startParams).trim();
        String paramsString = function.substring(startParams + 1, endParams).trim();
        if (paramsString.isEmpty()) {
            return process(functionName, new String[0]);
        }

        // The argument list is split as one CSV line, and each piece is processed in turn. In
        // add(2,random(10)), random(10) is evaluated before add runs.
        String[] params = CSVParser.parse(paramsString)[0];
        for (int i = params.length - 1; i >= 0; i--) {
            params[i] = process(params[i]);
        }
        return process(functionName, params);
    }

    /**
     * unique, month and dayOfMonth are looked up as no-argument methods, and any other name must
     * match a static method here that takes String[]; an unknown name makes getMethod throw
     * NoSuchMethodException. The target is null because the methods are static. args is wrapped in
     * an Object[] so it reaches the method as its single String[] parameter.
     */
    private static String process(String functionName, String[] args) throws Exception {
        String result;
        switch (functionName) {
            case "unique":
            case "month":
            case "dayOfMonth":
                Method m = DynamicDicDPL.class.getMethod(functionName);
                result = m.invoke(null) + "";
                break;
            default:
                m = DynamicDicDPL.class.getMethod(functionName, String[].class);
                result = m.invoke(null, new Object[]{args}) + "";
        }
        return result;
    }

    /**
     * Returns 30 characters, each picked independently at random from letters.
     */
    public static String unique() {
        String letters = "ABCDEFGHIJKLMOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        char[] chars = new char[30];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = letters.charAt((int) (Math.random() * letters.length()));
        }
        return new String(chars);
    }

    /**
     * With one argument the result runs from 0 to max - 1, so random(10) gives 0 to 9. With two,
     * random(5,8) gives 5, 6 or 7, because the int cast truncates. Any other count returns a raw
     * double in [0, 1).
     */
    public static String random(String[] options) {
        int init, end;
        switch (options.length) {
            case 1:
                return ((int) (Math.random() * (Integer.parseInt(options[0])))) + "";
            case 2:
                init = Integer.parseInt(options[0]);
                end = Integer.parseInt(options[1]);
                return ((int) (init + Math.random() * (end - init))) + "";
            default:
                return Math.random() + "";
        }
    }

    /**
     * Uses the same ranges as random, but %.0f rounds to the nearest whole number, so
     * randomFloat(5,8) can yield 8. Any other count returns an unformatted double.
     */
    public static String randomFloat(String[] options) {
        float init, end;
        switch (options.length) {
            case 1:
                return String.format("%.0f", (float) (Math.random() * (Float.parseFloat(options[0]))));
            case 2:
                init = Float.parseFloat(options[0]);
                end = Float.parseFloat(options[1]);
                return String.format("%.0f", (float) (init + Math.random() * (end - init)));
            default:
                return Math.random() + "";
        }
    }

    /**
     * Starts from the first argument and adds the rest, so add(1,2,3) gives 6. An empty list
     * throws at params[0].
     */
    public static String add(String[] params) {
        int init = Integer.parseInt(params[0]);
        for (int i = params.length - 1; i > 0; i--) {
            init = init + Integer.parseInt(params[i]);
        }
        return init + "";
    }

    /**
     * Subtracts each later argument from the first, so sub(10,3,2) gives 5.
     */
    public static String sub(String[] params) {
        int init = Integer.parseInt(params[0]);
        for (int i = params.length - 1; i > 0; i--) {
            init = init - Integer.parseInt(params[i]);
        }
        return init + "";
    }

    /**
     * Reads today's day in the JVM's default time zone.
     */
    public static String dayOfMonth() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH) + "";
    }

    public static String month() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH counts from 0, so 1 is added and January gives "1".
        return (cal.get(Calendar.MONTH) + 1) + "";
    }

    /**
     * File row iPosition + 1 is paired with header row 0, so index 0 is the first data row. Only
     * the cells that both rows share are used. A repeated header name keeps the later column's
     * value. Cells are parsed here, so unique and random produce fresh values on every build.
     */
    private HashMap toHashMap(int iPosition) throws Exception {
        HashMap map = new HashMap();
        int size = Math.min(parsedFile[iPosition + 1].length, parsedFile[0].length);
        for (int i = 0; i < size; i++) {
            map.put(parsedFile[0][i], parse(parsedFile[iPosition + 1][i]));
        }
        return map;
    }

    public HashMap getDataByIndex(int index) throws Exception {
        HashMap result = toHashMap(index);
        // Later getData calls return this same map, with its expressions already evaluated.
        locker.put(DynamicDicDPL, result);
        return result;
    }

    public HashMap getRandomData() throws Exception {
        return getDataByIndex((int) (Math.random() * length));
    }

    /**
     * Builds from the first data row every time, since no position is kept here; each call
     * evaluates that row's expressions again.
     */
    public HashMap getNextData() throws Exception {
        HashMap result = toHashMap(0);
        locker.put(DynamicDicDPL, result);
        return result;
    }

    /**
     * Returns the stored map when there is one; otherwise it evaluates the first data row and
     * stores the result.
     */
    public synchronized HashMap getData() throws Exception {
        if (locker.containsKey(DynamicDicDPL)) {
            return (HashMap) locker.get(DynamicDicDPL);
        }
        return getNextData();
    }

    /**
     * The locker is left untouched, so getData can still return the last stored map.
     */
    public void tearDown() {
        parsedFile = null;
        length = 0;
    }

    /**
     * Walks file rows 0 to length - 1 and prints the cells separated by tabs, with an empty line
     * after the header row.
     */
    public void print() {
        for (int i = 0; i < length; i++) {
            if (i == 1) {
                System.out.println();
            }
            int size = parsedFile[i].length;
            for (int j = 0; j < size; j++) {
                System.out.print(parsedFile[i][j] + "\t\t");
            }
            System.out.println();
        }
    }

    @Override
    public boolean hasMoreData() {
        // Always true, because nothing here tracks progress through the rows.
        return true;
    }

    @Override
    public boolean hasMore() {
        return hasMoreData();
    }
}
