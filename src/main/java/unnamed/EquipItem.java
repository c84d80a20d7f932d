package unnamed;

/**
 * A skill sold by the store, ids 1 to 5; its charges are spent from the key 7 / key 9 slots.
 * Named from GameData.equipNames.
 */
public final class EquipItem implements Sellable {

    public final byte id;

    public EquipItem(byte id) {
        this.id = id;
    }

    /** Charges gained per purchase of the skill with the given id. */
    public static int getStackSize(int id) {
        // ids start at 1, so id 1 reads equipAttack[0].
        return GameData.equipAttack[id - 1];
    }

    public final String getName() {
        return GameData.equipNames[this.id - 1];
    }

    public final int getCategory() {
        // Category 1 marks skills; ConsumableItem returns 2.
        return 1;
    }

    public final int getKind() {
        return this.id;
    }
}
