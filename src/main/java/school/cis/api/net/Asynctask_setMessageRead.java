/*
 * Marks one message as read in the background through CISapi.setMsgRead. When the task finishes,
 * onPostExecute only calls the AsyncTask default, so the server's reply is not passed on.
 */
package school.cis.api.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;

import school.cis.api.CISapi;

/**
 * Async make message read
 * 
 */
public class Asynctask_setMessageRead extends AsyncTask<String, Integer, String>
{
    private CISapi  api;
    private Handler handler;

    public Asynctask_setMessageRead(Context c, Handler p_handler)
    {
        api = CISapi.getInstance(c);
        handler = p_handler;
    }

    @Override
    protected String doInBackground(String... params)
    {
        String result = null;
        try
        {
            // params must be, in order: endpoint URL, user id, message id.
            result = api.setMsgRead(params[0], params[1], params[2]);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
    }
}
