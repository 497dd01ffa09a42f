/*
 * Holds the ink control's user settings as public fields, backed by a private SharedPreferences
 * file. One shared instance is built on the first getInstance call. Construction computes a
 * display-based default stroke size and then loads stored values over the defaults.
 * loadPreferences and applyKeyChange use the same parsing, and savePreferences writes all stored
 * fields back with the same keys.
 */
package com.evernote.eninkcontrol.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import graphics.ActivePage;

public class InkSettings {

public boolean showTips = true;
public boolean smoothing = true;
public float zoomScale = 3.0f;
public boolean cachePages = true;
public int maxUndo = 2;
public boolean hardwareLayer = false;
public boolean rated = false;
public boolean lockToPortrait = false;
public boolean iosSizedNotebooks = false;
public int pageScroll = 1;
public int shapesReco = 0;
public int promoCounter = 5;
public int msgShowFlags = 0;
public String lastVersion = null;
public int smallStrokeSize = 15;
public int lastPenColor = 0xff222222;
public int lastPenStyle = 1;
public boolean firstRun = false;
public boolean needsUpgrade = false;
static InkSettings instance;
Context context;
SharedPreferences m_prefs;

protected InkSettings(Context ctxt) {
  this.context = ctxt;

  // smallStrokeSize by default is 3mm
  DisplayMetrics metrics = new DisplayMetrics();
  ((WindowManager) ctxt.getSystemService(Context.WINDOW_SERVICE))
      .getDefaultDisplay()
      .getMetrics(metrics);
  // Converts 3 mm to pixels: xdpi / 25.4 gives pixels per millimetre. For example, xdpi 320 gives
  // 12.598 * 3 = 37.795, plus 0.5 rounds to 38. A stored SmallStrokeSize later replaces this
  // value.
  smallStrokeSize = (int) ((metrics.xdpi / 25.4f) * 3.0f + 0.5f);

  m_prefs = openPreferences();
}

/**
 * Not synchronized. The first Context passed is kept, and later calls ignore theirs.
 */
public static InkSettings getInstance(Context ctxt) {
  if (instance == null) {
    instance = new InkSettings(ctxt);
  }

  return instance;
}

private int readInt(SharedPreferences prefs, String keyName, int defaultValue) {
  return prefs.getInt(keyName, defaultValue);
}

private SharedPreferences openPreferences() {
  SharedPreferences prefs = context.getSharedPreferences("ENInkControl_prefs", Context.MODE_PRIVATE);
  loadPreferences(prefs);
  return prefs;
}

public SharedPreferences getPrefs() {
  return m_prefs;
}

public void loadPreferences(SharedPreferences prefs) {

  promoCounter = prefs.getInt("PromoCounter", promoCounter);
  msgShowFlags = prefs.getInt("MsgShowFlags", msgShowFlags);

  // These values are stored as strings and trimmed. " 2 " becomes 2, while "3" or any other text
  // becomes 0.
  String val = prefs.getString("ShapesReco", "" + shapesReco).trim();
  if ("1".equals(val)) {
    shapesReco = 1;
  } else if ("2".equals(val)) {
    shapesReco = 2;
  } else shapesReco = 0;

  val = prefs.getString("PageScroll", "" + pageScroll).trim();
  if ("1".equals(val)) {
    pageScroll = 1;
  } else if ("2".equals(val)) {
    pageScroll = 2;
  } else pageScroll = 0;

  rated = prefs.getBoolean("Rated", rated);

  lockToPortrait = prefs.getBoolean("LockToPortrait", lockToPortrait);

  iosSizedNotebooks = prefs.getBoolean("CreateIosSizedNotebooks", iosSizedNotebooks);

  smallStrokeSize = readInt(prefs, "SmallStrokeSize", smallStrokeSize);

  lastPenColor = readInt(prefs, "LastPenColor", lastPenColor);

  lastPenStyle = readInt(prefs, "LastPenStyle", lastPenStyle);

  // The version is read only while the field is null. With no stored version, firstRun and
  // needsUpgrade are both set. A stored version that differs from ActivePage.getVersion sets only
  // needsUpgrade. Nothing here clears these flags.
  if (lastVersion == null) {
    lastVersion = prefs.getString("LastVersion", null);
    if (lastVersion == null) {
      firstRun = true;
      needsUpgrade = true;
    } else if (!lastVersion.equals(ActivePage.getVersion(context))) {
      needsUpgrade = true;
    }
  }
}

/**
 * Re-reads one changed key into its field and returns 1 if the value differs, otherwise 0.
 * PromoCounter, MsgShowFlags and unknown keys are not handled and return 0.
 */
public int applyKeyChange(SharedPreferences prefs, String keyName) {
  int change = 0;
  if (keyName.equals("ShapesReco")) {
    String val;
    int oldchoice = shapesReco;
    val = prefs.getString("ShapesReco", "" + shapesReco).trim();
    if ("1".equals(val)) {
      shapesReco = 1;
    } else if ("2".equals(val)) {
      shapesReco = 2;
    } else shapesReco = 0;

    if (oldchoice != shapesReco) change = 1;
  } else if (keyName.equals("PageScroll")) {
    String val;
    int oldchoice = pageScroll;
    val = prefs.getString("PageScroll", "" + pageScroll).trim();
    if ("1".equals(val)) {
      pageScroll = 1;
    } else if ("2".equals(val)) {
      pageScroll = 2;
    } else pageScroll = 0;

    if (oldchoice != pageScroll) change = 1;
  } else if (keyName.equals("Rated")) {
    boolean oldValue = rated;
    rated = prefs.getBoolean("Rated", rated);
    if (oldValue != rated) change = 1;
  } else if (keyName.equals("LockToPortrait")) {
    boolean oldValue = lockToPortrait;
    lockToPortrait = prefs.getBoolean("LockToPortrait", lockToPortrait);
    if (oldValue != lockToPortrait) change = 1;
  } else if (keyName.equals("CreateIosSizedNotebooks")) {
    boolean oldValue = iosSizedNotebooks;
    iosSizedNotebooks = prefs.getBoolean("CreateIosSizedNotebooks", iosSizedNotebooks);
    if (oldValue != iosSizedNotebooks) change = 1;
  } else if (keyName.equals("SmallStrokeSize")) {
    int oldValue = smallStrokeSize;
    smallStrokeSize = readInt(prefs, "SmallStrokeSize", smallStrokeSize);
    if (oldValue != smallStrokeSize) change = 1;
  } else if (keyName.equals("LastPenColor")) {
    int oldValue = lastPenColor;
    lastPenColor = readInt(prefs, "LastPenColor", lastPenColor);
    if (oldValue != lastPenColor) change = 1;
  } else if (keyName.equals("LastPenStyle")) {
    int oldValue = lastPenStyle;
    lastPenStyle = readInt(prefs, "LastPenStyle", lastPenStyle);
    if (oldValue != lastPenStyle) change = 1;
  }
  return change;
}

public void save() {
  savePreferences(m_prefs);
}

public void savePreferences(SharedPreferences prefs) {
  SharedPreferences.Editor edit = prefs.edit();
  // Written as strings to match the getString reads in loadPreferences.
  edit.putString("ShapesReco", "" + shapesReco);
  edit.putString("PageScroll", "" + pageScroll);
  edit.putInt("PromoCounter", promoCounter);
  edit.putInt("MsgShowFlags", msgShowFlags);
  edit.putBoolean("Rated", rated);
  edit.putBoolean("LockToPortrait", lockToPortrait);
  edit.putBoolean("CreateIosSizedNotebooks", iosSizedNotebooks);
  edit.putInt("SmallStrokeSize", smallStrokeSize);
  edit.putInt("LastPenColor", lastPenColor);
  edit.putInt("LastPenStyle", lastPenStyle);
  // LastVersion is written only when known, so a null keeps any stored value.
  if (lastVersion != null) edit.putString("LastVersion", lastVersion);

  // apply queues the write instead of waiting for it to finish.
  edit.apply();
}

}
