/*
 * Builds a RadioGroup in code, with one button for each weight-unit code from 0 to 3 labelled by
 * UnitUtil. It checks the stored unit and writes a button's code back to the Wi-Fi scale settings
 * when that button becomes checked.
 */
package cn.net.zalvotia.wifibodyfatscale.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import cn.net.zalvotia.modulebodyfatscale.Util.UnitUtil;
import cn.net.zalvotia.wifibodyfatscale.Util.WifiSPbodyfat;

/**
 * The scale's settings: the weight unit it shows (0 kg, 1 lb, 2 jin, 3 st), the one chosen checked.
 */
public class SettingBodyfatFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RadioGroup units = new RadioGroup(requireContext());
        for (int unit = 0; unit < 4; unit++) {
            RadioButton button = new RadioButton(requireContext());
            button.setId(View.generateViewId());
            button.setText(UnitUtil.weightUnitToString(unit));
            // The code is kept in the tag, because the listener receives only the generated view
            // ID.
            button.setTag(unit);
            units.addView(button);
            // The initial check happens before the listener is set below, so it does not write the
            // setting back. A stored unit outside 0 to 3 leaves every button unchecked.
            if (unit == WifiSPbodyfat.getInstance().getWeightUnit()) button.setChecked(true);
        }
        // The unboxing cast relies on every child's tag being an Integer.
        units.setOnCheckedChangeListener((group, id) -> WifiSPbodyfat.getInstance().setWeightUnit((int) group.findViewById(id).getTag()));
        return units;
    }
}
