/*
 * Holds two account strings, whatsapp and paytm, which fromEntity fills by Base64-decoding the
 * matching PaymentAccount values.
 */
package in.fenravo.bean;

import in.fenravo.data.network.entity.PaymentAccount;
import in.fenravo.utils.CipherUtils.Base64Codec;

public class UserPaymentAccount {
    private String whatsapp;
    private String paytm;

    public String getPaytm() {
        return paytm;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    @Override
    public String toString() {
        return "UserPaymentAccount{" +
                "whatsapp=" + whatsapp +
                ", paytm=" + paytm +
                '}';
    }

    public void setPaytm(String paytm) {
        this.paytm = paytm;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public static UserPaymentAccount fromEntity(PaymentAccount entity) {
        UserPaymentAccount account = new UserPaymentAccount();
        // Both decodes share one try block: if the first fails, the second is skipped and both
        // fields stay null; if only the second fails, whatsapp is kept. Errors, including a null
        // entity, are printed and never thrown.
        try {
            // new String(byte[]) decodes with the platform default charset.
            account.whatsapp = new String(Base64Codec.decode(entity.getWhatsappAccount()));
            account.paytm = new String(Base64Codec.decode(entity.getPayAccount()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }
}
