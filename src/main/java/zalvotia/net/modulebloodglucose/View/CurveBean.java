package zalvotia.net.modulebloodglucose.View;

/**
 * A point of the curve: its value, its label and its colour.
 */
public class CurveBean {
    private float value;
    private String showValue;
    private int color;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getShowValue() {
        return showValue;
    }

    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
