package com.normevik.bluetoothlib.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The units a device supports, as the server gives them: "kind:unit,unit;kind:unit" (kind 2: heights).
 */
public class BleUnitUtils {

    /** The units of that kind, null when the device names none. */
    public static List<Integer> getUnits(String kind, String supportUnit) {
        if (supportUnit == null) return null;
        for (String units : supportUnit.split(";")) {
            String[] kindUnits = units.split(":");
            if (kindUnits.length == 2 && kindUnits[0].trim().equals(kind)) {
                List<Integer> list = new ArrayList<>();
                for (String unit : kindUnits[1].split(",")) list.add(Integer.parseInt(unit.trim()));
                return list;
            }
        }
        return null;
    }
}
