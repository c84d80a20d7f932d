package unnamed;

/**
 * Things that stand on the map over its cells; TileMap counts a cell they cover as ground (12).
 */
public final class Collision {

    /** A moving platform's hitbox (AnimatedSprite kinds 25, 29, 30) covers the point. */
    public static boolean isSolidAt(int px, int py) {
        // Either array may be null; left hitboxes are tested first.
        return covers(AnimatedSprite.leftHitboxes, px, py) || covers(AnimatedSprite.rightHitboxes, px, py);
    }

    /** A live effect of the sprite pool covers the point. */
    public static boolean isHazardAt(int px, int py) {
        if (SpritePool.states == null) return false;
        // Only the first 20 pool slots are tested; a slot whose state is 0 is skipped.
        for (int i = 0; i < 20; i++)
            if (SpritePool.states[i] != 0 && SpritePool.hitTest(i, px, py)) return true;
        return false;
    }

    private static boolean covers(Rect[] boxes, int px, int py) {
        if (boxes == null) return false;
        // Null entries are skipped.
        for (int i = 0; i < boxes.length; i++)
            if (boxes[i] != null && boxes[i].contains(px, py)) return true;
        return false;
    }
}
