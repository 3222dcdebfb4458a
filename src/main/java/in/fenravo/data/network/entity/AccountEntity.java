/*
 * A write-only holder for one account's profile: identifier, nickname, three image references,
 * signature, gender, country, city and language. Each setter stores its argument unchanged with no
 * check, so null strings, empty strings and any gender number are kept exactly as given.
 */
package in.fenravo.data.network.entity;

/**
 * Profile values of one account as UserInfo.transferToAccount copies them.
 */
public class AccountEntity {
    private int accountId;
    private String nickName;
    private String userImage;
    private String userImageNew;
    private String userImageOriginal;
    private String signature;
    /**
     * Kept as a plain int; no range or set of allowed values is enforced here.
     */
    private int gender;
    private String country;
    private String city;
    private String language;

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserImageNew(String userImageNew) {
        this.userImageNew = userImageNew;
    }

    public void setUserImageOriginal(String userImageOriginal) {
        this.userImageOriginal = userImageOriginal;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
