/*
 * Draws one TextPage through a shared TextPainter, either whole or clipped to the part above or
 * below a split y. getCacheBitmap can render a full page once into an RGB_565 bitmap. onDraw then
 * only copies that bitmap while the mode is full and the cache is valid. setPainterAndPage must be
 * called before getCacheBitmap, because the bitmap takes its size from the painter.
 */
package cn.velderio.yueduqi.ui.read;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ReaderView;

public class PageView extends View {
	private TextPainter painter;
	private TextPage page;
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;

	private DrawMode drawMode = DrawMode.kDrawFull;
	private int clipTop;
	/**
	 * Set by getCacheBitmap, and cleared when the page changes or invalidateCache is called.
	 */
	private boolean cacheValid;
	private ReaderView settings = Reader.getInstance().getReaderSettings();
	private static Bitmap fullBitmapDay, fullBitmapNight;
	
	public PageView(Context context) {
		super(context);
	}

	private void enableLayerType() {
		// switch to a software layer, looked up by reflection
		try {
			// If the lookup or the call fails, the exception is dropped and the view keeps its
			// default layer.
			Method m = View.class.getMethod("setLayerType", int.class,
					Paint.class);
			m.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
		}
	}
	
	public void clearCache() {
		// Recycling frees the pixels at once, and the next getCacheBitmap makes a new bitmap.
		if (cacheBitmap != null) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		cacheCanvas = null;
		cacheValid = false;
	}

	public void setPainterAndPage(TextPainter painter, TextPage page) {
		this.painter = painter;
		this.page = page;

		enableLayerType();
	}

	public void setPage(TextPage page) {
		this.page = page;
		cacheValid = false;
		invalidate();
	}

	public void setDrawMode(DrawMode drawMode) {
		this.drawMode = drawMode;
		invalidate();
	}

	public void setDrawModeAndTop(DrawMode drawMode, int clipTop) {
		this.drawMode = drawMode;
		this.clipTop = clipTop;
		invalidate();
	}

	/**
	 * Marks the cache stale without redrawing, so the next getCacheBitmap repaints it.
	 */
	public void invalidateCache() {
		cacheValid = false;
	}

	public Bitmap getCacheBitmap() {
		if (cacheBitmap != null) {
			// When the painter's size changes, the old bitmap is dropped so it is rebuilt at the
			// new size.
			if (cacheBitmap.getWidth() != painter.getWidth()
					|| cacheBitmap.getHeight() != painter.getHeight()) {
				clearCache();
			}
		}
		
		if (cacheBitmap == null) {
			cacheBitmap = Bitmap.createBitmap(painter.getWidth(),
					painter.getHeight(), Bitmap.Config.RGB_565);
			cacheCanvas = new Canvas(cacheBitmap);
		}
		if (cacheCanvas != null && cacheValid == false) {
			// The background is drawn first and the page text on top of it, into the off-screen
			// canvas.
			Drawable drawable = getBackground();
			if (drawable != null)
				drawable.draw(cacheCanvas);
			onDraw(cacheCanvas);
			cacheValid = true;
		}
		return cacheBitmap;
	}

	public TextPage getContent() {
		return page;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Otherwise the painter draws directly, and with no page only the background shows.
		if (DrawMode.kDrawFull == drawMode && cacheValid)
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		else {
			Bitmap fullBitmap = null;
			// Bottom mode overlays a bitmap at clipTop, chosen by isDayMode. Each bitmap is
			// decoded once and shared across views.
			if (DrawMode.kDrawBottom == drawMode) {
				if (settings.isDayMode()) {
					if (null == fullBitmapDay) {
						fullBitmapDay = BitmapFactory.decodeResource(getResources(), 
								R.drawable.phone_battery_empty);
					}
					fullBitmap = fullBitmapDay;
				} else {
					if (null == fullBitmapNight) {
						fullBitmapNight = BitmapFactory.decodeResource(getResources(), 
								R.drawable.phone_battery_empty_night);
					}
					fullBitmap = fullBitmapNight;
				}
			}
			if (page != null)
				painter.drawPage(canvas, page, 0, 0, drawMode, clipTop, fullBitmap);
		}
	}
}
