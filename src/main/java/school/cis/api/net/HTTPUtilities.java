/*
 * Performs the app's HTTP traffic with Apache HttpClient and checks network state through
 * Android's ConnectivityManager. httpPOST and httpGET share the same pattern: a fresh
 * DefaultHttpClient per call, a 3000 ms connect and 5000 ms read timeout, the body returned only
 * for status 200 (null otherwise), and I/O failures rethrown to the caller. uploadFile posts a
 * fixed image file as a Base64 form field. The stored Context is only used to look up the
 * connectivity service.
 */
package school.cis.api.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 工具方法，主要实现网络请求和网络载入
 * 
 */
public final class HTTPUtilities
{

    /**
     * 
     * @param p_context
     *            上下文对象
     */
    public HTTPUtilities(Context p_context)
    {
        super();
        m_context = p_context;
    }

    private Context m_context;

    /**
     * True only when there is an active network that reports itself connected; a missing service
     * or no active network gives false.
     */
    public boolean isConnectingToInternet()
    {
        ConnectivityManager connectivity = (ConnectivityManager) m_context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) { return info.isConnected(); }
        }

        return false;
    }

    /**
     * 
     * @param p_url
     * @param p_entity
     * @return response
     */
    public String httpPOST(String p_url, List<NameValuePair> p_entity) throws IOException
    {
        // Stays null for any status other than 200, e.g. 404 or 500, which CISapi passes up and
        // the async tasks report as ConnectionErr.
        String result = null;

        HttpPost post = new HttpPost(p_url);
        try
        {
            HttpParams httpParameters = new BasicHttpParams();
            // Milliseconds allowed to establish the TCP connection.
            int timeoutConnection = 3000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Milliseconds allowed to wait for data once connected, applied as the socket read
            // timeout.
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            // Sends the pairs as an application/x-www-form-urlencoded body in UTF-8.
            HttpEntity entity = new UrlEncodedFormEntity(p_entity, HTTP.UTF_8);
            post.setEntity(entity);

            // A new client per call, so no connections are reused between requests.
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = client.execute(post);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                result = EntityUtils.toString(httpResponse.getEntity());
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            // A new exception without the original message or cause is thrown; callers catching
            // IOException still receive it, since ClientProtocolException extends IOException.
            throw new ClientProtocolException();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new IOException();
        }

        return result;
    }

    /**
     * 
     * 
     * @param p_url
     *            请求的路由
     * @param p_entity
     *            请求附带的参数
     */
    public String httpGET(String p_url, List<NameValuePair> p_entity) throws IOException
    {
        String result = null;
        // parameter values are URL-encoded as UTF-8
        StringBuilder mUrl = new StringBuilder();

        mUrl.append(p_url);
        // A null list sends the bare URL with no query string.
        if (p_entity != null)
        {
            mUrl.append("?");
            for (NameValuePair mNVP : p_entity)
            {
                try
                {
                    // Only values are URL-encoded; names are appended as given. For userid=ab and
                    // mid=5 the URL becomes p_url?userid=ab&mid=5 before the trailing '&' is
                    // removed.
                    mUrl.append(mNVP.getName()).append("=")
                            .append(URLEncoder.encode(mNVP.getValue(), "utf-8"));
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                mUrl.append('&');
            }
            // Drops the trailing '&'; for an empty list it drops the lone '?', leaving p_url
            // unchanged.
            mUrl.deleteCharAt(mUrl.length() - 1);
        }

        HttpGet get = new HttpGet(mUrl.toString());

        try
        {
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 3000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            DefaultHttpClient client = new DefaultHttpClient(httpParameters);

            HttpResponse httpResponse = client.execute(get);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                result = EntityUtils.toString(httpResponse.getEntity());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Unlike httpPOST, the original exception is rethrown with its message and cause
            // intact.
            throw e;
        }

        return result;
    }

    /**
     * 
     * @param p_url
     * @return result
     * @throws IOException
     */
    @SuppressWarnings("deprecation")
    public String uploadFile(String p_url) throws IOException
    {
        String result = null;
        String sdcardDir = Environment.getExternalStorageDirectory().toString() + "/";
        // The source is always test.jpg at the root of external storage; p_url only selects the
        // destination.
        String srcPath = sdcardDir + "test.jpg";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try
        {
            FileInputStream fis = new FileInputStream(srcPath);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The decoded bitmap is re-encoded as JPEG at quality 100, so the bytes sent are not
            // the file's original bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            String imagestring = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            // Base64 image sent to the server as a form field
            params.add(new BasicNameValuePair("uploadedfile", imagestring));
        }
        catch (Exception e)
        {
            // file missing or not decodable
            e.printStackTrace();
            // Returns null without contacting the server.
            return result;
        }

        HttpPost post = new HttpPost(p_url);
        try
        {
            HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            post.setEntity(entity);
            // Created without the timeout parameters, so this upload uses the client's default
            // timeouts rather than 3000/5000 ms.
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = client.execute(post);
            // As with httpPOST, only a 200 reply yields a body; anything else returns null.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                result = EntityUtils.toString(httpResponse.getEntity());
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            throw new ClientProtocolException();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new IOException();
        }
        return result;
    }
}
