package zalvotia.net.modulegauzemask.model;

/**
 * The mask's main screen, as its presenter (MainModel) feeds it.
 */
public interface BaseModel {
    /** The air's quality (-1: unknown), its level and the level's text (a string resource). */
    void OnQuality(int quality, int level, int text);

    /** The filter's life left (%) and its colour. */
    void OnLifeTime(int percentage, int color);

    /** The weather: its icon (a drawable), the temperature, its unit, the condition and the city. */
    void OnWeather(int icon, String temp, String unit, String cond, String city);

    /** The fan's level and its text (a string resource). */
    void OnGears(int gears, int text);

    /** The battery (%), its icon, its colour and whether it is charging (1). */
    void OnBattery(int battery, int icon, int color, int charging);

    /** The fan's level the mask set. */
    void OnSetFanResult(int gears);
}
