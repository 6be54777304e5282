/*
 * Lays out and draws text in pages of whole lines with inline colour changes. configure runs
 * layout, which replaces each colour mark and its six hex digits with a two-character marker and
 * parses the codes. layout then wraps the text by pixel width into lines, and configure derives
 * the number of lines per page. drawPage walks the lines from pagnr, switches colour at each
 * marker and draws one character at a time, with an optional one-pixel outline.
 */
package ui;

import java.util.Vector;

import javax.graphics.Font;
import javax.graphics.Graphics;

public class PagedText {
	private int x;
	private int y;
	private char[][] lines;
	private int[] lineWidths;
	private int[] colorCodes;
	private int cpl;
	private int pagnr;
	private int curColor;
	private int borderColor;
	private int totalPages;
	private int maxLineWdith;
	private final char colorMark = '¤';
	private final char newLine = '$';
	
	private Font font;
	private int charWidth;
	private int lineHeight;
	private int dw, dh;
	
	public PagedText(){
		font = Font.createFont(0, 0, 12);
		// The width of a wide ideographic glyph and the font's line height set the spacing; dh is
		// the vertical step between drawn lines.
		charWidth = font.charWidth('我');
		lineHeight = font.getLineHeight();
		dw = charWidth;
		dh = lineHeight;
	}
	/**
	 * Box size from the second constructor. w is used to centre lines, and the no-argument
	 * constructor leaves both at 0.
	 */
	private int w,h;
	public PagedText(String msg, int x, int y, int width, int hight){
		font = Font.createFont(0, 0, 12);
		charWidth = font.charWidth('我');
		lineHeight = font.getLineHeight();
		dw = charWidth;
		dh = lineHeight;
		w = width;
		h = hight;
		configure(msg,x,y,width,hight);
	}
	
	/**
	 * Takes the six characters after the first colour mark as a hex code and replaces the mark
	 * plus code with 'α' followed by the character whose value is the code's index. For example,
	 * "a¤FF0000b" at index 0 becomes 'a', 'α', the character 0 and 'b', and "FF0000" is appended
	 * to cc.
	 */
	private String delimitColors(String str, Vector cc, char i){
		int len = str.indexOf(colorMark);
		cc.addElement(str.substring(len+1, len+6+1));
		str = str.substring(0, len) + "α" + i + str.substring(len+6+1, str.length());
		return str;
	}
	
	private void layout(String str, int width){
		/* colors */
		Vector cc = new Vector();
		char cc_index = 0;
		// Marks are replaced one at a time from the left, so colour indices follow the order of
		// the colours in the text.
		while(str.indexOf(colorMark) != -1){
			str = delimitColors(str, cc, cc_index);
			cc_index++;
		}
		colorCodes = new int[cc.size()];
		for(int i = 0; i < cc.size(); i++){
			colorCodes[i] = Integer.parseInt((String)cc.elementAt(i),16);
		}
		/* colors */
		int j = 0;
		char w;
		int lnWidth = 0;
		String curString = "";
		Vector lbreaks = new Vector();
		Vector linew = new Vector();
		while(j < str.length()){
			w = str.charAt(j);
			// '$' ends the current line. 'α' and its index character are copied without adding
			// width. Whatever character comes last flushes the line being built.
			if(w == newLine){
				lbreaks.addElement(curString);
				linew.addElement(String.valueOf(lnWidth));
				curString = "";
				lnWidth = 0;
			} else if(w == 'α'){
				// color switch: the marker is kept together with the following color index
				curString += w;
				j++;
				curString += str.charAt(j);
				if(j == str.length()-1){
					lbreaks.addElement(curString);
					linew.addElement(String.valueOf(lnWidth));
					break;
				}
			} else {
				int cw = font.charWidth(w);
				if(lnWidth+cw <=width){
					lnWidth += cw;
					curString += str.charAt(j);
					if(j == str.length()-1){
						lbreaks.addElement(curString);
						linew.addElement(String.valueOf(lnWidth));
					}
				} else {
					// A character that does not fit closes the line and starts the next one. If it
					// is wider than the whole width, an empty line is pushed first and the
					// character then sits alone on an over-wide line.
					lbreaks.addElement(curString);
					linew.addElement(String.valueOf(lnWidth));
					lnWidth = 0;
					lnWidth += cw;
					curString = "";
					curString += str.charAt(j);
					if(j == str.length()-1){
						lbreaks.addElement(curString);
						linew.addElement(String.valueOf(lnWidth));
					}
				}
			}
			j++;
		}
		// Widths were collected as strings and are parsed back here; lines and lineWidths share
		// indices.
		lines = new char[lbreaks.size()][];
		for(int i = 0; i < lines.length; i++){
			lines[i] = ((String)lbreaks.elementAt(i)).toCharArray();
		}
		lineWidths = new int[linew.size()];
		for(int i = 0; i < lineWidths.length; i++){
			lineWidths[i] = Integer.parseInt((String)linew.elementAt(i));
		}
	}
	
	private void drawC(Graphics g, char chr, int x, int y, int anchor, int fillColor, int outlineColor){
		// The outline is four copies shifted one pixel left, right, up and down in the outline
		// colour, with the fill copy drawn on top.
		g.setRgb(outlineColor);
		g.drawChar(chr, x+1, y, anchor);
		g.drawChar(chr, x-1, y, anchor);
		g.drawChar(chr, x, y-1, anchor);
		g.drawChar(chr, x, y+1, anchor);
		g.setRgb(fillColor);
		g.drawChar(chr, x, y, anchor);
	}
	
	public void setX(int x){
		this.x = x;
	}
	
	public void setY(int y){
		this.y = y;
	}
	
	public void configure(String str, int x, int y, int w, int h){
		layout(str, w);
		this.x = x;
		this.y = y;
		// Example: with lineHeight 14 and h 56, (56-14+1) % 14 is 1, so 42/14 + 1 = 4 lines per
		// page, and 10 lines then make 3 pages. Clamping to at least 1 means empty text still
		// yields 1 line per page and 1 page.
		cpl = Math.max(1,Math.min(lines.length,(h-lineHeight+1) % lineHeight == 0 ? (h-lineHeight)/lineHeight : (h-lineHeight)/lineHeight+1));
		totalPages = Math.max(1,lines.length % cpl == 0 ? lines.length/cpl : lines.length/cpl+1);
		// The maximum carries over from any earlier configure call, because the field is not reset
		// here.
		for(int i = 0; i < lineWidths.length; i++){
			maxLineWdith = Math.max(lineWidths[i], maxLineWdith);	
		}
	}
	
	public void draw(Graphics g, int x, int y){
		drawPage(g,x,y,false);
	}
	
	/**
	 * Draws cpl lines starting at line pagnr and begins each call with the given colour. A marker
	 * switches colour only if its index names a parsed code. Anchor 0 left-aligns, 1 centres each
	 * line in w by its stored width, and 2 draws at the same points with anchor value 36. Any
	 * other anchor draws nothing but still advances _x.
	 */
	public void drawPage(Graphics g,int color,int anchor, boolean outlined){	
		curColor = color;
		for(int i = 0; i < cpl; i++){
			int _x = 0;
			if(pagnr+i < lines.length){ 
				for(int c = 0; c < lines[pagnr+i].length; c++){
					if(lines[pagnr+i][c] == 'α'){
						c++;
						if(lines[pagnr+i][c] < colorCodes.length){
							curColor = colorCodes[lines[pagnr+i][c]];
						}
					} else {				
						g.setRgb(curColor);
						switch(anchor){
						case 0: // top left 
							if(outlined){
								drawC(g,lines[pagnr+i][c],x+_x,y+dh*i,20,curColor,borderColor);	
							} else {
								g.drawChar(lines[pagnr+i][c],x+_x,y+dh*i,20);
							}
							break;
						case 1: // top center
							if(outlined){
								drawC(g,lines[pagnr+i][c],x+((w-lineWidths[pagnr+i])>>1)+_x,y+dh*i,20,curColor,borderColor);		
							} else {
								g.drawChar(lines[pagnr+i][c],x+((w-lineWidths[pagnr+i])>>1)+_x,y+dh*i,20);
							}
							break;
						case 2: // bottom left
							if(outlined){
								drawC(g,lines[pagnr+i][c],x+_x,y+dh*i,36,curColor,borderColor);
							} else {
								g.drawChar(lines[pagnr+i][c],x+_x,y+dh*i,36);
							}
							break;
						}
						// Each character advances by the same font width that layout summed, so
						// centring matches the stored line widths.
						_x += font.charWidth(lines[pagnr+i][c]);
					} 
				}
			}
		}
	}
}
