/*
 * Timer task that closes HttpFetcher's shared connection and drops the reference when no input
 * stream is open and sourceMode is below 3.
 */
package unnamed;

import java.io.IOException;
import java.util.TimerTask;

public final class IdleConnectionCloser extends TimerTask
{

    public final void run()
    {
        if(HttpFetcher.input == null && HttpFetcher.connection != null && HttpFetcher.sourceMode < 3)
        {
            try
            {
                HttpFetcher.connection.close();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            HttpFetcher.connection = null;
        }
    }
}
