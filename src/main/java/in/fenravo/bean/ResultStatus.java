package in.fenravo.bean;

/**
 * Outcome of a payment-account edit as UserAccountRepository reads it from the server status.
 */
public enum ResultStatus {
    SUCCESS,
    ERROR,
    BUSINESS_ERROR,
    BUSINESS_SHOW_MSG_ERROR
}
