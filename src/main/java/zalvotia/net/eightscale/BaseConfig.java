package zalvotia.net.eightscale;

/**
 * Names the eight-electrode scale's screens share.
 */
public class BaseConfig {
    /** The extra naming the measurement a share card shows: its time. */
    public static final String SHARE_DATA_ID = "share_data_id";
}
