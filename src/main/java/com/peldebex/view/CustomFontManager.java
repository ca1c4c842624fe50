/*
 * Lazily creates one shared font cache that maps integer font codes to Typefaces loaded from the
 * app's assets. fromType turns a code into an asset path; the font is loaded once with
 * Typeface.createFromAsset and then served from the table. Unknown codes yield null and are not
 * cached. The static setFont helpers apply a cached font to any TextView, and the CustomFont enum
 * names the five codes the switch recognises.
 */
package com.peldebex.view;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Hashtable;

public class CustomFontManager {
	public static CustomFontManager _instance = null;
	private Hashtable<Integer, Typeface> _fonts = null;
	private static final String ROOT_DIR = "fonts";
	private static final String FONT_FORMAT = "ttf";

	private CustomFontManager() {
		_fonts = new Hashtable<Integer, Typeface>();
	}

	/**
	 * The first call creates the instance; later calls return the same one, so all callers share
	 * one font table.
	 */
	public static CustomFontManager getInstance() {
		if (_instance == null) {
			_instance = new CustomFontManager();
		}
		return _instance;
	}

	/**
	 * Example: the first getFont(assets, 3) resolves a path under fonts/, loads it and stores it
	 * under 3, and later calls return that stored object. A code outside 1 to 5, such as 0 or -1,
	 * returns null and leaves the table unchanged.
	 */
	public Typeface getFont(AssetManager assetManager, int assetType) {
		if (!_fonts.containsKey(assetType)) {
			String fontName = fromType(assetType);
			if (fontName == null) {
				return null;
			}
			Typeface font = Typeface.createFromAsset(assetManager, fontName);
			_fonts.put(assetType, font);
			return font;
		} else {
			return _fonts.get(assetType);
		}
	}

	/**
	 * Codes without a case leave typeStr null, which TextUtils.isEmpty treats as empty, so null is
	 * returned. Mapped codes become ROOT_DIR/name.FONT_FORMAT; for example, 2 gives a path under
	 * fonts/ ending in .ttf.
	 */
	static String fromType(int assetType) {
		String typeStr = null;
		switch (assetType) {
		case 1:
			// Roboto-Regular.ttf
			typeStr = "Roboto-Regular";
			break;
		case 2:
			// Roboto-Medium.ttf
			typeStr = "Roboto-Medium";
			break;
		case 3:
			// Roboto-Bold.ttf
			typeStr = "Roboto-Bold";
			break;
		case 4:
			// Roboto-Light.ttf
			typeStr = "Roboto-Light";
			break;
		case 5:
			// Pacifico.ttf
			typeStr = "Pacifico";
			break;
		}
		if (!TextUtils.isEmpty(typeStr)) {
			typeStr = ROOT_DIR + "/" + typeStr + "." + FONT_FORMAT;
		}
		return typeStr;
	}
	
	public final static void setFont(TextView tv, CustomFont font) {
		setFont(tv, font.getNumericValue());
	}

	public final static void setFont(TextView tv, int font) {
		// -1 and edit mode skip loading; this path uses the single-argument setTypeface, so no
		// style is passed along.
		if (font != -1 && !tv.isInEditMode()) {
			CustomFontManager fontManager = CustomFontManager.getInstance();
			Typeface typeFace = fontManager.getFont(tv.getContext().getAssets(), font);
			if (typeFace != null) {
				tv.setTypeface(typeFace);
				tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
			}
		}
	}
	
	/**
	 * Enum class for type of the fonts
	 *
	 */
	public enum CustomFont {
		ROBO_REG(1),
		ROBO_MED(2),
		ROBO_BOL(3),
		ROBO_LIG(4),
		PACIFICO(5);
		
		/**
		 * The code passed to getFont; the values match the cases in fromType.
		 */
		private int type;
		private CustomFont(int type) {
			this.type = type;
		}

		public int getNumericValue() {
			return type;
		}
	}
}
