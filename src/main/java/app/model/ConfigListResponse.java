/*
 * Wraps the config list array. With no initializer, configList stays null when the configList key
 * is absent.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigListResponse {
    @SerializedName("configList")
    @Expose
    private List<ConfigItem> configList ;

    public List<ConfigItem> getConfigList() {
        return configList;
    }
}
