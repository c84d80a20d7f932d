/*
 * Holds the shared online data (player, opponent, ranking rows) and sends requests through
 * NetClient. openCommunity and submitScore record lastPhase, disable platform input and call
 * NetClient. If a call throws, reportError sends an error response whose message is picked by that
 * phase. handleResponse receives results by kind and either forwards them to the platform or
 * stores the returned data. While phase is 1 it passes every event straight to onNetEvent instead.
 */
package unnamed;

public final class ScoreUploader
{

    public static PlayerInfo player;
    public static OpponentInfo opponent;
    public static RankEntry rankData[];
    public static int phase = 0;
    /**
     * Phase of the last request; it is both the id passed to onNetResponse and the key for
     * reportError's message.
     */
    private static int lastPhase = 0;

    public static void setPhase(int i)
    {
        lastPhase = i;
        System.currentTimeMillis();
    }

    public static void openCommunity()
    {
        lastPhase = 1;
        // Input is disabled before the request; no code in this class turns it back on.
        GameScreen.platform.setInputEnabled(false);
        try
        {
            NetClient.login(1, 10);
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0333").append(NetClient.exiting).append("   \ufffd\ufffd\u00bd\ufffd\ufffd").append(NetClient.isLoggedIn()).toString());
        }
        catch(Exception exception)
        {
            // A failed login reports phase 1's error to the platform.
            reportError(false);
            exception.printStackTrace();
        }
    }

    public static void submitScore(int score, String dataKey, String dataValue, String extInfo)
    {
        lastPhase = 2;
        GameScreen.platform.setInputEnabled(false);
        try
        {
            // Challenge mode 1 sends to the stored opponent; any other nonzero mode sends
            // nothing. No user info or mode 0 sends with an empty uid and score 0.
            if(NetClient.getUserInfo() != null && NetClient.getUserInfo().challengeMode != 0)
            {
                if(NetClient.getUserInfo().challengeMode == 1)
                {
                    // opponent is only set by a successful response of kind 8, so before that this
                    // line throws and is reported as an error.
                    NetClient.send(score, opponent.uid, opponent.score, 0, dataKey, dataValue, extInfo);
                }
            } else
            {
                NetClient.send(score, "", 0, 0, dataKey, dataValue, extInfo);
                System.out.println("无挑战上传");
            }
            // A send that throws skips this and reports phase 2's error instead.
            setPhase(2);
        }
        catch(Exception exception)
        {
            reportError(false);
        }
    }

    private static void reportError(boolean flag)
    {
        // Message by lastPhase: 1 community access, 2 score upload, 3 ranking fetch, 4 and 5 two
        // kinds of payment, 7 data fetch; anything else gets a generic error.
        GameScreen.platform.onNetResponse(lastPhase, true, lastPhase == 1 ? "访问论坛异常" : lastPhase == 3 ? "获取排行榜数据异常" : lastPhase == 5 ? "金豆支付异常" : lastPhase == 4 ? "Q币支付异常" : lastPhase == 2 ? "上传积分异常" : lastPhase == 7 ? "获取数据异常" : "出错啦");
    }

    public static void handleResponse(int i, ResultEvent result)
    {
        // Any exception here, such as from a null result on the kinds handled below, is swallowed.
        try
        {
            // With phase 1, every event goes to onNetEvent and none of the handling below runs.
            if(phase == 1)
            {
                GameScreen.platform.onNetEvent(i, result);
                return;
            }
            switch(i)
            {
            case 1:
            case 3:
            case 4:
            case 12:
            case 13:
                // For kinds 1, 3, 4, 12 and 13, code 0 is reported as success with the server
                // message, and any other code as lastPhase's error.
                if(result.code == 0)
                    GameScreen.platform.onNetResponse(lastPhase, false, result.message);
                else
                    reportError(false);
                break;

            case 7:
                if(result.code == 0)
                {
                    // A successful kind 7 stores the current user as player and prints its fields.
                    player = NetClient.getUserInfo();
                    System.out.println(new StringBuffer().append("\ufffd\ufffd\ufffd\ufffd:").append(player.uid).append("\ufffd\u01f3\ufffd:").append(player.nickName).append("\ufffd\ufffd\ufffd\ufffd:").append(player.age).append("\ufffd\u0571\ufffd:").append(player.score).append("\ufffd\ufffd\ufffd\ufffd:").append(player.sex).toString());
                }
                break;

            case 8:
                if(result.code == 0)
                    opponent = NetClient.getOpponentInfo();
                break;

            case 9:
                // A successful kind 9 stores the ranking rows.
                if(result.code == 0)
                    rankData = NetClient.getItems();
                break;
            }
        }
        catch(Exception exception) { }
    }

    /** Forgets the player, the opponent and the ranking rows (the online view was left). */
    public static void reset()
    {
        player = null;
        opponent = null;
        rankData = null;
    }
}
