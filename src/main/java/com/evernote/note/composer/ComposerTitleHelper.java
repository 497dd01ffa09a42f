/*
 * Builds a suggested note title into NewNoteFragment.EditorMetaSettings from the note's current
 * contents. Callers set the public fields and call updateCounts with the draft's resources.
 * generateAutoTitle2 then starts from the attachment summary built by buildAttachmentSummary and
 * adds calendar and location candidates that pass TITLE_PATTERN. It falls back to the first body
 * line and finally to a default string. Preference flags decide which sources are read, and
 * saveState/restoreState carry calendar titles and address across instance state.
 */
package com.evernote.note.composer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.location.Address;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.ui.NewNoteFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

import logging2.TagLogger;

public class ComposerTitleHelper {

  protected static final TagLogger LOGGER = TagLogger.forTag(ComposerTitleHelper.class.getSimpleName());

  /**
   * Accepts 1 to 255 characters with no control characters or line/paragraph separators and no
   * space character at either end; e.g. "Team sync" matches, while " Team sync" and "a\nb" do not.
   */
  static Pattern  TITLE_PATTERN                    = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

  public boolean                            useBodyAsTitle;

  public Listener                           listener;

  public String                             bodyText;

  /**
   * Only the first element is used by getFirstCalendarTitle.
   */
  public String[]                           calendarTitles;

  public Address                            address;

  // set by the editor while the note body holds a checklist
  public boolean                            hasChecklist;

  // attachment counts by type
  public int                                sketchCount;
  public int                                audioCount;
  public int                                pdfCount;
  public int                                wordCount;
  public int                                spreadsheetCount;
  public int                                slideCount;
  public int                                imageCount;
  public int                                videoCount;
  public int                                otherFileCount;
  public int                                recordingCount;
  public int                                unknownCount;

  public interface Listener {

  }

  /**
   * Returns true if calendar or location titles are enabled
   *
   * @return true if calendar or location titles are enabled, false otherwise.
   */
  public synchronized static boolean isAutoTitleEnabled(final Context context) {
    // Calendar titles alone enable auto titles; location titles also need location itself enabled.
    return PrefKeys.AUTO_TITLE_CALENDAR.getValue()
        || (PrefKeys.LOCATION_ENABLED.getValue() && PrefKeys.AUTO_TITLE_LOCATION.getValue());
  }

  private String getAddressText() {
    // Returns an empty string rather than null when disabled or without an address, so callers
    // test it with TextUtils.isEmpty.
    if (PrefKeys.AUTO_TITLE_LOCATION.getValue() && address != null) {
      return address.getFormattedAddress();
    }

    return "";
  }

  private String getFirstCalendarTitle() {
    if (!PrefKeys.AUTO_TITLE_CALENDAR.getValue()) {
      return null;
    }

    if (calendarTitles != null && calendarTitles.length > 0) {
      return calendarTitles[0];
    }

    return null;
  }

  public synchronized void generateAutoTitle2(Context context, boolean bForce, NewNoteFragment.EditorMetaSettings metaSettings) {

    String sketchTitle = buildAttachmentSummary(context);

    boolean hasSketches = sketchCount > 0;

    // set title from summary
    if (useBodyAsTitle && !hasSketches) {
      metaSettings.hint = getDefaultTitle(context);
      metaSettings.flag = true;
      metaSettings.notebookIndex = 1;
    } else if (!TextUtils.isEmpty(sketchTitle)) {
      metaSettings.hint = sketchTitle;
      metaSettings.flag = true;
      metaSettings.notebookIndex = 1;
    }

    String firstCalendarTitle = getFirstCalendarTitle();
    String addressText = getAddressText();
    boolean hasFirstCalendarTitle = false;
    boolean hasAddressText = false;

    // Candidates failing TITLE_PATTERN, e.g. multi-line text or more than 255 characters, are
    // dropped here.
    if (!TextUtils.isEmpty(firstCalendarTitle)) {
      hasFirstCalendarTitle = TITLE_PATTERN.matcher(firstCalendarTitle).matches();
    }

    if (!TextUtils.isEmpty(addressText)) {
      hasAddressText = TITLE_PATTERN.matcher(addressText).matches();
    }

    // if we have candidates for any of the autogeneraters, pick a good title
    if ((hasFirstCalendarTitle || hasAddressText)) {
      // With no hint yet, the generic auto-title string is used so the calendar and location
      // formats below always get a non-empty first argument.
      if (TextUtils.isEmpty(metaSettings.hint)) {
        metaSettings.hint = context.getString(R.string.auto_title_title);
        metaSettings.flag = true;
        metaSettings.notebookIndex = 0;
      }

      // Each format string receives the current hint as its first argument, so an attachment
      // summary or generic title is carried into the combined text.
      if (hasAddressText && hasFirstCalendarTitle) {
        metaSettings.hint = context
            .getString(R.string.composer_auto_title_cal_and_loc, metaSettings.hint, firstCalendarTitle,
                addressText);
        metaSettings.flag = true;
        metaSettings.notebookIndex = 2;
      } else if (hasFirstCalendarTitle) {
        metaSettings.hint = context.getString(R.string.composer_auto_title_cal, metaSettings.hint, firstCalendarTitle);
        metaSettings.flag = true;
        metaSettings.notebookIndex = 2;
      } else if (hasAddressText) {
        metaSettings.hint = context.getString(R.string.composer_auto_title_loc, metaSettings.hint, addressText);
        metaSettings.flag = true;
        metaSettings.notebookIndex = 1;
      }
    } else if (TextUtils.isEmpty(metaSettings.hint) && !TextUtils.isEmpty(bodyText)) {
      // grab default title from first 80 chars
      metaSettings.hint = bodyText.substring(0, Math.min(bodyText.length(), 80));
      if (!TextUtils.isEmpty(metaSettings.hint)) {

        // keep only the first line
        int newLine = metaSettings.hint.indexOf("\n");
        if (newLine > 0) {
          metaSettings.hint = metaSettings.hint.substring(0, newLine);
        }

        metaSettings.hint = metaSettings.hint.trim().replaceAll("\\s", " ");
      }
      metaSettings.flag = true;
      metaSettings.notebookIndex = 1;
    }

    boolean isUrl = false;
    if (!TextUtils.isEmpty(metaSettings.hint)) {
      try {
        // The URL object is not kept; constructing it only tests whether the hint parses, since
        // java.net.URL throws MalformedURLException for text without a known protocol.
        URL url = new URL(metaSettings.hint);
        isUrl = true;
      } catch (MalformedURLException e) {
      }
    }

    // if we have no auto title, and we can generate a projected title set a
    // default name
    if (bForce && (TextUtils.isEmpty(metaSettings.hint) || isUrl)) {
      metaSettings.hint = context.getString(R.string.new_note_default_title_v2);
      metaSettings.flag = true;
      metaSettings.notebookIndex = 0;
    }

    if (!Evernote.isRestrictedBuild()) {
      LOGGER.debug("generateAutoTitle()::title=" + metaSettings.hint);
    }
  }

  public String getDefaultTitle(Context context) {
    return context.getString(R.string.empty_note_title);
  }

  /**
   * builds up a string that describes the media in the note
   */
  public String buildAttachmentSummary(Context context) {

    // Track how many attachment types we've processed so far.
    // NOTE: This is manually managed -- when adding more types
    // you'll need to add an "if (n > 0)"
    StringBuilder sb = new StringBuilder("");
    int n = 3;

    if (sketchCount > 0) {
      if (sketchCount == 1) {
        sb.append(context.getString(R.string.composer_auto_title_sketch));
      } else {
        sb.append(context.getString(R.string.composer_auto_title_sketches));
      }

      return sb.toString();
    }

    if (recordingCount > 0) {
      sb.append(context.getString(R.string.composer_auto_title_recording));
      // Recording is always the first phrase, so n is set straight to 2. E.g. 1 recording, 2
      // audio, 3 images and 1 PDF give "recording, audio, images": n reaches 0 after images and
      // the PDF is left out.
      n = 2;
    }

    if (n <= 0) {
      return sb.toString();
    }

    if (audioCount > 0) {
      // n < 3 means an earlier phrase was already appended, so a separator is needed.
      if (n < 3) {
        sb.append(", ");
      }
      sb.append(context.getString(R.string.composer_auto_title_audio));
      n--;
    }

    if (n <= 0) {
      return sb.toString();
    }

    if (imageCount > 0) {
      if (n < 3) {
        sb.append(", ");
      }
      sb.append(context.getString(imageCount == 1 ? R.string.composer_auto_title_image
          : R.string.composer_auto_title_images));
      n--;
    } else if (videoCount > 0) {
      if (n < 3) {
        sb.append(", ");
      }
      sb.append(context.getString(videoCount == 1 ? R.string.composer_auto_title_video
          : R.string.composer_auto_title_videos));
      n--;
    }

    if (n <= 0) {
      return sb.toString();
    }

    if (pdfCount > 0) {
      if (n < 3) {
        sb.append(", ");
      }
      sb.append(context.getString(pdfCount == 1 ? R.string.composer_auto_title_pdf
          : R.string.composer_auto_title_pdfs));
      n--;
    } else if (wordCount > 0) {
      if (n < 3) {
        sb.append(", ");
      }
      sb.append(context.getString(wordCount == 1 ? R.string.composer_auto_title_word_doc
          : R.string.composer_auto_title_word_docs));
      n--;
    }

    if (n <= 0) {
      return sb.toString();
    }

    // check for other files
    if (otherFileCount > 0) {
      if (n < 3) {
        sb.append(", ");
      }
      sb.append(context.getString(otherFileCount == 1 ? R.string.composer_auto_title_file
          : R.string.composer_auto_title_files));
      n--;
    }

    if (n <= 0) {
      return sb.toString();
    }

    if (slideCount > 0) {
      if (n < 3) {
        sb.append(", ");
      }
      sb.append(context.getString(slideCount == 1 ? R.string.composer_auto_title_slide
          : R.string.composer_auto_title_slides));
      n--;
    } else if (spreadsheetCount > 0) {
      if (n < 3) {
        sb.append(", ");
      }
      sb.append(context.getString(spreadsheetCount == 1 ? R.string.composer_auto_title_spreadsheet
          : R.string.composer_auto_title_spreadsheets));
      n--;
    }

    if (n <= 0) {
      return sb.toString();
    }

    // lastly check for any unknowns and handle plural case here
    if (unknownCount > 0) {
      if (n < 3) {
        sb.append(", ");
      }
      sb.append(context.getString(unknownCount == 1 ? R.string.composer_auto_title_attached_file
          : R.string.composer_auto_title_attached_files));

      n--;
    }

    if (n <= 0) {
      return sb.toString();
    }

    // With all counts zero this is the empty string, which generateAutoTitle2 treats as no
    // summary.
    return sb.toString();
  }

  public void restoreState(Bundle savedInstanceState) {
    // Keys must match those written in saveState exactly.
    address = savedInstanceState.getParcelable("SI_LOCATION_ADDRESS");
    calendarTitles = savedInstanceState.getStringArray("SI_CALENDER_TITLES");
  }

  public void saveState(Bundle outState) {
    outState.putStringArray("SI_CALENDER_TITLES", calendarTitles);
    outState.putParcelable("SI_LOCATION_ADDRESS", address);
  }

  /**
   * Every counter is reset first, so a null or empty list leaves all counts at zero; items that
   * are not Attachment instances are only logged and counted nowhere.
   */
  public synchronized void updateCounts(List<? extends DraftResource> draftResources) {

    sketchCount = 0;
    audioCount = 0;
    pdfCount = 0;
    wordCount = 0;
    spreadsheetCount = 0;
    slideCount = 0;
    imageCount = 0;
    videoCount = 0;
    otherFileCount = 0;
    recordingCount = 0;
    unknownCount = 0;

    if (draftResources == null || draftResources.size() == 0)
      return;

    for (DraftResource draftResource : draftResources) {
      if (draftResource instanceof Attachment) {
        Attachment attachment = (Attachment) draftResource;

        // Value 7 has no case, so it lands in unknownCount along with every other unlisted value.
        switch (attachment.attachmentType) {
          case 1:
            imageCount++;
            break;
          case 2:
            pdfCount++;
            break;
          case 3:
            slideCount++;
            break;
          case 4:
            videoCount++;
            break;
          case 5:
            spreadsheetCount++;
            break;
          case 6:
            wordCount++;
            break;
          case 8:
            audioCount++;
            break;
          case 9:
            sketchCount++;
            break;
          case 10:
            otherFileCount++;
            break;
          case 11:
            recordingCount++;
            break;
          default:
            unknownCount++;
            break;
        }

        continue;
      }

      LOGGER.warn("This method expects a list of attachments");
    }
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }
}
