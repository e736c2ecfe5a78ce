/*
 * Turns J2ME face, style and size codes into an Android Typeface and a pixel size, and keeps a
 * Paint set to both for measuring text. getFont builds a new instance on every call. The
 * constructor resolves the face, applies the style on top of it, maps the size, and then
 * configures the paint. Graphics.setFont copies getTypeface and getFontSize into its own text
 * paint.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class Font {
      
  public static final int SIZE_SMALL = 8;
  
  public static final int SIZE_LARGE = 16;
  
  public static final int SIZE_MEDIUM = 0;
  
  public static final int STYLE_BOLD = 1;
  
  public static final int STYLE_ITALIC = 2;
  
  public static final int STYLE_PLAIN = 0;
  
  public static final int STYLE_UNDERLINED = 4;
  
  public static final int FACE_MONOSPACE = 32;
  
  public static final int FACE_PROPORTIONAL = 64;
  
  public static final int FACE_SYSTEM = 0;
  
  private int size;
  
  private Typeface typeface;
  
  private final Paint localPaint = new Paint();
  
  private Font(int face, int style, int size)
  {
    // FACE_SYSTEM's family is the first .ttf name found in /system/fonts, so it depends on the
    // listing order. If no such file exists, get(0) throws.
    this.typeface = Typeface.create(getFace(face), getStyle(style));
    // The mapped pixel size is stored, not the code, so getHeight and getFontSize both return 16,
    // 20, 24 or 12.
    this.size = getSize(size);
    // Set up as Graphics sets up its font paint, with this font's typeface and size.
    localPaint.setLinearText(false);
    localPaint.setSubpixelText(false);
    localPaint.setTextAlign(Paint.Align.LEFT);
    localPaint.setAntiAlias(true);
    localPaint.setTypeface(typeface);
    localPaint.setTextSize(this.size);
  }
  
  public static Font getFont(int face, int style, int size)
  {
    return new Font(face, style, size);
  }
  
  public static Font getDefaultFont()
  {
    return getFont(FACE_SYSTEM, Font.STYLE_PLAIN, SIZE_MEDIUM);
  }
  
  public int getHeight()
  {
    return size;
  }
  
  /**
   * Measures with this font's own paint, whatever font a Graphics has set.
   */
  public int stringWidth(String str)
  {
    // measureText returns a float, and Math.round takes the nearest int, so 12.5 becomes 13.
    return Math.round(localPaint.measureText(str));
  }
  
  public int charWidth(char ch)
  {
    return Math.round(localPaint.measureText(new char[]{ch}, 0, 1));
  }
  
  public int charsWidth(char[] ch, int offset, int length)
  {
	  // Measures length chars starting at offset; length is a count, not an end index.
	  return Math.round(localPaint.measureText(ch, offset, length));
  }
  
  public int getBaselinePosition()
  {
    return 0;
  }
  
  public Typeface getTypeface()
  {
    return typeface;
  }
  
  private List<String> getFontFamilies()
  {
    List<String> fontNames = new ArrayList<String>();
    File fontDir = new File("/system/fonts/");
    FilenameFilter myFileNameFilter = new FilenameFilter()
    {
      @Override
      public boolean accept(File file, String s)
      {
        return s.endsWith(".ttf");
      }
    };
    
    // The filter passes only names ending in .ttf, so lastIndexOf always finds the suffix, and
    // Sample.ttf gives Sample. The order is whatever listFiles returns.
    for(File font: fontDir.listFiles(myFileNameFilter)) 
    {
      String fontName = font.getName();
      fontNames.add(fontName.subSequence(0, fontName.lastIndexOf(".ttf")).toString());
    }
    return fontNames;
  }
  
  private Typeface getFace(int face)
  {
    Typeface tf;
    // Only a plain family face is built here, and the constructor applies the requested style on
    // top of it. FACE_PROPORTIONAL and any unknown code both get the default face.
    switch (face) {
	case FACE_SYSTEM:
		tf = Typeface.create(getFontFamilies().get(0), Typeface.NORMAL);
		break;
	case FACE_MONOSPACE:
		tf = Typeface.MONOSPACE;
		break;
	case FACE_PROPORTIONAL:
		tf = Typeface.DEFAULT;
		break;
	default:
		tf = Typeface.DEFAULT;
	}
    return tf;
  }
  
  private int getStyle(int style)
  {
    int tfStyle;
    // Only the single codes map to a style: BOLD|ITALIC (3), underline and unknown values all give
    // NORMAL.
    switch(style)
    {
      case STYLE_BOLD:
    	tfStyle = Typeface.BOLD;
    	break;
      case STYLE_ITALIC:
    	tfStyle = Typeface.ITALIC;
        break;
      case STYLE_UNDERLINED:
      default:
    	tfStyle = Typeface.NORMAL;
    }
    return tfStyle;
  }
  
  private int getSize(int size)
  {
    int sz;
    // The codes are J2ME constants, not pixels: SIZE_SMALL (8) gives 16, SIZE_MEDIUM (0) gives 20,
    // SIZE_LARGE (16) gives 24, and anything else gives 12.
    switch(size)
    {
      case SIZE_SMALL:
    	  sz = 16;
    	  break;
      case SIZE_LARGE:
    	  sz = 24;
    	  break;
      case SIZE_MEDIUM:
    	  sz = 20;
    	  break;
      default:
    	  sz = 12;
    }
    return sz;
  }

public int getFontSize() {
	return size;
}
}
