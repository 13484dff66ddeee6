/*
 * Wraps each CIS server endpoint as one method: it checks connectivity through HTTPUtilities,
 * packs the arguments into name/value pairs under the server's field names, and returns the raw
 * response body. register and getStatus first get a GCM registration id and send it together with
 * a per-device id from DeviceUtils. Each method returns apiCONST's noConnection string "0" when
 * offline (and, for the two GCM calls, when no GCM id was obtained), null when the server answers
 * with a status other than 200, and throws IOException when the transport fails. One lazily
 * created instance is shared by all the async tasks.
 */
package school.cis.api;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import school.cis.api.net.HTTPUtilities;

/**
 * Central API
 * 
 */
public class CISapi
{
    /**
     * Shared instance, created on the first getInstance call and reused for the life of the
     * process.
     */
    private static CISapi m_cisapi = null;

    private Context         context;

    private HTTPUtilities   httpUtilities;

    /**
     * Only the Context passed on the very first call is kept; later callers get the same object
     * even if they pass a different Context.
     */
    public static CISapi getInstance(Context c)
    {
        if (m_cisapi == null)
        {
            m_cisapi = new CISapi(c);
        }

        return m_cisapi;
    }

    public CISapi(Context c)
    {
        // Kept for the GCM lookup and for DeviceUtils; HTTPUtilities holds its own reference for
        // connectivity checks.
        context = c;
        httpUtilities = new HTTPUtilities(c);
    }

    /**
     * 主要是通过httpPOST请求网络服务器资源接口实现手机注册
     * 
     * @throws IOException
     */
    public String register(String url, String sender_id, String usrname, String pwd) throws IOException
    {
        // GCM registration runs before the connectivity test, so it is attempted even when
        // offline; any GCM IOException ends up as null here.
        String devId = regGCM(sender_id);
        // The single | evaluates both operands; either a missing GCM id or no network gives "0"
        // and no request is sent.
        if (devId == null | !httpUtilities.isConnectingToInternet()) { return apiCONST.asynctaskMark.noConnection; }
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("userid", usrname));
        param.add(new BasicNameValuePair("pw", pwd));
        param.add(new BasicNameValuePair("devid", devId));
        // type is always sent as "0" from this client.
        param.add(new BasicNameValuePair("type", "0"));
        // The server receives two device ids: the GCM registration id as devid and the DeviceUtils
        // value as devid2.
        param.add(new BasicNameValuePair("devid2", DeviceUtils.getUniqueID(context)));

        // POST carries the password in the form-encoded body rather than in the URL.
        return httpUtilities.httpPOST(url, param);
    }

    /**
     * 主要是通过httpGET请求网络服务器资源接口实现用户状态检查，返回用户状态数据
     * 
     * @throws IOException
     */
    public String getStatus(String url, String sender_id, String usrname) throws IOException
    {
        String devId = regGCM(sender_id);
        if (devId == null | !httpUtilities.isConnectingToInternet()) { return apiCONST.asynctaskMark.noConnection; }

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("userid", usrname));
        param.add(new BasicNameValuePair("devid", devId));
        param.add(new BasicNameValuePair("type", "0"));
        param.add(new BasicNameValuePair("devid2", DeviceUtils.getUniqueID(context)));

        // Same fields as register minus the password, sent as a GET so every value appears in the
        // query string.
        return httpUtilities.httpGET(url, param);
    }

    /**
     * 主要是通过httpGET方法请求网络资源接口实现获取用户的短信联系人列表
     * 
     * @throws IOException
     */
    public String getContacts(String url, String usrname) throws IOException
    {

        // Unlike register and getStatus, no GCM id is needed, so only network state gates the
        // request.
        if (!httpUtilities.isConnectingToInternet()) { return apiCONST.asynctaskMark.noConnection; }

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("userid", usrname));

        return httpUtilities.httpGET(url, param);
    }

    /**
     * 主要是通过httpGET请求网络资源接口实现根据短信用户id和短信id号获取短信记录
     * 
     * @throws IOException
     */
    public String getMsg(String url, String usrname, String mid) throws IOException
    {
        if (!httpUtilities.isConnectingToInternet()) { return apiCONST.asynctaskMark.noConnection; }

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("userid", usrname));
        param.add(new BasicNameValuePair("mid", mid));

        return httpUtilities.httpGET(url, param);
    }

    /**
     * 主要是通过httpGET请求网络资源接口，传送主题，内容，发送人，接收人，实现发送短信
     * 
     * @throws IOException
     */
    public String sendMsg(String url, String usrname, String frd_id, String subject, String content) throws IOException
    {
        if (!httpUtilities.isConnectingToInternet()) { return apiCONST.asynctaskMark.noConnection; }

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // This endpoint uses its own field names (user_id, mesg_receiver) instead of the userid
        // used by the other calls.
        param.add(new BasicNameValuePair("mesg_subject", subject));
        param.add(new BasicNameValuePair("mesg_content", content));
        param.add(new BasicNameValuePair("user_id", usrname));
        param.add(new BasicNameValuePair("mesg_receiver", frd_id));

        return httpUtilities.httpGET(url, param);
    }

    /**
     * 主要是通过httpGET请求网络资源接口，根据用户id和短信id删除短信
     * 
     * @throws IOException
     */
    public String delMsg(String url, String usrname, String mid) throws IOException
    {
        if (!httpUtilities.isConnectingToInternet()) { return apiCONST.asynctaskMark.noConnection; }
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("userid", usrname));
        param.add(new BasicNameValuePair("mid", mid));

        return httpUtilities.httpGET(url, param);
    }

    /**
     * 主要是通过httpGET请求网络资源接口实现将单条短信置为已读
     * 
     * @throws IOException
     */
    public String setMsgRead(String url, String usrname, String mid) throws IOException
    {
        if (!httpUtilities.isConnectingToInternet()) { return apiCONST.asynctaskMark.noConnection; }
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("userid", usrname));
        param.add(new BasicNameValuePair("mid", mid));

        return httpUtilities.httpGET(url, param);
    }

    /**
     * 主要是通过httpGET请求网络资源接口实现将所有短信置为已读
     * 
     * @throws IOException
     */
    public String setAllMsgRead(String url, String usrname, String mid) throws IOException
    {
        if (!httpUtilities.isConnectingToInternet()) { return apiCONST.asynctaskMark.noConnection; }
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("userid", usrname));
        // The third argument is sent under the name "all", not "mid".
        param.add(new BasicNameValuePair("all", mid));

        return httpUtilities.httpGET(url, param);
    }

    /**
     * 向GCM注册获取设备标识，失败时返回null
     * 
     * @throws IOException
     */
    public String regGCM(String sender_id) throws IOException
    {
        // GoogleCloudMessaging.register blocks on the network, so this must run off the main
        // thread, as the async tasks do.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String devId = null;
        try
        {
            devId = gcm.register(sender_id);
        }
        catch (IOException e)
        {
            // The exception is swallowed here, so callers see a null id instead of an IOException
            // despite the throws clause.
            e.printStackTrace();
        }

        return devId;
    }
}
