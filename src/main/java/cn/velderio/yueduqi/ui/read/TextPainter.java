package cn.velderio.yueduqi.ui.read;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.WindowManager;

import java.util.Vector;

import cn.velderio.ui.DimenUtil;
import cn.velderio.util.AppLog;

/**
 * Lays text out into lines that fill the content box and draws each character at its own position.
 * All instances share the static draw buffers.
 */
public class TextPainter {
	private static char[] charBuffer = new char[2048];
	private static float[] positionBuffer = new float[4096];
	private static float[] charWidths = new float[2048];
	private static float scaleFactor = 1;

	private Paint paint;
	private int ascent;
	private float lineHeight;
	private float charSpacing;
	private float tightCharSpacing;
	private float lineSpacing;
	private float paragraphOffset;
	private float maxLineGap;
	private float lineGap;
	private float paragraphGap;

	private int viewWidth;
	private int viewHeight;
	private int paddingLeft;
	private int paddingTop;
	private int contentWidth;
	private int contentHeight;

	/**
	 * Shrinks text only on screens whose shorter side is under 480 px, e.g. 360 px gives a factor
	 * of 0.75. The factor never drops below 0.5.
	 */
	public static void computeScale(WindowManager wm) {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		float size = dm.widthPixels < dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		if (size < 480)
			scaleFactor = size / 480;
		if (scaleFactor < 0.5f)
			scaleFactor = 0.5f;
		AppLog.log("factor: " + scaleFactor);
	}

	public TextPainter() {
		paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setAntiAlias(true);
	}

	public int getWidth() {
		return viewWidth;
	}

	public int getHeight() {
		return viewHeight;
	}

	/**
	 * layout the text page, split text into lines
	 * 
	 * @param text
	 *            text.
	 * @param textLength
	 *            the length of the text that is going to layout
	 * @param textPage
	 *            the character buffer for the text page.
	 * @param fullPage
	 *            if this is true, stops as soon as the page is full;
	 *            otherwise drops leading lines so that the page ends with
	 *            the end of the text.
	 * @return the text page, filled with the starts of its lines.
	 */
	public TextPage layout(char[] text, int textLength, TextPage textPage,
			boolean fullPage) {
		textPage.text = text;
		textPage.lines.clear();
		textPage.fullPage = false;
		// The line list always begins with an entry at 0. Each later entry is where the next line
		// starts, so n lines need n+1 entries.
		textPage.lines.add(new TextLine(0, false));
		float[] widths = new float[1];
		float width = 0;
		float totalHeight = 0;
		int lineWidth = 0;
		int j = 0;
		for (j = 0; j < textLength; ++j) {
			if ('\n' == text[j]) {
				// The new line starts after the newline. hardBreak is true only when the line
				// before it filled the content width exactly.
				textPage.lines.add(new TextLine(j + 1, lineWidth == contentWidth));
				width = 0;
				lineWidth = 0;
				// A paragraph break also adds paragraphGap.
				totalHeight += lineHeight + paragraphOffset + paragraphGap;
			} else {
				paint.getTextWidths(text, j, 1, widths);
				width += widths[0];

				// wrap once the character no longer fits in the line
				int advence = (int) FloatMath.ceil(width);
				if (advence > contentWidth) {
					textPage.lines.add(new TextLine(j, true));
					width = 0;
					// This character is measured again as the first one of the new line.
					j--;
					lineWidth = 0;
					totalHeight += lineHeight + paragraphOffset;
				} else {
					lineWidth = advence;
					// The last character closes the final line, with textLength as its end.
					if (j == textLength - 1) {
						textPage.lines.add(new TextLine(textLength, advence == contentWidth));
						break;
					}
					// Spacing is added after each character, so the last one's spacing never
					// counts toward the wrap.
					width += charSpacing;
					continue;
				}
			}

			// Loops until the next line fits. The last entry is then the start of the line that
			// does not fit, and it ends the last line that does.
			while (totalHeight + lineHeight > contentHeight) {
				textPage.fullPage = true;
				if (fullPage)
					return textPage;
				if (j >= textLength - 1)
					return textPage;
				if (textPage.lines.size() <= 1)
					return textPage;
				// Drops the top line so the page ends at the end of the text. Its height comes
				// off, plus the paragraph gap when it ended with a newline.
				textPage.lines.remove(0);
				int firstLineStart = textPage.lines.get(0).start;
				totalHeight -= lineHeight + paragraphOffset;
				if ('\n' == text[firstLineStart - 1])
					totalHeight -= paragraphGap;
			}
		}
		return textPage;
	}

	/**
	 * set the color of the text brush.
	 */
	public void setTextColor(int color) {
		paint.setColor(color);
	}

	/**
	 * set the bounds of rendering area.
	 */
	public void setBounds(int viewWidth, int viewHeight, int paddingLeft,
			int paddingTop, int paddingRight, int paddingBottom) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.contentWidth = viewWidth - paddingLeft - paddingRight;
		this.contentHeight = viewHeight - paddingTop - paddingBottom;
	}

	/**
	 * set the font size and update paragraph spacing.
	 * 
	 * @param textSize
	 *            text size in pixels
	 */
	public void setTextSize(Context context, int textSize) {
		paint.setTextSize(textSize * scaleFactor);

		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Spacings follow lineHeight. For example, 30 gives charSpacing 1, tightCharSpacing 3,
		// lineSpacing 1.5, and paragraphOffset min(6, 5dp).
		lineHeight = fm.descent - fm.ascent;
		ascent = -fm.ascent;
		charSpacing = lineHeight / 30;
		tightCharSpacing = charSpacing * 3;
		lineSpacing = lineHeight / 20;
		float offsetBase = lineHeight / 5;
		float minOffsetBase = DimenUtil.dpToPx(context, 5.0f);
		paragraphOffset = Math.min(offsetBase, minOffsetBase);
		maxLineGap = paragraphOffset * 2;
		lineGap = paragraphOffset * 1.2f;
		paragraphGap = paragraphOffset * 2;
	}

	/**
	 * Render text.
	 * 
	 * @param canvas
	 *            the rendering canvas.
	 * @param x
	 *            the left coordinate
	 * @param y
	 *            the top coordinate
	 * @param drawMode
	 *            if it's kDrawTop, only draw the top part. if it's kDrawBottom,
	 *            only draw the bottom part.
	 * @param middle
	 *            the middle coordinate used with the drawMode is kDrawTop or
	 *            kDrawBottom.
	 * @param bitmap
	 * 			  background
	 */
	public void drawPage(Canvas canvas, TextPage textPage, float x, float y,
			DrawMode drawMode, int middle, Bitmap bitmap) {
		Vector<TextLine> lines = textPage.lines;
		int count = lines.size();
		// Fewer than two entries means there is no line to draw.
		if (count < 2)
			return;

		x = x + paddingLeft;
		// y is the baseline of the first line, hence the ascent.
		y = y + paddingTop + ascent;
		float ySpacing = lineGap;
		float emptySpace = 0;
		float actualXSpacing = 0;
		if (count > 2) {
			// Leftover height is spread over the count-2 gaps between lines. The gap is capped by
			// maxLineGap on full pages and by lineGap otherwise, so short pages don't stretch.
			emptySpace = contentHeight - lineHeight * (count - 1);
			for (int i = 1; i + 1 < count; ++i) {
				int end = lines.get(i).start;
				if (end > 0 && textPage.text[end - 1] == '\n')
					emptySpace -= paragraphGap;
			}
			ySpacing = emptySpace / (count - 2);
			if (textPage.fullPage) {
				if (ySpacing > maxLineGap)
					ySpacing = maxLineGap;
			} else {
				if (ySpacing > lineGap)
					ySpacing = lineGap;
			}
		}
		int start = lines.get(0).start;
		int index = 0;
		float xSpacing = lineSpacing;
		float[] widths = new float[1];
		for (int i = 1; i < count; ++i) {
			TextLine textLine = lines.get(i);
			int end = textLine.start;
			float spacing = ySpacing;
			// The newline itself is not drawn; a paragraph gap follows it instead.
			if (end > 0 && textPage.text[end - 1] == '\n') {
				--end;
				spacing += paragraphGap;
			}
			emptySpace = contentWidth;
			xSpacing = lineSpacing;
			for (int cp = start; cp < end; ++cp) {
				paint.getTextWidths(textPage.text, cp, 1, widths);
				// charWidths is indexed by text offset, not by buffer index.
				charWidths[cp] = widths[0];
				emptySpace -= widths[0];
			}
			// The character gap never exceeds the leftover width spread evenly, so a line stays
			// within contentWidth. Lines marked hardBreak allow up to tightCharSpacing.
			if (end > start + 1) {
				actualXSpacing = emptySpace / (end - start - 1);
				if (textLine.hardBreak)
					xSpacing = tightCharSpacing;
				if (actualXSpacing < xSpacing)
					xSpacing = actualXSpacing;
			}

			float curX = x;
			for (int cp = start; cp < end; ++cp) {
				charBuffer[index] = textPage.text[cp];
				positionBuffer[2 * index] = curX;
				positionBuffer[2 * index + 1] = y;
				++index;
				curX += charWidths[cp] + xSpacing;
			}
			start = textLine.start;
			y += lineHeight + spacing;
		}
		// This clip also applies to the bitmap drawn afterwards.
		if (DrawMode.kDrawTop == drawMode) {
			canvas.clipRect(0, 0, viewWidth, middle);
		} else if (DrawMode.kDrawBottom == drawMode) {
			canvas.clipRect(0, middle, viewWidth, viewHeight);
		}
		canvas.drawPosText(charBuffer, 0, index, positionBuffer, paint);
		if (bitmap != null) {
			Rect src = new Rect();
			Rect dst = new Rect();

    		src.left = 0;
    		src.right = bitmap.getWidth();
    		src.top = 0;
    		src.bottom = bitmap.getHeight();
    		dst.left = 0;
    		dst.right = viewWidth;
    		dst.top = middle;
    		// The bitmap is stretched to the view width, with its top edge on the middle line.
    		dst.bottom = bitmap.getHeight() + middle;
			canvas.drawBitmap(bitmap, src, dst, paint);
		}
	}
}
