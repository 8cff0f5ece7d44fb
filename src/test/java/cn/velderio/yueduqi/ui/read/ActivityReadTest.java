package cn.velderio.yueduqi.ui.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityReadTest extends StubServerTest {
	static Intent intentFor(int bookId) {
		Intent intent = new Intent(Reader.getInstance(), ActivityRead.class);
		intent.putExtra("book_id", bookId);
		intent.putExtra("book_type", ReadMode.kOnlineBook.ordinal());
		return intent;
	}

	static String pageText(ActivityRead activity) {
		TextPage page = activity.contentMgr.currentPageView.getContent();
		int first = page.lines.firstElement().start;
		return new String(page.text, first, page.getTextLength());
	}

	@Test
	public void opensAndShows() throws Exception {
		ActivityController<ActivityRead> c = Robolectric.buildActivity(ActivityRead.class, intentFor(101)).setup();
		ActivityRead a = c.get();
		waitFor(() -> a.contentMgr.currentPageView.getContent() != null && a.contentMgr.currentPageView.getContent().getTextLength() > 0);
		System.out.println("PAGE: " + pageText(a));
		View decor = a.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bm));
		try (FileOutputStream out = new FileOutputStream("/tmp/rd/page.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
