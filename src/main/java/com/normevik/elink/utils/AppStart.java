/*
 * Maps each device type to the entry Activity of its module and starts it with the device's id and
 * name as extras. The map is filled once in a static block; startModuleActivity looks the type up
 * and silently does nothing for a type with no entry. Every started screen receives the same three
 * extras, whichever module it belongs to.
 */
package com.normevik.elink.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import cn.net.zalvotia.modulebodyfatscale.Activity.BodyFatMainActivity;
import cn.net.zalvotia.modulebodyfatscale.Wifi.BodyFatMainWifiBleActivity;
import cn.net.zalvotia.moudleAnemometer.activity.AneMainActivity;
import cn.net.zalvotia.wifibodyfatscale.Activity.MeActivity;
import com.callatro.moduleblebloodoxygen.activity.BleBloodOxygenMainActivity;
import com.normevik.modulebabyscale.activity.record.BabyRecordDataActivity;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.moduleforeheadthermometer.ForeheadMainActivity;
import com.normevik.moduleheightmeter.HeightMainActivity;
import com.normevik.modulelock.LockMainActivity;
import com.normevik.tpms.TpmsMainActivity;
import com.solretro.moduleweightheightscale.Activity.WeightHeightMainActivity;
import com.solretro.modulehsdwatch.WatchMainActivity;
import com.normevik.sphygmometer.SphyMainActivity;
import zalvotia.net.eightscale.Activity.EightBodyFatScaleMainActivity;
import zalvotia.net.modulebloodglucose.Activity.GlucoseMainActivity;
import zalvotia.net.modulegauzemask.Acitivity.MaskMainActivity;
import zalvotia.net.modulebroadcastscale.Activity.BroadcastBodyFatMainActivity;
import zalvotia.net.moduleinfraredtemp.Activity.InfraredMainActivity;
import zalvotia.net.toothbrush.Activity.ToothBrushMainActivity;

/**
 * Opens a device's module: each device type maps to the module's entry screen, which gets "device_id" and
 * "device_name" (and "AcToSFg", the page a personal centre opens on).
 */
public class AppStart {
    /**
     * Keyed by device type; filled only in the static block below and only read afterwards.
     */
    private static final Map<Integer, Class<? extends Activity>> MODULES = new HashMap<>();

    static {
        // Four types use literal numbers, the rest DeviceTypeUtils constants; a put with a key
        // already present replaces the earlier class, so if any two keys are equal the later line
        // wins.
        MODULES.put(14, BodyFatMainActivity.class);
        MODULES.put(17, BodyFatMainWifiBleActivity.class);
        MODULES.put(19, EightBodyFatScaleMainActivity.class);
        MODULES.put(20, AneMainActivity.class);
        MODULES.put(DeviceTypeUtils.BLOOD_PRESSURE, SphyMainActivity.class);
        MODULES.put(DeviceTypeUtils.OXIMETER, BleBloodOxygenMainActivity.class);
        MODULES.put(DeviceTypeUtils.INFRARED_THERMOMETER, InfraredMainActivity.class);
        MODULES.put(DeviceTypeUtils.BROADCAST_SCALE, BroadcastBodyFatMainActivity.class);
        MODULES.put(DeviceTypeUtils.WIFI_SCALE, MeActivity.class);
        MODULES.put(DeviceTypeUtils.GLUCOMETER, GlucoseMainActivity.class);
        MODULES.put(DeviceTypeUtils.LOCK, LockMainActivity.class);
        MODULES.put(DeviceTypeUtils.TPMS, TpmsMainActivity.class);
        MODULES.put(DeviceTypeUtils.WATCH, WatchMainActivity.class);
        MODULES.put(DeviceTypeUtils.MASK, MaskMainActivity.class);
        MODULES.put(DeviceTypeUtils.HEIGHT_METER, HeightMainActivity.class);
        // Named in full here instead of through an import.
        MODULES.put(DeviceTypeUtils.HEIGHT_METER_BROADCAST, com.normevik.HeightMeterBroadcast.activity.HeightMeterSettingActivity.class);
        MODULES.put(DeviceTypeUtils.TOOTHBRUSH, ToothBrushMainActivity.class);
        MODULES.put(DeviceTypeUtils.WEIGHT_HEIGHT_SCALE, WeightHeightMainActivity.class);
        MODULES.put(DeviceTypeUtils.BABY_SCALE, BabyRecordDataActivity.class);
        MODULES.put(DeviceTypeUtils.FOREHEAD_THERMOMETER, ForeheadMainActivity.class);
    }

    /**
     * Looks the type up in MODULES; e.g. a type with no entry returns before any Intent is built,
     * so the tap does nothing.
     */
    public static void startModuleActivity(Context context, int type, long deviceId, String name) {
        Class<? extends Activity> entry = MODULES.get(type);
        if (entry == null) {
            return;
        }
        Intent intent = new Intent(context, entry);
        // deviceId is put as a long, so the receiving screen must read it with getLongExtra.
        intent.putExtra("device_id", deviceId);
        intent.putExtra("device_name", name);
        // the Wi-Fi scale's personal centre opens on the member's page
        intent.putExtra("AcToSFg", 400);
        // Started on the given context, which here is the tapped view's.
        context.startActivity(intent);
    }
}
