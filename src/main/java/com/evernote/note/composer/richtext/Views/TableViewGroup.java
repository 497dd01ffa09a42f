/*
 * Shows an HTML table inside the rich-text composer as a grid of cell editors, and writes cell
 * edits back into the table's markup when that markup is requested. setHtmlContent stores the
 * markup and calls parseAndDrawTable, which parses it into a DOM. It then turns each td or th into
 * spans, or into a placeholder image when the cell holds content it can't edit, and records every
 * cell with its DOM node in the cells grid. Cell text watchers record undo actions and mark the
 * cell and table modified. appendText then replaces each changed cell's DOM children with its
 * re-parsed text and serializes the whole document. Focus and size listeners track the current
 * cell for the formatting toolbar and even out row heights, and saveInstance parcels the markup
 * plus the texts of cells holding decrypted spans, which parseAndDrawTable puts back by row and
 * column.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;
import com.evernote.note.composer.richtext.RichTextComposerDelegate;
import com.evernote.note.composer.richtext.SpanStateManager;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.publicinterface.ScannableUris.ResourceUris;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SystemServices;
import com.evernote.util.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import logging2.TagLogger;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

import app.undo.TableTextAction;
import app.undo.TextReplaceAction;
import app.undo.UndoAction;
import app.undo.UndoManager;

/**
 * View group that shows a table in the text edit area
 */
public class TableViewGroup extends BaseRichTextViewGroup
{

  // The cells in the table and their state
  static class Cell2
  {
    /**
     * For a text cell this is its CellEditText; for a placeholder cell it is the FrameLayout
     * wrapper, not the image, so code that styles or sizes cells must check the type.
     */
    View view;

    /**
     * The td or th element inside document; appendText replaces its children with the cell's
     * edited content.
     */
    Node node;

    /**
     * Set by the cell's text watcher and by notifySelectionChanged; appendText rewrites only cells
     * with this flag set.
     */
    boolean changed;

    /**
     * Editor height plus heightOffset, as stored by sizeChangeListener to find the tallest text
     * cell in the row.
     */
    int height;
  }

  public static class TableRVGSavedInstance extends RVGSavedInstance
  {
    /**
     * Lets Android rebuild the saved state from a Parcel through the protected Parcel constructor
     * below.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
      @Override
      public TableRVGSavedInstance createFromParcel(Parcel source)
      {
        return new TableRVGSavedInstance(source);
      }

      @Override
      public TableRVGSavedInstance[] newArray(int size)
      {
        return new TableRVGSavedInstance[size];
      }
    };

    public String html;

    public ArrayList<Integer> rowIndices;

    public ArrayList<Integer> columnIndices;

    public ArrayList<CharSequence> cellTexts;

    public TableRVGSavedInstance(final long creationTime, final boolean hasFocus)
    {
      super(creationTime, hasFocus);

      // Tags the saved state with this view group's type name.
      this.viewType = "TableViewGroup";
    }

    @Override
    public void writeToParcel(final Parcel out, int flags)
    {
      super.writeToParcel(out, flags);

      // The length only acts as a presence flag for the reader: an empty or null html is written
      // as -1 and comes back as null.
      if (this.html != null && this.html.length() > 0) {
        out.writeInt(this.html.length());
        out.writeString(this.html);
      }
      else {
        out.writeInt(-1);
      }

      // Writes the cell count, then row, column and text for each cell. columnIndices and
      // cellTexts must be at least as long as rowIndices. A count of 0 means no saved cell texts.
      if (this.rowIndices != null && this.rowIndices.size() > 0) {
        int numCells = this.rowIndices.size();
        out.writeInt(numCells);

        for (int i = 0; i < numCells; i++) {
          out.writeInt(this.rowIndices.get(i));
          out.writeInt(this.columnIndices.get(i));

          // The text is written in EditTextRVGSavedInstance's parcel format, so the reader must
          // read it back with that class's Parcel constructor at the same position.
          EditTextViewGroup.EditTextRVGSavedInstance savedInstance = new EditTextViewGroup.EditTextRVGSavedInstance(this.stableId, false,
              this.cellTexts.get(i), 0);
          savedInstance.writeToParcel(out, 0);
        }
      }
      else {
        out.writeInt(0);
      }

    }

    protected TableRVGSavedInstance(Parcel in)
    {
      // Fields must be read in exactly the order writeToParcel wrote them, after the base class's
      // fields.
      super(in);

      // HTML string
      int htmlLength = in.readInt();
      // -1 marks absent markup; any other value means a string follows.
      if (htmlLength != -1) {
        this.html = in.readString();
      }

      // Edited text
      int numCells = in.readInt();
      // With a count of 0 the three lists stay null, which parseAndDrawTable treats as having no
      // saved cells to restore.
      if (numCells > 0) {
        this.rowIndices = new ArrayList<Integer>();
        this.columnIndices = new ArrayList<Integer>();
        this.cellTexts = new ArrayList<CharSequence>();

        for (int i = 0; i < numCells; i++) {
          int rowIndex = in.readInt();
          int columnIndex = in.readInt();
          EditTextViewGroup.EditTextRVGSavedInstance savedInstance = new EditTextViewGroup.EditTextRVGSavedInstance(in);
          this.rowIndices.add(rowIndex);
          this.columnIndices.add(columnIndex);
          this.cellTexts.add(savedInstance.text);
        }
      }

    }
  }

  private static interface SizeChangeListener
  {
    /**
     * Called with the editor whose size changed, together with its new and old width and height.
     */
    public void onSizeChanged2(View v, int w, int h, int oldw, int oldh);
  }

  /**
   * Cell editor that reports every size change to its listener. parseAndDrawTable sets the
   * listener right after creating each editor, before the editor is added to a row and measured.
   */
  private static class CellEditText extends EvernoteEditText
  {
    private SizeChangeListener sizeListener;

    public CellEditText(Context context)
    {
      super(context);
    }

    public void setSizeChangeListener(SizeChangeListener sizeListener)
    {
      this.sizeListener = sizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
      super.onSizeChanged(w, h, oldw, oldh);
      // No null check, so a listener must be set before the view is laid out.
      this.sizeListener.onSizeChanged2(this, w, h, oldw, oldh);
    }

  }

  /**
   * Stored as the view tag of each cell so listeners can find the cell's grid position; the tag on
   * a placeholder image has no Cell2 attached.
   */
  private static class CellTag
  {
    int row;

    int column;

    Cell2 cell;
  }

  /**
   * Tags that make a cell a placeholder when they occur in its content; only the keys are checked,
   * and the values are all null.
   */
  public static final Map<String, Object> SPECIAL_TAGS = new HashMap<String, Object>();

  static {
    SPECIAL_TAGS.put("ul", null);
    SPECIAL_TAGS.put("ol", null);
    SPECIAL_TAGS.put("en-todo", null);
    SPECIAL_TAGS.put("en-media", null);
    SPECIAL_TAGS.put("table", null);
  }

  protected static final TagLogger LOG8 = TagLogger.forTag(TableViewGroup.class.getSimpleName());

  /**
   * Set only when the context is a NewNoteActivity; the en-media handler reads the account id,
   * linked flag and note guid from it.
   */
  protected NewNoteFragment fragment3;

  /**
   * Button view from the navigation layout; setIndent drives its visibility.
   */
  private View layoutView;

  private FormattingToolbarManager toolbar;

  /**
   * Receives afterTextChanged from every cell editor.
   */
  protected TextWatcher externalWatcher;

  protected ViewGroup container;

  private SpanStateManager selectionFormatter;

  /**
   * Current table markup; appendText replaces it with the serialized document after edits.
   */
  private String html;

  /**
   * Parsed form of html; every Cell2.node points into this document, and appendText serializes it.
   */
  private Document document;

  /**
   * Ragged grid indexed [row][cell], where the cell index counts td or th elements in the row, not
   * spanned columns.
   */
  protected Cell2[][] cells;

  /**
   * Scratch flag for the cell being built in parseAndDrawTable; the tag handler or a conversion
   * failure clears it.
   */
  protected boolean isTextCell;

  /**
   * Editor of the focused cell, or null when no cell has focus.
   */
  protected EvernoteEditText currentEditText;

  private NavigationLayout navigationLayout;

  /**
   * DraftResources for en-media found in cells; stays null until the first one is found.
   */
  protected ArrayList<DraftResource> resources;

  /**
   * Set when any cell changes; tells appendText to rebuild html from the document.
   */
  protected boolean modified;

  protected EvernoteEditText.SelectionChangedListener selectionChangedListener;

  protected View.OnClickListener clickListener;

  protected TableLayout tableLayout;

  private ActionMode.Callback actionModeCallback;

  /**
   * Cleared when the first table has border="0", which turns off all border backgrounds.
   */
  private boolean showBorders = true;

  public TableViewGroup(Context context, ViewGroup container, RichTextComposerDelegate stateProvider, FormattingToolbarManager toolbar,
      SpanStateManager selectionFormatter, View.OnClickListener clickListener,
      final EvernoteEditText.SelectionChangedListener selectionChangedListener, ActionMode.Callback actionModeCallback)
  {
    // Builds a NavigationLayout as the root view and puts the inflated table layout into its
    // table_content area. The table stays empty until setHtmlContent is called.
    super(context, container);

    this.container = container;
    this.stateProvider = stateProvider;
    this.toolbar = toolbar;
    this.clickListener = clickListener;
    this.selectionChangedListener = selectionChangedListener;
    this.actionModeCallback = actionModeCallback;

    this.selectionFormatter = selectionFormatter;
    NavigationLayout navigation = new NavigationLayout(context);
    this.layoutView = navigation.getButton();

    navigation.bind(this.stateProvider, this);
    ViewGroup content = navigation.findViewById(R.id.table_content);
    LayoutInflater inflater = SystemServices.getLayoutInflater(context);
    // Inflated without attaching, so it can be added to the navigation content below instead of
    // the container.
    View layout = inflater.inflate(R.layout.composer_table_view, container, false);

    this.tableLayout = (TableLayout) layout.findViewById(R.id.table_layout);
    if (context instanceof NewNoteActivity) {
      NewNoteActivity noteActivity = (NewNoteActivity) context;
      this.fragment3 = (NewNoteFragment) noteActivity.getMainFragment();
    }
    content.addView(layout);
    this.navigationLayout = navigation;
    // tryAttach and detach read the tag of container children as their RichViewGroup, so the root
    // must carry this group.
    this.navigationLayout.setTag(this);
  }

  /**
   * Serializes a node, including its own element tag, without an XML declaration; the bytes are
   * decoded with the platform default charset.
   */
  private String serializeNode(Node node, TransformerFactory factory) throws Exception
  {
    String s = "";
    Transformer transformer = factory.newTransformer();
    DOMSource domResult = new DOMSource(node);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    StreamResult result = new StreamResult(baos);

    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

    transformer.transform(domResult, result);

    s += new String(baos.toByteArray());
    return s;
  }

  /**
   * Returns the attribute as an int, or 0 when the node has no attributes, lacks this one, or its
   * value isn't an integer; for example colspan="2" gives 2 and colspan="x" gives 0.
   */
  private int getIntAttribute(Node node, String key)
  {
    NamedNodeMap attributes = node.getAttributes();
    if (attributes != null) {
      Node attributeNode = attributes.getNamedItem(key);
      if (attributeNode != null) {
        try {
          return Integer.parseInt(attributeNode.getNodeValue());
        }
        catch (Exception ex) {
          return 0;
        }
      }
    }
    return 0;
  }

  /**
   * Construct a 2-dimensional array which contains child views for each element of a table
   *
   * The on-screen table view will be a TableLayout with EditText or ImageView elements -- depending on cell contents
   */
  private void parseAndDrawTable(ArrayList<Integer> rowIndices, ArrayList<Integer> columnIndices, ArrayList<CharSequence> cellTexts)
  {
    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      // html.getBytes uses the default charset; a parse failure is caught by the outer handler,
      // logged, and nothing is drawn.
      this.document = dBuilder.parse(new ByteArrayInputStream(this.html.getBytes()));

      Context context = this.navigationLayout.getContext();
      // Both are turned off so columns size to their content rather than to the table's width.
      this.tableLayout.setStretchAllColumns(false);
      this.tableLayout.setShrinkAllColumns(false);

      try {
        // Only the first table's border attribute is checked, and only the exact value "0" hides
        // borders.
        NodeList tables = this.document.getElementsByTagName("table");
        if (tables.getLength() > 0) {
          Node table = tables.item(0);
          NamedNodeMap attributes = table.getAttributes();
          if (attributes != null && attributes.getLength() > 0) {
            Node borderAttr = attributes.getNamedItem("border");
            if (borderAttr != null && "0".equals(borderAttr.getNodeValue())) {
              this.showBorders = false;
            }
          }
        }
      }
      catch (Exception ex) {
        LOG8.error("", ex);
      }

      NodeList nList = null;
      // Rows come from the first tbody, or else from the parent of the first tr. With no tr at all
      // the method returns before cells is assigned, leaving it as it was.
      NodeList tBody = this.document.getElementsByTagName("tbody");
      if (tBody.getLength() == 0) {
        NodeList parentNList = this.document.getElementsByTagName("tr");
        if (parentNList.getLength() == 0) {
          return;
        }
        Node parentNode = parentNList.item(0).getParentNode();
        nList = parentNode.getChildNodes();
      }
      else {
        nList = tBody.item(0).getChildNodes();
      }

      /** build out a set of saved cells for quick lookups */
      HashMap<String, CharSequence> savedCells = null;
      if (rowIndices != null) {
        savedCells = new HashMap<String, CharSequence>();
        int numCells = rowIndices.size();
        for (int i = 0; i < numCells; i++) {
          savedCells.put(String.valueOf(rowIndices.get(i)) + "-" + String.valueOf(columnIndices.get(i)), cellTexts.get(i));
        }
      }

      int nListSize = nList.getLength();

      /* Loop through all <tr> */

      int rowCount = 0;
      ArrayList<ArrayList<Cell2>> rowList = new ArrayList<ArrayList<Cell2>>();

      for (int temp = 0; temp < nListSize; temp++) {
        Node nNode = nList.item(temp);

        // Whitespace text nodes and other non-tr children are skipped, so rowCount counts only tr
        // elements.
        if (!"tr".equalsIgnoreCase(nNode.getNodeName())) {
          continue;
        }

        ArrayList<Cell2> cellList = new ArrayList<Cell2>();

        // collect the row's cell nodes, and set the row background
        NodeList cellList2 = nNode.getChildNodes();
        final int cellListSize = cellList2.getLength();

        // Represents a single table row
        TableRow row = new TableRow(context);
        // The first row gets the active left background and later rows the plain one; middle and
        // right backgrounds go on cells after all rows are built.
        if (rowCount == 0) {
          if (showBorders) {
            row.setBackgroundResource(R.drawable.edittext_background_left_active);
          }
        }
        else {
          if (showBorders) {
            row.setBackgroundResource(R.drawable.edittext_background_left);
          }
        }

        int colCount = 0;
        // Created lazily and shared by all cells in this row.
        TransformerFactory transformerFactory = null;

        for (int i = 0; i < cellListSize; i++) {
          Node cellNode = cellList2.item(i);
          String cellNodeName = cellNode.getNodeName();

          // Only td and th become cells, so colCount counts cells rather than visual columns.
          if ("td".equalsIgnoreCase(cellNodeName) || "th".equalsIgnoreCase(cellNodeName)) {

            FrameLayout cellLayout = new FrameLayout(context);
            // Reset to true for each cell; the tag handler or a conversion error turns it off.
            this.isTextCell = true;

            SpannableStringBuilder cellText = null;
            try {
              // copy the cell's contents
              if (transformerFactory == null) {
                transformerFactory = TransformerFactory.newInstance();
              }

              String cellString = serializeNode(cellNode, transformerFactory);
              HtmlToSpannedConverter cellHtmlConverter = new HtmlToSpannedConverter();
              cellHtmlConverter.setAllowTables(true);
              // The handler sees each tag in the cell. en-media adds a DraftResource built from
              // its hash, type and the note's resource Uri, and any SPECIAL_TAGS tag marks the
              // cell as a placeholder.
              cellText = (SpannableStringBuilder) cellHtmlConverter.convert(cellString, new HtmlToSpannedConverter.TagHandler()
              {
                @Override
                public void handleTag(boolean opening, String tag, XmlPullParser parser, Editable cellContent, Stack tagStack)
                    throws SAXException
                {
                  // check if there are any en-media resources
                  if ("en-media".equalsIgnoreCase(tag) && parser != null) {
                    String hash = parser.getAttributeValue(null, "hash").trim();
                    String type = parser.getAttributeValue(null, "type").trim();
                    Uri resUri = ResourceUris.getNoteResourceUri(fragment3.getAccount().getId(), fragment3.isLinked(),
                        fragment3.getNoteGuid(), hash);
                    DraftResource draftResource = new DraftResource(resUri, hash.getBytes(), type);
                    if (resources == null) {
                      resources = new ArrayList<DraftResource>();
                    }
                    resources.add(draftResource);
                  }

                  if (SPECIAL_TAGS.containsKey(tag)) {
                    isTextCell = false;
                  }
                }
              });

            }
            catch (Exception e) {
              // A cell whose content can't be converted is shown as a placeholder instead of an
              // editor.
              this.isTextCell = false;
              TableViewGroup.LOG8.error("", e);
            }

            View cellView;
            if (this.isTextCell) {
              CellEditText editText = new CellEditText(context);
              editText.setMinimumWidth((int) this.context.getResources().getDimension(R.dimen.text_editor_table_cell_min_width));
              // The editor's own background is removed because borders are drawn on its
              // FrameLayout wrapper.
              editText.setBackgroundResource(0);
              editText.setMaxLines(Integer.MAX_VALUE);
              editText.initFilters(false);

              // A saved text for this row and cell replaces the one converted from the markup,
              // which brings back decrypted cell texts kept by saveInstance.
              if (savedCells != null) {
                String cellName = String.valueOf(rowCount) + "-" + String.valueOf(colCount);
                if (savedCells.containsKey(cellName)) {
                  cellText = new SpannableStringBuilder(savedCells.get(cellName));
                }
              }

              final CellEditText finalEditText = editText;

              // See if there are encrypted spans that need
              // onClick handlers
              int len = cellText.length();
              // Each encrypted span gets a ClickableSpan over the same range. On click the handler
              // makes this editor current and passes the span's present position in the editor
              // text, which may have moved since the parse.
              EvernoteEncryptedTextSpan[] encryptedSpans = cellText.getSpans(0, len, EvernoteEncryptedTextSpan.class);
              if (encryptedSpans != null && encryptedSpans.length > 0) {
                for (final EvernoteEncryptedTextSpan span : encryptedSpans) {

                  int spanStart = cellText.getSpanStart(span);
                  int spanEnd = cellText.getSpanEnd(span);

                  ClickableSpan clickSpan = new ClickableSpan()
                  {
                    @Override
                    public void onClick(View textView)
                    {
                      try {
                        if (actionListener != null) {
                          currentEditText = finalEditText;
                          Editable text = finalEditText.getText();
                          actionListener.onEncryptedTextClicked(TableViewGroup.this, span,
                              text.getSpanStart(span), text.getSpanEnd(span));
                        }
                      }
                      catch (Throwable e) {
                        LOG8.error("onClick", e);
                      }
                    }
                  };

                  // Exclusive at both ends, so text typed at either edge is not added to the
                  // clickable range.
                  cellText.setSpan(clickSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
              }
              // The text is set before the watcher below is added, so filling the cell is neither
              // recorded as an undo step nor marks the table modified.
              editText.setText(cellText);
              editText.setSizeChangeListener(this.sizeChangeListener);
              editText.setOnFocusChangeListener(this.focusListener);
              editText.setOnClickListener(this.rootClickListener);
              editText.setOnSelectionChangedListner(this.selectionListener);
              editText.setCustomSelectionActionModeCallback(this.actionModeCallback);

              // Links the editor to its grid position and Cell2 for the size, focus and text
              // listeners.
              CellTag cellTag = new CellTag();
              cellTag.row = rowCount;
              cellTag.column = colCount;
              Cell2 cell = new Cell2();
              cellTag.cell = cell;
              editText.setTag(cellTag);

              cell.view = editText;
              cell.node = cellNode;
              cellList.add(cell);

              final CellTag tag = cellTag;
              // Records each edit as a TableTextAction with the table's index in the container and
              // the cell's row and column. It also marks the cell and table modified and forwards
              // afterTextChanged to externalWatcher.
              editText.addTextChangedListener(new TextWatcher()
              {
                private Spannable beforeSpan = null;
                private Spannable afterSpan;
                private int selectionBefore;
                private int selectionAfter;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                  this.beforeSpan = null;
                  UndoManager editor = stateProvider.getEditor();
                  if (editor != null && editor.canRecord()) {
                    // Keeps the text about to be replaced; typing one letter over a selected "ab"
                    // gives count 2 and a beforeSpan of "ab".
                    this.beforeSpan = (Spannable) s.subSequence(start, start + count);
                    this.selectionBefore = Selection.getSelectionEnd(s);
                  }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                  this.afterSpan = null;
                  UndoManager editor = stateProvider.getEditor();
                  // Nothing is recorded unless beforeTextChanged captured the old text, so an edit
                  // that began while recording was off stays unrecorded.
                  if (this.beforeSpan != null && editor != null && editor.canRecord()) {
                    this.afterSpan = (Spannable) s.subSequence(start, start + count);
                    this.selectionAfter = Selection.getSelectionEnd(s);
                    int index = container.indexOfChild(getRootView());
                    // True when the inserted text ends in a newline; pressing Enter inserts "\n",
                    // so false is passed as the action's last argument.
                    boolean wasOnNewLine = this.afterSpan.length() > 0 && this.afterSpan.charAt(this.afterSpan.length() - 1) == '\n';
                    TableTextAction action = new TableTextAction(TableViewGroup.this, index, tag.row, tag.column, this.beforeSpan,
                        this.afterSpan, this.selectionBefore, this.selectionAfter, start, !wasOnNewLine);
                    editor.recordAction(action);
                  }
                }

                @Override
                public void afterTextChanged(Editable s) {
                  try {
                    modified = true;
                    if (externalWatcher != null) {
                      externalWatcher.afterTextChanged(s);
                    }
                    // The cell comes from the editor's tag, which every text cell gets before this
                    // watcher is added.
                    CellTag cellTag = (CellTag) finalEditText.getTag();
                    cellTag.cell.changed = true;
                  } catch (Throwable e) {
                    LOG8.error("", e);
                  }
                }
              });
              cellView = editText;
            }
            else {
              // Placeholder cell: a table icon centered in a RelativeLayout. The Cell2 view is the
              // outer FrameLayout, which also takes the click that shows the unsupported-cell
              // message.
              RelativeLayout rl = new RelativeLayout(this.context);
              ImageView imageView = new ImageView(this.context);
              imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
              imageView.setImageResource(R.drawable.table);

              final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                  RelativeLayout.LayoutParams.WRAP_CONTENT);
              params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
              rl.addView(imageView, params);

              CellTag cellTag = new CellTag();
              cellTag.row = rowCount;
              cellTag.column = colCount;

              imageView.setTag(cellTag);
              Cell2 cell = new Cell2();
              cell.node = cellNode;
              cell.view = cellLayout;

              cellLayout.setOnClickListener(this.unsupportedClickListener);
              cellList.add(cell);
              cellView = rl;
            }

            // The cell content fills its wrapper; editors are pinned to the top and placeholders
            // are centered.
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

            if (this.isTextCell) {
              flp.gravity = Gravity.TOP;
            }
            else {
              flp.gravity = Gravity.CENTER;
            }

            cellLayout.addView(cellView, flp);

            row.addView(cellLayout);
            // Read after addView because TableRow gives the wrapper TableRow.LayoutParams only
            // once it is added; colspan="3" sets span 3, while a missing or invalid value leaves
            // the default.
            int colSpan = getIntAttribute(cellNode, "colspan");
            if (colSpan > 1) {
              TableRow.LayoutParams trp = (TableRow.LayoutParams) cellLayout.getLayoutParams();
              trp.span = colSpan;
            }
            // Increments once per cell whatever its span, so saved keys and CellTag columns index
            // into cells[row].
            ++colCount;
          }
        }

        // A tr with no cells still adds a row and an empty list, keeping row indices aligned with
        // the order of tr elements.
        this.tableLayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

        ++rowCount;
        rowList.add(cellList);
      }

      // Assigned only after every row is built, from rowList, with one array per row sized to that
      // row's cells.
      this.cells = new Cell2[rowCount][];

      for (int i = 0; i < rowCount; i++) {
        ArrayList<Cell2> cellList = rowList.get(i);
        this.cells[i] = new Cell2[cellList.size()];
        for (int j = 0; j < this.cells[i].length; ++j) {
          this.cells[i][j] = cellList.get(j);

          // Every cell but the last in a row gets the middle background and the last gets the
          // right one; a row of three gives middle, middle, right. For editors it goes on the
          // FrameLayout parent, while a placeholder's view already is that FrameLayout.
          if (this.showBorders) {
            View view = this.cells[i][j].view;
            if (j < this.cells[i].length - 1) {
              if (view instanceof EvernoteEditText) {
                ((ViewGroup) this.cells[i][j].view.getParent()).setBackgroundResource(R.drawable.edittext_background_middle);
              }
              else {
                this.cells[i][j].view.setBackgroundResource(R.drawable.edittext_background_middle);
              }
            }
            else {
              if (view instanceof EvernoteEditText) {
                ((ViewGroup) this.cells[i][j].view.getParent()).setBackgroundResource(R.drawable.edittext_background_right);
              }
              else {
                this.cells[i][j].view.setBackgroundResource(R.drawable.edittext_background_right);
              }
            }
          }
        }
      }

    }
    catch (Throwable e) {
      // Any failure is logged; rows already added stay in tableLayout.
      TableViewGroup.LOG8.error("parseAndDrawView", e);
    }
  }

  @Override
  public RichViewGroup.SplitResult tryAttach(ViewFactory splitFactory)
  {
    // Finds the group that follows the table to take focus. If the table is the last child a new
    // group is appended; for example, with three children and the table at index 2, count is 2 and
    // equals myIndex, so a new group goes in at index 3.
    RichViewGroup childViewGroup;

    // If we were last in the list append a new view group afterward.
    int count = this.container.getChildCount() - 1;
    int myIndex = this.container.indexOfChild(getRootView());

    if (count == myIndex) {
      myIndex++;
      childViewGroup = this.splitFactory.createView(this.context);
      this.container.addView(childViewGroup.getRootView(), myIndex);
    }
    else {
      // Focus the next view group if it can be reused, create one
      // otherwise.
      myIndex++;
      View nextView = this.container.getChildAt(myIndex);
      // Reuses the next child's group only when it is selected; otherwise a new group is inserted
      // between the table and that child.
      childViewGroup = (RichViewGroup) nextView.getTag();
      if (!childViewGroup.isSelected()) {
        childViewGroup = this.splitFactory.createView(this.context);
        this.container.addView(childViewGroup.getRootView(), myIndex);
      }
    }

    childViewGroup.release();
    return new RichViewGroup.SplitResult(true, childViewGroup);
  }

  @Override
  public RichViewGroup createChild(Context context, ViewGroup container, ViewFactory splitFactory, int defaultHint)
  {
    // Always inserts a new group directly after the table, in the container passed in.
    int myIndex = container.indexOfChild(getRootView());
    myIndex++;

    RichViewGroup childViewGroup = splitFactory.createView(context);
    container.addView(childViewGroup.getRootView(), myIndex);

    return childViewGroup;
  }

  @Override
  public synchronized void appendText(final boolean isHtmlOut, StringBuilder builder)
  {
    // Appends the table markup, ignoring isHtmlOut, and appends nothing while html is null. When
    // cells were edited it rewrites their DOM content, serializes the whole document into html and
    // clears modified. On any failure it appends the previous html.
    if (this.html != null) {
      if (this.modified && this.document != null) {
        // Refresh the table with any changes that may have been made
        // by the cells.
        try {
          StringBuilder tableRefresh = null;
          int rows = this.cells.length;

          DocumentBuilderFactory dbf = null;
          DocumentBuilder db = null;

          for (int row = 0; row < rows; row++) {
            int cols = this.cells[row].length;
            for (int col = 0; col < cols; col++) {
              Cell2 cell = this.cells[row][col];

              // changed is never reset here, so a cell that was edited once is rewritten on every
              // later call.
              if (!cell.changed) {
                continue;
              }

              if (tableRefresh == null) {
                tableRefresh = new StringBuilder();
              }
              else {
                tableRefresh.setLength(0);
              }
              // Only text cells ever have changed set, since the flag is set only through cell
              // editors, so this cast holds.
              EvernoteEditText textView = (EvernoteEditText) cell.view;

              // Convert the table cell contents to ENML
              tableRefresh.append("<root>");
              textView.toPlainText(tableRefresh);
              tableRefresh.append("</root>");

              // Remove the <td> children
              Node td = cell.node;
              // The td is emptied first so the parsed content replaces the old children rather
              // than being added after them.
              while (td.hasChildNodes()) {
                td.removeChild(td.getFirstChild());
              }

              // Parse the new contents and copy them over
              if (dbf == null) {
                // Namespace-aware parser created once per call and reused for the remaining
                // changed cells.
                dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(true);
                db = dbf.newDocumentBuilder();
              }

              Document doc = db.parse(new ByteArrayInputStream(tableRefresh.toString().getBytes()));
              NodeList children = doc.getDocumentElement().getChildNodes();
              int childCount = children.getLength();

              for (int child = 0; child < childCount; child++) {
                Node childNode = children.item(child);
                // adoptNode moves the parsed node into the table's document so it can be appended
                // to the cell's node.
                Node adoptedNode = this.document.adoptNode(childNode);
                cell.node.appendChild(adoptedNode);
              }
            }
          }

          // serialize the entire document
          TransformerFactory transformerFactory = TransformerFactory.newInstance();
          Transformer transformer = transformerFactory.newTransformer();
          DOMSource domResult = new DOMSource(this.document);

          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          StreamResult result = new StreamResult(baos);

          // Leaving out the XML declaration lets the markup be placed straight into the note body.
          transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

          transformer.transform(domResult, result);
          this.html = new String(baos.toByteArray());
          this.modified = false;
          builder.append(this.html);

        }
        catch (Throwable ex) {
          builder.append(this.html);
          TableViewGroup.LOG8.error("getENML", ex);
        }

      }
      else {
        builder.append(this.html);
      }
    }
  }

  @Override
  public boolean canUndo(UndoAction action)
  {
    // For a TextReplace action whose row and column fall inside the grid on a TextView cell,
    // applies its redoEdit to that cell's text. On success it focuses the cell and returns true;
    // any other action, or a row or column such as -1, gives false.
    final UndoAction.ActionType type = action.getType();
    if (type == UndoAction.ActionType.TextReplace) {
      final TextReplaceAction trAction = (TextReplaceAction) action;
      int row = trAction.getRow();
      int column = trAction.getColumn();

      if (row >= 0 && column >= 0 && row < this.cells.length && column < this.cells[row].length) {
        if ((this.cells[row][column].view instanceof TextView)) {
          TextView view = (TextView) this.cells[row][column].view;
          if (trAction.redoEdit(view.getEditableText())) {
            this.cells[row][column].view.requestFocus();
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public EvernoteEditText getEditText()
  {
    // The focused cell's editor, or null when no cell has focus.
    return this.currentEditText;
  }

  public List<DraftResource> getDraftResources()
  {
    // Null when no en-media was found in any cell.
    return this.resources;
  }

  @Override
  public RichViewGroup.SplitResult detach()
  {
    // If the table is the container's only child, a new group is created next to it and the table
    // stays. Otherwise the table is removed and the last remaining child's group takes focus.
    RichViewGroup childViewGroup;

    // if we are the only child of the container, create a new child
    if (this.container.getChildCount() == 1) {
      childViewGroup = createChildAt(this.context, this.container, this.splitFactory);
    }
    else {
      // pick up the last view group and focus it
      this.container.removeView(getRootView());
      View nextView = this.container.getChildAt(this.container.getChildCount() - 1);
      childViewGroup = (RichViewGroup) nextView.getTag();
    }

    childViewGroup.release();
    return new RichViewGroup.SplitResult(true, childViewGroup);
  }

  public void notifySelectionChanged(EvernoteEditText editText, Spannable spannable, int selStart, int selEnd)
  {
    // Finds the cell by editor identity and marks it and the table modified. For a non-empty
    // selection that still matches the editor's, it records a TableTextAction with spannable as
    // the old text and the current selected text as the new one.
    if (this.cells != null) {
      for (int i = 0; i < this.cells.length; i++) {
        for (int j = 0; j < this.cells[i].length; j++) {
          Cell2 cell = this.cells[i][j];
          if (cell.view != editText) {
            continue;
          }

          cell.changed = true;
          this.modified = true;

          if (selStart != selEnd) {
            if (spannable != null && (editText.getSelectionStart() == selStart) && (editText.getSelectionEnd() == selEnd)) {
              Spannable afterSpan = (Spannable) editText.getText().subSequence(selStart, selEnd);

              UndoManager editor = this.stateProvider.getEditor();
              int index = this.container.indexOfChild(getRootView());
              if (editor != null && editor.canRecord()) {
                TableTextAction action = new TableTextAction(this, index, i, j, spannable, afterSpan, selStart + selEnd, selStart + selEnd, selStart,
                    false);
                editor.recordAction(action);
              }
            }
          }
          break;
        }
      }
    }
  }

  @Override
  public String getContentText()
  {
    // Fixed label; the table has no plain content text of its own.
    return "TableViewGroup";
  }

  @Override
  public boolean canRedo(UndoAction action)
  {
    // Mirror of canUndo: applies the action's undoEdit to the addressed TextView cell, focusing it
    // on success.
    final UndoAction.ActionType type = action.getType();
    if (type == UndoAction.ActionType.TextReplace) {
      final TextReplaceAction trAction = (TextReplaceAction) action;
      int row = trAction.getRow();
      int column = trAction.getColumn();
      if (row >= 0 && column >= 0 && row < this.cells.length && column < this.cells[row].length) {
        if ((this.cells[row][column].view instanceof TextView)) {
          TextView view = (TextView) this.cells[row][column].view;
          if (trAction.undoEdit(view.getEditableText())) {
            this.cells[row][column].view.requestFocus();
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public RVGSavedInstance saveInstance()
  {
    // appendText runs first so pending cell edits are folded into html, which also clears
    // modified.
    TableRVGSavedInstance instance = new TableRVGSavedInstance(this.creationTime, getRootView().hasFocus());

    StringBuilder builder = new StringBuilder();
    this.appendText(false, builder);
    instance.html = builder.toString();

    // keep the texts of cells holding decrypted spans
    if (this.cells != null) {
      for (int i = 0; i < this.cells.length; i++) {
        for (int j = 0; j < this.cells[i].length; j++) {
          View cellView = this.cells[i][j].view;
          if (cellView instanceof EvernoteEditText) {
            EvernoteEditText cellEditText = (EvernoteEditText) cellView;
            Editable editedSpannable = cellEditText.getText();
            EvernoteDecryptedTextSpan[] spans = editedSpannable.getSpans(0, editedSpannable.length(), EvernoteDecryptedTextSpan.class);
            if (spans != null && spans.length > 0) {

              if (instance.rowIndices == null) {
                instance.rowIndices = new ArrayList<Integer>();
                instance.columnIndices = new ArrayList<Integer>();
                instance.cellTexts = new ArrayList<CharSequence>();
              }

              instance.rowIndices.add(i);
              instance.columnIndices.add(j);
              instance.cellTexts.add(editedSpannable);
            }
          }
        }
      }
    }
    return instance;
  }

  @Override
  public View getRootView()
  {
    return this.navigationLayout;
  }

  @Override
  public boolean isAttached()
  {
    // A table group always reports itself attached, editable and dirty.
    return true;
  }

  @Override
  public boolean isReadOnly()
  {
    return false;
  }

  @Override
  public boolean isDirty()
  {
    return true;
  }

  @Override
  public RichViewGroup splitAtSelection(Context context, ViewGroup container)
  {
    // A table is never split at the selection.
    return null;
  }

  @Override
  public boolean isSelected()
  {
    // Never selected, so tryAttach on a preceding group does not reuse the table as its next
    // group.
    return false;
  }

  @Override
  public void applyOffsets(SpanStateManager stateFormatter, int[] offsets)
  {

  }

  @Override
  public void setExpanded(boolean isExpanded)
  {
    // An expanded table shows the table_border drawable; a collapsed one has no background.
    if (isExpanded) {
      this.tableLayout.setBackgroundResource(R.drawable.table_border);
    }
    else {
      this.tableLayout.setBackgroundResource(0);
    }
  }

  @Override
  public void setEditorCallback(SpanStateManager selectionFormatter)
  {
    // Loads span state from the focused cell's selection into the formatter; does nothing when no
    // cell has focus.
    if (this.currentEditText != null) {
      int selEnd = this.currentEditText.getSelectionEnd();
      int selStart = this.currentEditText.getSelectionStart();
      selectionFormatter.resetSpans(this.currentEditText.getText(), selStart, selEnd);
    }
  }

  @Override
  public void release()
  {
    // After the base release, sends a focus-gained event to the root's focus listener, if one is
    // set.
    super.release();

    View.OnFocusChangeListener savedListener = getRootView().getOnFocusChangeListener();
    if (savedListener != null) {
      savedListener.onFocusChange(getRootView(), true);
    }
  }

  @Override
  public void setIndent(int indentGuide)
  {
    // The value goes straight to setVisibility, so callers must pass View.VISIBLE, INVISIBLE or
    // GONE.
    this.layoutView.setVisibility(indentGuide);
  }

  /**
   * Click listener of the cell EditText views. It forwards the click to the container's click listener with the root view.
   */
  private View.OnClickListener rootClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      // Does nothing when no click listener was supplied.
      if (TableViewGroup.this.clickListener != null) {
        TableViewGroup.this.clickListener.onClick(getRootView());
      }
    }
  };

  /**
   * Wrapper height minus editor height, measured once at the first size change of any cell and
   * reused for all cells; -1 means not yet measured.
   */
  protected int heightOffset = -1;

  private SizeChangeListener sizeChangeListener = new SizeChangeListener()
  {
    // Stores the editor's height plus heightOffset, finds the tallest text cell in the row, then
    // sets every cell container's minimum height to that value. For editor heights 40 and 90 with
    // an offset of 10, both cells get a minimum of 100.
    public void onSizeChanged2(View view, int width, int height, int oldWidth, int oldHeight)
    {
      try {
        if (heightOffset == -1) {
          // Measured before the unchanged-height check, so the very first call sets the offset
          // even if the height didn't change.
          heightOffset = ((ViewGroup) view.getParent()).getHeight() - height;
        }
        CellTag tag = (CellTag) view.getTag();
        // A change in width alone needs no height adjustment, and skipping it avoids extra layout
        // requests.
        if (height == oldHeight) {
          return;
        }

        cells[tag.row][tag.column].height = height + heightOffset;

        // Find the maximum height of any text view cell in a row.
        int maxIndex = -1;
        int max = -1;
        for (int i = 0; i < cells[tag.row].length; i++) {
          Cell2 cell = cells[tag.row][i];
          if (cell.view instanceof EvernoteEditText && cell.height > max) {
            max = cell.height;
            maxIndex = i;
          }
        }

        if (maxIndex == -1) {
          return;
        }

        final int tallest = cells[tag.row][maxIndex].height;
        final ArrayList<View> list = new ArrayList<View>();
        for (int i = 0; i < cells[tag.row].length; i++) {
          View cell = cells[tag.row][i].view;
          if (cell instanceof EvernoteEditText) {
            // Editors are sized through their FrameLayout wrapper; placeholder views already are
            // the wrapper.
            list.add((View) cell.getParent());
          }
          else {
            list.add((View) cell);
          }
        }

        // Make the row look nice and even.
        tableLayout.post(new Runnable()
        {

          // Runs later on the UI thread, outside the layout pass that called onSizeChanged, using
          // the list and height captured when the change happened.
          public void run()
          {
            for (View cell : list) {
              if (cell != null) {
                try {
                  cell.setMinimumHeight(tallest);
                  cell.requestLayout();
                }
                catch (Throwable ex) {
                  LOG8.error("", ex);
                }
              }
            }
          }
        });

      }
      catch (Throwable throwable) {
        TableViewGroup.LOG8.error("onSizeChanged", throwable);
      }

    }
  };

  private View.OnClickListener unsupportedClickListener = new View.OnClickListener()
  {

    public void onClick(View v)
    {
      // Tells the user the cell can't be edited and logs an internal tracking event.
      ToastUtils.showWithGravity(R.string.unsupported_table_cell, Toast.LENGTH_LONG, Gravity.CENTER);
      Tracker.trackEvent("internal_android", "unsupported_cell_click", "", 0L);
    }

  };

  private EvernoteEditText.SelectionChangedListener selectionListener = new EvernoteEditText.SelectionChangedListener()
  {

    @Override
    public void onSelectionMoved(View editText, int selStart, int selEnd)
    {
      // Only the focused cell's selection moves are forwarded, so moves in other cells are
      // dropped.
      if (editText == currentEditText) {
        selectionChangedListener.onSelectionMoved(editText, selStart, selEnd);
      }
    }
  };

  private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
  {
    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
      // Gaining focus makes the cell current and refreshes the toolbar; losing it clears the
      // current cell. The event is then passed on as the root view's own focus change, or, when
      // the root has no listener, the delegate is told this group has focus.
      try {
        if (hasFocus) {
          setFocusedCell((EvernoteEditText) view);
        }
        else {
          TableViewGroup.this.currentEditText = null;
        }

        View.OnFocusChangeListener focusChangeListener = getRootView().getOnFocusChangeListener();
        if (focusChangeListener == null) {
          if (hasFocus) {
            TableViewGroup.this.stateProvider.setFocusedView(TableViewGroup.this);
          }
        }
        else {
          focusChangeListener.onFocusChange(getRootView(), hasFocus);
        }
      }
      catch (Throwable ex) {
        LOG8.debug("onFocusChange", ex);
      }
    }
  };

  protected void setFocusedCell(EvernoteEditText editText)
  {
    // Set first because setEditorCallback reads the current cell. The toolbar is reset before the
    // cell's span state is loaded and its buttons are activated from that state.
    this.currentEditText = editText;
    this.toolbar.resetButtonStates();
    this.toolbar.resetButtons();
    setEditorCallback(this.selectionFormatter);
    this.selectionFormatter.updateToolbarActivation(this.toolbar);
  }

  /**
   * Sets the table's HTML and builds the table views, restoring the given saved cell texts.
   */
  public void setHtmlContent(String html, ArrayList<Integer> rowIndices, final ArrayList<Integer> columnIndices,
      final ArrayList<CharSequence> cellTexts)
  {
    // The saved lists may be null; when given, columnIndices and cellTexts must be parallel to
    // rowIndices.
    this.html = html;
    parseAndDrawTable(rowIndices, columnIndices, cellTexts);
  }

  public void setTextWatcher(TextWatcher externalWatcher)
  {
    // Only afterTextChanged is forwarded to this watcher, once for each edit in any cell.
    this.externalWatcher = externalWatcher;
  }
}
