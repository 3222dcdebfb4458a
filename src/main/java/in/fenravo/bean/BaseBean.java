package in.fenravo.bean;

/**
 * Base class for beans.
 */

public abstract class BaseBean {
}
