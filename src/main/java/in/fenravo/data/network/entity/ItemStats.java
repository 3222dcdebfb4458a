package in.fenravo.data.network.entity;

/**
 * Result type of base.net.api.FenravoApi.getItemStats; no caller reads its fields.
 */
public class ItemStats {
}
