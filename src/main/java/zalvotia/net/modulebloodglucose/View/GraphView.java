package zalvotia.net.modulebloodglucose.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The area behind the curve on the share card.
 */
public class GraphView extends View {

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
