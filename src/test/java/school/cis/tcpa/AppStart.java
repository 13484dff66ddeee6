package school.cis.tcpa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

// Launcher, not a test: starts the stand-in server and the launcher activity against it, then
// saves what the screen shows as target/screen.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Activity_Login a = start(Activity_Login.class, null);
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
