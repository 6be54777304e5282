/*
 * Measures text with an Android Paint set to one typeface and size, and reports that size as both
 * line height and baseline. createFont maps a style code (0 plain, 1 bold, 2 italic, 3
 * bold-italic) to the default family in that style, and any other code returns the shared size-12
 * default instance.
 */
package javax.graphics;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public final class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;

	private static final Font DEFAULT_FONT = new Font(null, 12);

	private Rect bounds = new Rect();
	private int baseline;
	private int lineHeight;
	private Paint paint;
	private int size;
	private Typeface typeface = Typeface.DEFAULT;

	public Font(Typeface typeface, int size) {
		super();
		if (typeface != null) {
			this.typeface = typeface;
		}
		this.size = size;
		paint = new Paint();
		paint.setTypeface(this.typeface);
		paint.setTextSize(this.size);
		paint.getTextBounds("我", 0, 1, bounds);
		// Both metrics are the nominal size, not values measured from the font, so for size 12
		// Graphics.setFont gets 12 as its text height.
		this.lineHeight = this.size;
		this.baseline = this.size;
	}

	public static Font createFont(int face, int style, int size) {
		Font font = null;

		switch (style) {
		case Typeface.NORMAL:
			font = new Font(Typeface.defaultFromStyle(Typeface.NORMAL), size);
			break;
		case Typeface.BOLD:
			font = new Font(Typeface.defaultFromStyle(Typeface.BOLD), size);
			break;
		case Typeface.ITALIC:
			font = new Font(Typeface.defaultFromStyle(Typeface.ITALIC), size);
			break;
		case Typeface.BOLD_ITALIC:
			font = new Font(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC),
					size);
			break;
		default:
			// An unknown style ignores the size: createFont(0, 7, 20) still returns the size-12
			// default.
			font = DEFAULT_FONT;
			break;
		}

		return font;
	}

	public static Font getDefault() {
		return DEFAULT_FONT;
	}

	/**
	 * @return the lineHeight
	 */
	public int getLineHeight() {
		return lineHeight;
	}

	public int charWidth(char ch) {
		return (int) paint.measureText(String.valueOf(ch));
	}

	/**
	 * Sums the truncated width of each char, so the total can come out below a measurement of the
	 * whole string; an empty string gives 0 and null throws.
	 */
	public int stringWidth(String str) {
		
		char chs[] = str.toCharArray();
		int tmp=0;
		for(int i=0;i<chs.length;i++){
			tmp += this.charWidth(chs[i]);
		}
		
		return tmp;
	}

	/**
	 * @return the baseline
	 */
	public int getBaseline() {
		return baseline;
	}

	/**
	 * @return the typeface
	 */
	public Typeface getTypeface() {
		return typeface;
	}
	
	public int getSize(){
		return size;
	}
}
