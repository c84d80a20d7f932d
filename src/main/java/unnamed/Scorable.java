package unnamed;

/** Something that has a score, a kind and a label, such as a Rock. */
public interface Scorable {
    int getScore();

    /**
     * A byte, so every kind must fit in -128 to 127.
     */
    byte getKind();

    String getLabel();
}
