/*
 * A plain holder of nine strings with a getter and setter each. cells() returns them in column
 * order for ExcelUtil.writeObjListToExcel.
 */
package com.solretro.excellib;

/**
 * One row of a sheet: its cells value to value8, left to right.
 */
public class ProjectBean {
    /**
     * All nine start null, and a null cell is left empty when the row is written.
     */
    private String value, value1, value2, value3, value4, value5, value6, value7, value8;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public String getValue4() {
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    public String getValue5() {
        return value5;
    }

    public void setValue5(String value5) {
        this.value5 = value5;
    }

    public String getValue6() {
        return value6;
    }

    public void setValue6(String value6) {
        this.value6 = value6;
    }

    public String getValue7() {
        return value7;
    }

    public void setValue7(String value7) {
        this.value7 = value7;
    }

    public String getValue8() {
        return value8;
    }

    public void setValue8(String value8) {
        this.value8 = value8;
    }

    /**
     * Package-private. Each call returns a new array whose index is the column: value goes to
     * column 0 and value8 to column 8.
     */
    String[] cells() {
        return new String[]{value, value1, value2, value3, value4, value5, value6, value7, value8};
    }
}
