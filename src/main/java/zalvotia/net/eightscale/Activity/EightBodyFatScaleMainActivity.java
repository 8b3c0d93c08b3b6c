package zalvotia.net.eightscale.Activity;

import cn.net.zalvotia.modulebodyfatscale.Activity.BodyFatMainActivity;

/**
 * The eight-electrode scale's main screen, in its plainest form: as the body fat scale's.
 */
public class EightBodyFatScaleMainActivity extends BodyFatMainActivity {
}
