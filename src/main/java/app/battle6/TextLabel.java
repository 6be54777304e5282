/*
 * Turns a string with inline markup into lines of per-character glyphs and draws them as a sprite,
 * switching colour at markers and applying one of five outline or shadow styles. Every constructor
 * and text setter runs wrapText, which also fills the links table with a ButtonStrip for each
 * marked span, and sets the height to the line count times the line step. draw walks the same
 * lines, tracks the current colour in runColor and records where the last line ends. press and
 * release route touches to the link strips, and setLinkHandler attaches a Callback to a link by
 * its text.
 */
package app.battle6;

import app.engine.GameCanvas;
import app.sprite.Sprite;
import app.ui.listener3.Callback;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;

public class TextLabel extends Sprite {

	private Font font;
	private byte spacing;
	/**
	 * Each element is a CharButton[] holding one laid-out line, colour markers included.
	 */
	private Vector lines;
	/**
	 * Link strips keyed by the text of their span.
	 */
	private Hashtable<String,ButtonStrip> links = new Hashtable<String, ButtonStrip>();
	/**
	 * 0 plain, 1 and 2 outlined at one or two pixels, 3 and 4 shadowed at one or two pixels; any
	 * other value draws nothing.
	 */
	private int style = 0;
	private int borderColor = 0xffffff;
	private int baseColor = 0x000000;
	private int runColor;
	/**
	 * Shifted into the top byte of every colour given to setColor, so colours must fit in the low
	 * 24 bits.
	 */
	private int alpha = 255;
	private String text;
	/**
	 * Where the last line ended at the most recent style-0 draw; other styles leave these
	 * unchanged.
	 */
	private int endX;
	private int endY;

	public TextLabel(Font font, String text) {
		this.font = font;
		this.text = text;
		// The width comes from measuring the whole string; posX, posY and alignment are whatever
		// Sprite holds at this point, and the height uses the baseline alone because spacing is
		// still zero.
		width = Interpolator.measure(text, font);
		lines = wrapText(text, width);
		setRect(posX, posY, width, lines.size() * (font.getBaseline()),
				alignment);
	}

	public TextLabel(Font font, String text, int x, int y, int alignment) {
		this.font = font;
		this.text = text;
		width = Interpolator.measure(text, font);
		lines = wrapText(text, width);
		setRect(x, y, width, lines.size() * font.getBaseline(), alignment);
	}

	public TextLabel(Font font, String text, int x, int y, int width,
			int alignment) {
		this.font = font;
		this.text = text;
		lines = wrapText(text, width);
		setRect(x, y, width, lines.size() * font.getBaseline(), alignment);
	}

	public TextLabel(Font font, String text, int width) {
		this(font, text, 0, 0, width, 20);
	}

	public TextLabel(Font font, String text, int width, int spacing) {
		this(font, text, 0, 0, width, 20, spacing);
	}

	public TextLabel(int spacing, Font font, String text) {
		this.font = font;
		this.text = text;
		width = Interpolator.measure(text, font);
		lines = wrapText(text, width);
		this.spacing = (byte) spacing;
		setRect(posX, posY, width, (font.getBaseline() + this.spacing)
				* lines.size(), alignment);
	}

	public TextLabel(Font font, String text, int x, int y, int width,
			int alignment, int spacing) {
		this.font = font;
		this.text = text;
		this.spacing = (byte) spacing;
		lines = wrapText(text, width);
		setRect(x, y, width, lines.size() * (font.getBaseline() + this.spacing),
				alignment);
	}

	private void drawGlyphCorners(Graphics g, CharButton glyph, int x, int y,
			int align, int textColor, int bgColor) {
		// Four copies in the border colour, offset one pixel diagonally each way, are drawn first
		// so the glyph on top covers their centre and leaves an outline.
		g.setColor(alpha << 24 | bgColor);
		g.drawChar(glyph.getChar(), x - 1, y - 1, align);
		g.drawChar(glyph.getChar(), x - 1, y + 1, align);
		g.drawChar(glyph.getChar(), x + 1, y - 1, align);
		g.drawChar(glyph.getChar(), x + 1, y + 1, align);
		g.setColor(alpha << 24 | textColor);
		glyph.place(x, y, align);
		glyph.draw(g);
	}

	/**
	 * Same as drawGlyphCorners but with two-pixel offsets, for a thicker outline.
	 */
	public void drawGlyphWide(Graphics g, CharButton glyph, int x, int y,
			int align, int textColor, int bgColor) {
		g.setColor(alpha << 24 | bgColor);
		g.drawChar(glyph.getChar(), x - 2, y - 2, align);
		g.drawChar(glyph.getChar(), x - 2, y + 2, align);
		g.drawChar(glyph.getChar(), x + 2, y - 2, align);
		g.drawChar(glyph.getChar(), x + 2, y + 2, align);
		g.setColor(alpha << 24 | textColor);
		glyph.place(x, y, align);
		glyph.draw(g);
	}

	private void drawGlyphShadow(Graphics g, CharButton glyph, int x, int y,
			int align, int textColor, int bgColor, int dof) {
		g.setColor(alpha << 24 | bgColor);
		// A single copy offset dof pixels right and down serves as the shadow.
		g.drawChar(glyph.getChar(), x + dof, y + dof, align);
		g.setColor(alpha << 24 | textColor);
		glyph.place(x, y, align);
		glyph.draw(g);
	}

	private CharButton[] toGlyphArray(Vector<CharButton> v) {
		// Copies the current line into a new array, so clearing singleLine afterwards leaves the
		// lines already added intact.
		CharButton[] c = new CharButton[v.size()];
		return v.toArray(c);
	}

	private CharButton[] toGlyphs(char[] array) {
		CharButton[] c = new CharButton[array.length];
		for (int i = 0; i < array.length; i++) {
			c[i] = new CharButton(array[i], font);
		}
		return c;
	}

	// Markup: '\u00a4' plus six hex digits sets a colour, '$' breaks the line,
	// '\u221a' ... '#' encloses a link.
	private Vector wrapText(String text, int maxWidth) {
		// Glyphs join singleLine while their summed width fits maxWidth; one that would overflow
		// closes the line and starts the next, e.g. with maxWidth 20 and 8-pixel glyphs the third
		// glyph opens line two at width 8. Each branch flushes the line itself when it handles the
		// last character, and empty text yields no lines.
		Vector<CharButton[]> vector = new Vector<CharButton[]>();
		CharButton[] charList = toGlyphs(text.toCharArray());
		Vector<CharButton> singleLine = new Vector<CharButton>();
		int offsetWidth = 0;
		Vector<CharButton> linkVector = null;
		for (int i = 0; i < charList.length; i++) {
			if (charList[i].getChar() == '\u00a4') {
				try {
					// The marker and its six hex digits go into the line without adding width, for
					// draw to read back; if fewer than six characters follow, the exception is
					// printed.
					for (int k = i; k < i + 7; k++) {
						singleLine.add(charList[k]);
					}
					i += 6;
					
					if (i == charList.length - 1) {
						vector.addElement(toGlyphArray(singleLine));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				continue;
			} else if (charList[i].getChar() == '$') {
				vector.addElement(toGlyphArray(singleLine));
				singleLine.removeAllElements();
				offsetWidth = 0;
			} else if (charList[i].getChar() == '√') {
				linkVector = new Vector<CharButton>();
			} else {
				if (linkVector != null) {
					// '#' closes the span: the strip is stored under its text and the '#' is not
					// drawn. Outside a link, '#' is an ordinary character.
					if (charList[i].getChar() == '#') {
						ButtonStrip btnLink = new ButtonStrip(linkVector);
						links.put(btnLink.getText(), btnLink);
						linkVector.removeAllElements();
						if (i == charList.length - 1) {
							vector.addElement(toGlyphArray(singleLine));
							linkVector = null;
						} else {
							linkVector = null;
						}
						continue;
					} else {
						linkVector.add(charList[i]);
					}
				}
				int charWidth = font.charWidth(charList[i].getChar());
				if (offsetWidth + charWidth <= maxWidth) {
					offsetWidth += charWidth;
					singleLine.add(charList[i]);
					if (i == charList.length - 1) {
						vector.addElement(toGlyphArray(singleLine));
					}
				} else {
					vector.addElement(toGlyphArray(singleLine));
					singleLine.removeAllElements();
					offsetWidth = 0 + charWidth;
					singleLine.add(charList[i]);
					if (i == charList.length - 1) {
						vector.addElement(toGlyphArray(singleLine));
					}
				}
			}
		}
		return vector;
	}
	
	public void setStyle(int style) {
		this.style = style;
	}

	public void setTextWrapped(String text, int maxWidth) {
		this.text = text;
		// Fixes the width and recomputes the height, but keeps the position since setRect is not
		// called.
		width = maxWidth;
		lines = wrapText(text, maxWidth);
		height = lines.size() * (font.getBaseline() + spacing);
	}

	public void setText(String text) {
		this.text = text;
		width = Interpolator.measure(text, font);
		lines = wrapText(text, width);
		height = lines.size() * (font.getBaseline() + spacing);
	}

	/**
	 * Appends a line in the given colour under the current text, using the '$' and colour
	 * markup; the width grows to the wider of the lines.
	 */
	public void addLine(String line, int color) {
		// Setting bit 24 forces seven hex digits so substring(1) keeps leading zeros, e.g.
		// 0x0000ff becomes "10000ff" and then "0000ff".
		this.text = text + "$\u00a4" + Integer.toHexString(0x1000000 | (color & 0xffffff)).substring(1) + line;
		width = Math.max(width, Interpolator.measure(line, font));
		lines = wrapText(this.text, width);
		height = lines.size() * (font.getBaseline() + spacing);
	}

	/**
	 * Extra pixels between lines; kept as a byte like the constructor argument.
	 */
	public void setSpacing(int spacing) {
		// A value outside -128..127 wraps, e.g. 200 becomes -56; lines are not re-wrapped, only
		// the height changes.
		this.spacing = (byte) spacing;
		height = lines.size() * (font.getBaseline() + this.spacing);
	}

	@Override
	public void press(int x, int y) {
		// Highlights only the first link, in table order, that contains the point.
		Enumeration<ButtonStrip> e = links.elements();
		while (e.hasMoreElements()) {
			ButtonStrip links = e.nextElement();
			if (links.isInside(x, y)) {
				links.setHighlighted(true);
				break;
			}
		}
	}

	@Override
	public void release(int x, int y) {
		// A link fires only if press highlighted it and the release is still inside it; every
		// link's highlight is cleared either way.
		Enumeration<ButtonStrip> e = links.elements();
		while (e.hasMoreElements()) {
			ButtonStrip link = e.nextElement();
			if (link.isHighlighted()) {
				if (link.isInside(x, y)) {
					link.onClick();
				}
			}
			link.setHighlighted(false);
		}
	}

	public void setLinkHandler(String keyword, Callback listener) {
		// The keyword must equal a link's span text exactly; an unknown keyword is ignored.
		ButtonStrip link = links.get(keyword);
		if (link != null) {
			link.setListener(listener);
		}
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setColors(int baseColor, int borderColor) {
		this.baseColor = baseColor;
		this.borderColor = borderColor;
	}

	public void setBorderColor(int textColor) {
		this.borderColor = textColor;
	}
	
	public int getEndX() {
		return endX;
	}
	
	public int getEndY() {
		return endY;
	}
	
	public int getLineCount() {
		return lines.size();
	}
	
	public void setTextLayout(String text,int x,int y,int width,int alignment) {
		// Re-wraps and repositions the given string without storing it, so getText still returns
		// the previous text.
		lines = wrapText(text, width);
		setRect(x, y, width, lines.size() * (font.getBaseline() + spacing), alignment);
	}
	
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setBaseColor(int baseColor) {
		this.baseColor = baseColor;
	}
	
	@Override
	public void draw(Graphics g) {
		g.setFont(font);
		// Each line sits (baseline + spacing) pixels below the one before, and x advances by the
		// font width of each drawn glyph.
		int size = lines.size();
		for (int j = 0; j < size; j++) {
			CharButton[] chars = (CharButton[]) lines.elementAt(j);
			int offsetX = 0;
			for (int i = 0; i < chars.length; i++) {
				// The colour resets to baseColor only at the first glyph of a draw, so colour
				// markers carry across line breaks.
				if(j == 0 && i == 0) {
					runColor = baseColor;
				}
				
				if (chars[i].getChar() == '\u00a4') {
					// the next six characters are the new colour in hex
					try {
						String number = "";
						// Reads the six characters after the marker as a hex colour and skips
						// them; an unparsable value is printed and the previous colour stays.
						for (int k = i + 1; k < i+7; k++) {
							number += chars[k].getChar();
						}
						i += 6;
						runColor = Integer.parseInt(number, 16);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					switch (style) {
					case 0x00:		
						g.setColor(alpha << 24 | runColor);
						chars[i].place(getLeft() + offsetX, getTop() + (font.getBaseline() + spacing) * j, 20);
						chars[i].draw(g);
						if(j == size - 1) {
							// Every glyph of the last line overwrites endX, so after the loop it
							// lies just past that line's final glyph.
							endX = getLeft() + offsetX + font.charWidth(chars[i].getChar());
							endY = getTop() + (font.getBaseline() + spacing) * j;
						}
						break;
					case 0x01:
						drawGlyphCorners(g, chars[i], getLeft() + offsetX,
								getTop() + (font.getBaseline() + spacing) * j, 20,
								runColor, borderColor);
						break;
					case 0x02:
						drawGlyphWide(g, chars[i], getLeft() + offsetX, getTop()
								+ (font.getBaseline() + spacing) * j, 20,
								runColor, borderColor);
						break;
					case 0x03:
						drawGlyphShadow(g, chars[i], getLeft() + offsetX, getTop()
								+ (font.getBaseline() + spacing) * j, 20,
								runColor, borderColor, 1);
						break;
					case 0x04:
						drawGlyphShadow(g, chars[i], getLeft() + offsetX, getTop()
								+ (font.getBaseline() + spacing) * j, 20,
								runColor, borderColor, 2);
						break;
					default:
						break;
					}
					offsetX += font.charWidth(chars[i].getChar());				
				}
			}
		}
		// Restores the canvas default font so later drawing does not inherit this label's font.
		g.setFont(GameCanvas.defaultFont);
	}

	public String getText() {
		return text;
	}
}
