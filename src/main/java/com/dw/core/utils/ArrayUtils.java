/*
 * Three overloads remove the element at index by shifting later elements left inside the caller's
 * array, then copying its first length - 1 slots into a new array. Null or empty input is returned
 * as the same reference.
 */
package com.dw.core.utils;

public class ArrayUtils {
    public static Object[] deleteArrayByIndex(int index, Object[] array) {
        if (array == null || array.length == 0) {
            return array;
        }
        Object[] newObjArr = new Object[array.length - 1];
        try {
            // Example: [a,b,c,d] at index 1 leaves the input as [a,c,d,d] and returns [a,c,d]. An
            // index past the end skips the shift and drops the last element. A negative index
            // throws on first access, is caught, and leaves a result of default values.
            while (index < array.length - 1) {
                array[index] = array[++index];
            }
            System.arraycopy(array, 0, newObjArr, 0, newObjArr.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newObjArr;
    }

    public static long[] deleteArrayByIndex(int index, long[] array) {
        if (array == null || array.length == 0) {
            return array;
        }
        long[] newObjArr = new long[array.length - 1];
        try {
            while (index < array.length - 1) {
                array[index] = array[++index];
            }
            System.arraycopy(array, 0, newObjArr, 0, newObjArr.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newObjArr;
    }

    public static int[] deleteArrayByIndex(int index, int[] array) {
        if (array == null || array.length == 0) {
            return array;
        }
        int[] newObjArr = new int[array.length - 1];
        try {
            while (index < array.length - 1) {
                array[index] = array[++index];
            }
            System.arraycopy(array, 0, newObjArr, 0, newObjArr.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newObjArr;
    }
}
