/*
 * Keeps its entries in one Vector that may mix Strings and boxed Integers; get and getInt cast, so
 * the caller must know which kind each index holds or a ClassCastException follows.
 */
package unnamed;

import java.util.Vector;

/** A growing list of strings or ints. */
public final class ValueList {

    /**
     * Refreshed from the Vector after each add and remove; setInt replaces in place and leaves it
     * unchanged.
     */
    public int size;
    private final Vector items = new Vector();

    public final void add(String s) {
        this.items.addElement(s);
        this.size = this.items.size();
    }

    public final void addInt(int value) {
        this.items.addElement(new Integer(value));
        this.size = this.items.size();
    }

    public final String get(int index) {
        return (String) this.items.elementAt(index);
    }

    public final int getInt(int index) {
        return ((Integer) this.items.elementAt(index)).intValue();
    }

    public final void setInt(int value, int index) {
        this.items.setElementAt(new Integer(value), index);
    }

    /** Removes the entry; the ones after it move down one place. */
    public final void remove(int index) {
        this.items.removeElementAt(index);
        this.size = this.items.size();
    }

    public final boolean contains(String s) {
        return this.items.contains(s);
    }
}
