package unnamed;

/**
 * A consumable (medicine), ids 1 to 5; named from GameData.itemNames. Using one heals by
 * GameData.itemValues (GameController.useItem).
 */
public final class ConsumableItem implements Sellable {

    private final byte id;

    public ConsumableItem(byte id) {
        this.id = id;
    }

    public final String getName() {
        // ids start at 1, so id 1 reads itemNames[0].
        return GameData.itemNames[this.id - 1];
    }

    public final int getCategory() {
        // Category 2 marks consumables; EquipItem returns 1.
        return 2;
    }

    public final int getKind() {
        return this.id;
    }
}
