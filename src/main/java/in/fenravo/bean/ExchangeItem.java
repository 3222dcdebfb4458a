package in.fenravo.bean;

/**
 * Element type of base.net.api.FenravoApi.getExchangeItems; no caller reads its fields.
 */
public class ExchangeItem {
}
