package in.fenravo.bean;

/**
 * Result of a payment-account edit. message is set only for BUSINESS_SHOW_MSG_ERROR.
 */
public class UpdateResult {
    public ResultStatus status;
    public String message;
}
