/*
 * Holds three image fields, each a public string defaulting to empty.
 */
package in.fenravo.bean;

public class UserIcon extends BaseBean {
    public String urlFile = "";

    public String userImageOriginal = "";

    public String userImageNew = "";
}
