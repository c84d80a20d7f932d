/*
 * Growable int list: add appends, and get reads by index without checking it against size.
 */
package unnamed;

public final class IntArray
{

    public int data[];
    private int oldData[];
    public int size;

    public IntArray()
    {
        size = 0;
        data = new int[20];
        size = 0;
    }

    public final void add(int i)
    {
        if(size >= data.length)
        {
            oldData = new int[data.length];
            System.arraycopy(data, 0, oldData, 0, oldData.length);
            // The array grows by one slot only, so every add beyond the first 20 items copies the
            // whole array twice.
            data = new int[oldData.length + 1];
            System.arraycopy(oldData, 0, data, 0, oldData.length);
            oldData = null;
        }
        data[size] = i;
        size++;
    }

    public final int get(int i)
    {
        return data[i];
    }

    public final int size()
    {
        return size;
    }
}
