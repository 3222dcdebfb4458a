/*
 * Carries an error message and a numeric code, which are set through setters and reported by
 * `toString`; until set, the code is 0 and the message is null.
 */
package in.fenravo.social.entities;

public class SocialError {

    String errorMsg;
    int errorCode;

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "SocialError{" +
            "errorMsg='" + errorMsg + '\'' +
            ", errorCode=" + errorCode +
            '}';
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

}
