/*
 * Registers the device and user in the background via CISapi.register and reports to a Handler:
 * ConnectionErr for null or "0", otherwise code register with the response body.
 */
package school.cis.api.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.IOException;

import school.cis.api.CISapi;
import school.cis.api.apiCONST;

public class Asynctask_register extends AsyncTask<String, Integer, String>
{

    private CISapi  api;

    private Handler handler;

    public Asynctask_register(Context c, Handler p_handler)
    {
        api = CISapi.getInstance(c);
        handler = p_handler;

        // Constructing the task immediately wipes every entry in the default shared preferences,
        // synchronously through commit, before the task is even executed.
        PreferenceManager.getDefaultSharedPreferences(c).edit().clear().commit();

    }

    @Override
    protected String doInBackground(String... params)
    {
        String result = null;
        try
        {
            // params must be, in order: endpoint URL, GCM sender id, user name, password.
            result = api.register(params[0], params[1], params[2], params[3]);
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
        // A missing GCM id, no network, a non-200 reply and an IOException all end up here as
        // ConnectionErr.
        if (result == null || result.equals(apiCONST.asynctaskMark.noConnection))
        {
            msg = handler.obtainMessage(apiCONST.asynctaskMark.ConnectionErr);
        }
        else
        {
            msg = handler.obtainMessage(apiCONST.asynctaskMark.register, result);
        }
        handler.sendMessage(msg);
    }

}
