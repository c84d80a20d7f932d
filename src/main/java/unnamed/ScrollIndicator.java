package unnamed;

/** The scroll marker a text page may be given; every caller passes null. */
public final class ScrollIndicator {
}
