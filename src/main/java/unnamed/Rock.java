/*
 * Instances report score 0, kind 0 and a fixed label. pointsFor separately maps kinds 2-5 to 10,
 * 20, 50 and 100 points and any other kind to 1.
 */
package unnamed;

public final class Rock
    implements Scorable
{

    public static int pointsFor(byte kind)
    {
        switch(kind)
        {
        default:
            return 1;

        case 1:
            return 1;

        case 2:
            return 10;

        case 3:
            return 20;

        case 4:
            return 50;

        case 5:
            return 100;
        }
    }

    public final int getScore()
    {
        return 0;
    }

    public final byte getKind()
    {
        return 0;
    }

    public final String getLabel()
    {
        return new StringBuffer().append("石头").append(0).toString();
    }
}
