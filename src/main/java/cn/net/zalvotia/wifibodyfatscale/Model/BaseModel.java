package cn.net.zalvotia.wifibodyfatscale.Model;

/**
 * A screen that is handed data: downloaded, or of a kind (requestType).
 */
public interface BaseModel {
    void downDataSuccess();

    void showData(int requestType, Object obj);
}
