/*
 * Adds one full-width coloured row per entry of the theme colour array, marking the saved index
 * with a check mark. A tap stores the index, moves the mark by rewriting every row's text, then
 * sends a broadcast limited to this app's package.
 */
package cn.net.zalvotia.wifibodyfatscale.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.net.zalvotia.wifibodyfatscale.R;
import cn.net.zalvotia.wifibodyfatscale.Util.WifiSPbodyfat;

/**
 * The themes: a swatch a colour of R.array.theme_color, the chosen one ticked. A swatch tapped is the scale's theme,
 * and the screens that show are told (the broadcast ChageThemeBroadcast hears).
 */
public class ThemesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout themes = new LinearLayout(requireContext());
        themes.setOrientation(LinearLayout.VERTICAL);
        int[] colors = getResources().getIntArray(R.array.theme_color);
        for (int i = 0; i < colors.length; i++) {
            // This is an effectively final copy of i for the click lambda, because Java lambdas
            // cannot capture the changing loop counter.
            int index = i;
            TextView swatch = new TextView(requireContext());
            swatch.setBackgroundColor(colors[i]);
            swatch.setGravity(Gravity.CENTER);
            swatch.setTextColor(getResources().getColor(R.color.white));
            // A stored index outside the array leaves no row ticked here. BaseActivity indexes the
            // same array with that value.
            swatch.setText(i == WifiSPbodyfat.getInstance().getThemeColor() ? "\u2713" : "");
            swatch.setOnClickListener(v -> {
                WifiSPbodyfat.getInstance().setThemeColor(index);
                // Rows are updated in place instead of rebuilding the page. The cast holds because
                // every child added is a TextView.
                for (int j = 0; j < themes.getChildCount(); j++) ((TextView) themes.getChildAt(j)).setText(j == index ? "\u2713" : "");
                // setPackage limits delivery to this app's own receivers, and only a receiver
                // registered for exactly this action string gets it.
                requireContext().sendBroadcast(new Intent("cn.net.zalvotia.modulebodyfatscale.Broadcast.ChageTheme")
                        .setPackage(requireContext().getPackageName()));
            });
            themes.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (56 * getResources().getDisplayMetrics().density)));
        }
        return themes;
    }
}
