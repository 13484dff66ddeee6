/*
 * Loads the user's contact list off the main thread via CISapi.getContacts and forwards the body
 * to a Handler under code getContacts. A null result or the "0" marker is sent as ConnectionErr
 * with no object attached.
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
 * Async contacts
 * 
 */
public class Asynctask_getContacts extends AsyncTask<String, Integer, String>
{
    private CISapi  api;
    private Handler handler;

    public Asynctask_getContacts(Context c, Handler p_handler)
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
            // params must be, in order: endpoint URL, user id.
            result = api.getContacts(params[0], params[1]);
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
        // Runs on the main thread; the response text travels to the Handler as Message.obj.
        if (result == null || result.equals(apiCONST.asynctaskMark.noConnection))
        {
            msg = handler.obtainMessage(apiCONST.asynctaskMark.ConnectionErr);
        }
        else
        {
            msg = handler.obtainMessage(apiCONST.asynctaskMark.getContacts, result);
        }
        handler.sendMessage(msg);
    }
}
