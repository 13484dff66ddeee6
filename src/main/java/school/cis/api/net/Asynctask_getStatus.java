/*
 * Checks the user's status off the main thread via CISapi.getStatus, which also performs a GCM
 * registration, then posts the body to a Handler under code getStatus. A null result or the "0"
 * marker becomes ConnectionErr.
 */
package school.cis.api.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import school.cis.api.CISapi;
import school.cis.api.apiCONST;

/**
 * Async status check
 * 
 */
public class Asynctask_getStatus extends AsyncTask<String, Integer, String>
{
    private CISapi  api;
    private Handler handler;

    public Asynctask_getStatus(Context c, Handler p_handler)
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
            // params must be, in order: endpoint URL, GCM sender id, user id.
            result = api.getStatus(params[0], params[1], params[2]);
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
        Message msg = null;
        // Because getStatus returns "0" when GCM registration fails, that case also reaches the
        // Handler as ConnectionErr.
        if (result == null || result.equals(apiCONST.asynctaskMark.noConnection))
        {
            msg = handler.obtainMessage(apiCONST.asynctaskMark.ConnectionErr);
        }
        else
        {
            msg = handler.obtainMessage(apiCONST.asynctaskMark.getStatus, result);
        }
        handler.sendMessage(msg);
    }
}
