package unnamed;

/**
 * An item the player can own in GameController.items: a consumable (category 2) or a skill with
 * charges (category 1).
 */
public interface Sellable {

    /**
     * Only a label; category and kind are what identify the item.
     */
    String getName();

    /** 2 for a consumable, 1 for a skill sold by the store. */
    int getCategory();

    /** The 1-based id within its category; it indexes the GameData tables with id - 1. */
    int getKind();
}
