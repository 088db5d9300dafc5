/*
 * Wraps Java varargs so callers can build primitive and boxed arrays from a list of values. Each
 * varargs method returns the array the call built, so passing an existing array gets that same
 * reference back rather than a copy. The class keeps no state.
 */
package com.peldaria.enterprise.tool.dpl.provided;

public class ArrayGenerator {

    /**
     * There is nothing to prepare, so this does nothing.
     */
    public void setup() {

    }

    public Object[] generateObjectArray(Object... obj) {
        return obj;
    }

    public String[] generateStringArray(String... obj) {
        return obj;
    }

    /**
     * A call with no arguments picks this overload over the varargs one, because Java tries
     * fixed-arity methods first; it returns a new empty array each time.
     */
    public String[] generateStringArray() {
        return new String[0];
    }

    public int[] generateIntArray(int... ints) {
        return ints;
    }

    public Integer[] generateArrayInteger(Integer... ints) {
        return ints;
    }

    public double[] generateDoubleArray(double... doubles) {
        return doubles;
    }

    public Double[] generateArrayDouble(Double... doubles) {
        return doubles;
    }

    public float[] generateFloatArray(float... floats) {
        return floats;
    }

    public Float[] generateArrayFloat(Float... floats) {
        return floats;
    }

    public short[] generateShortArray(short... shorts) {
        return shorts;
    }

    public Short[] generateArrayShort(Short... shorts) {
        return shorts;
    }

    public char[] generateChartArray(char... charts) {
        return charts;
    }

    public Character[] generateArrayCharater(Character... charts) {
        return charts;
    }

    public byte[] generateBytetArray(byte... bytes) {
        return bytes;
    }

    public Byte[] generatetArrayByte(Byte... bytes) {
        return bytes;
    }

    public boolean[] generateBooleanArray(boolean... booleans) {
        return booleans;
    }

    public Boolean[] generateArrayBoolean(Boolean... booleans) {
        return booleans;
    }
}
