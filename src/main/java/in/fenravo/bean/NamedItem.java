/*
 * A plain holder for one mutable name, read and written through accessors.
 */
package in.fenravo.bean;

public class NamedItem {
    private String name;

    public void setPosition(int location) {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
