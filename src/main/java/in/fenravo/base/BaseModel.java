package in.fenravo.base;

/**
 * Marker for the data side a presenter is given through setModel.
 */
public interface BaseModel {
}
