/*
 * Immutable triple of an id, a label and a count, all set once through the constructor and only
 * read afterwards.
 */
package in.fenravo.bean;

public class ItemDescriptor {
    private String label;
    private int count;
    private int id;

    public ItemDescriptor(int id, String label, int count) {
        this.id = id;
        this.label = label;
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public int getId() {
        return id;
    }
}
