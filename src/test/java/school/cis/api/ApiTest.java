package school.cis.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import school.cis.api.net.HTTPUtilities;
import school.cis.tcpa.Activity_Main;
import school.cis.tcpa.AppTest;
import school.cis.tcpa.lib.CONST;

public class ApiTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private String posted;

	// a local server that keeps what was posted and answers 200 on /ok, 500 elsewhere
	private String url(String path) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			posted = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 500, 4);
			ex.getResponseBody().write("done".getBytes());
			ex.close();
		});
		s.start();
		return "http://127.0.0.1:" + s.getAddress().getPort() + path;
	}

	@Test
	public void setAllMsgRead() throws Exception {
		CISapi.getInstance(app).setAllMsgRead(CONST.apiURL.setAllMsgRead, "s01", "1");
		logIn("s01");
		assertEquals("unread : 0 / 2", Activity_Main.tv_subactionbar_right.getText().toString());
	}

	@Test
	public void httpPOST() throws Exception {
		HTTPUtilities http = new HTTPUtilities(app);
		assertEquals("done", http.httpPOST(url("/ok"), Arrays.asList(new BasicNameValuePair("name", "王 小"),
				new BasicNameValuePair("x", "a&b"))));
		assertEquals("name=%E7%8E%8B+%E5%B0%8F&x=a%26b", posted);
		assertNull(http.httpPOST(url("/fail"), Arrays.asList(new BasicNameValuePair("x", "1"))));
	}

	@Test
	public void uploadFile() throws Exception {
		HTTPUtilities http = new HTTPUtilities(app);
		assertNull(http.uploadFile(url("/ok")));
		assertNull(posted);

		try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/test.jpg")) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		assertEquals("done", http.uploadFile(url("/ok")));
		assertEquals("uploadedfile=", posted.substring(0, 13));
		byte[] jpeg = Base64.decode(URLDecoder.decode(posted.substring(13), "UTF-8"), Base64.DEFAULT);
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
	}
}
