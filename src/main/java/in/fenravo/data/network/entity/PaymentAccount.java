/*
 * Holds payout account details. payAccount and whatsappAccount come from JSON through their
 * SerializedName keys. linkedAccount and selectedType have no annotation, so Gson uses their field
 * names as keys, and code sets them through the setters.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class PaymentAccount {
    @SerializedName("payAccount")
    private String payAccount;
    @SerializedName("whatsappAccount")
    private String whatsappAccount;
    private String linkedAccount;


    /**
     * Stays 1 when neither the JSON nor setSelectedType supplies a value.
     */
    private int selectedType = 1;

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public String getWhatsappAccount() {
        return whatsappAccount;
    }

    public String getLinkedAccount() {
        return linkedAccount;
    }

    public void setLinkedAccount(String linkedAccount) {
        this.linkedAccount = linkedAccount;
    }
}
