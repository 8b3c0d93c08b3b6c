package com.solretro.modulehsdwatch.bean;

import java.util.List;

/**
 * A province and its cities, as the cities' list has them.
 */
public class ProvinceDataBean {
    private String name;
    private List<String> city;

    public String getName() {
        return name;
    }

    public List<String> getCity() {
        return city;
    }
}
