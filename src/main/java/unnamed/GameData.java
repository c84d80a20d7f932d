package unnamed;

/**
 * Static tables shared across the program; they start null and are filled elsewhere before use.
 */
public final class GameData {

    /**
     * Tables are typed by element width only: byte, short or String.
     */
    public static String[] itemNames;
    public static short[] itemPrices;
    public static short[] itemValues;
    public static String[] itemDescriptions;
    public static String[] skillCodes;
    public static String[] skillNames;
    public static String[] skillIntros;
    public static byte[] baseDamage; // raw 4 column 4: skill attack bonus at level 0 (Player.getAttackPower)
    public static byte[] damageGrowth; // raw 4 column 5: attack bonus added per skill level
    public static byte[] skillSlots;
    public static short[] skillCosts;
    public static String[] skillMoveNames;
    public static String[] skillMoveIntros;
    public static String[] skillDescriptions;
    public static String[] levelNames;
    public static short[] levelExp; // raw 5 is indexed by enemy sheet (Actor.toSheetIndex): base max hp
    public static byte[] levelAttack; // enemy base max energy
    public static byte[] levelSpeed; // enemy kill reward: player level and GameMenu.coinsTotal
    public static byte[] levelHints; // enemy gold, through Rock.pointsFor
    public static String[] titleNames;
    public static String[] titleDescriptions;
    public static byte[] titleStates; // attack bonus of the equipped title
    public static short[] titleExp; // max hp bonus of the equipped title
    public static short[] titleCoinGoals;
    public static short[] titleKillGoals;
    public static String[] stageNames;
    public static byte[] stageOpenTypes;
    public static String[] stageIntros;
    public static String[] stageDialogs;
    public static String[] stageEndings;
    public static byte[] stageRewards;
    public static String[] stageTasks;
    public static byte[] stageCodes;
    public static short[] stageValues;
    public static String[] equipNames;
    public static short[] equipPrices;
    public static byte[] equipAttack; // charges per purchase (EquipItem.getStackSize)
    public static byte[] equipSpeed;
    public static String[] equipInfos;
    public static String[] equipDescriptions;
}
