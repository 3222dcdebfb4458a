/*
 * Holds one name-value pair from the config list. Gson builds it through the implicit no-arg
 * constructor, so keys missing from the JSON leave id at -1 and both strings empty rather than
 * null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ConfigItem {
    @SerializedName("id")
    private Integer id = -1;
    @SerializedName("configName")
    private String configName = "";
    @SerializedName("configValue")
    private String configValue= "";

    public String getConfigName() {
        return configName;
    }

    public String getConfigValue() {
        return configValue;
    }

    @Override
    public String toString() {
        return "ConfigItem{" +
                "id=" + id +
                ", configName='" + configName + '\'' +
                ", configValue='" + configValue + '\'' +
                '}';
    }
}
