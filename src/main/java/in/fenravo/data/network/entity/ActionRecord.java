/*
 * Gson model of one action entry with a type, an id and a point value, each 0 when its key is
 * missing; only the point value has a getter, and toString prints all three.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class ActionRecord {
    @SerializedName("fenravoId")
    private int fenravoId = 0;
    @SerializedName("actionType")
    private int actionType = 0;
    @SerializedName("point")
    private int point = 0;

    public int getPoint() {
        return point;
    }

    @Override
    public String toString() {
        return "Action{" +
                "actionType=" + actionType +
                ", fenravoId=" + fenravoId +
                ", point=" + point +
                '}';
    }
}
