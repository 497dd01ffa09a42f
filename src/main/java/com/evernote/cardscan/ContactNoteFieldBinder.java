package com.evernote.cardscan;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.R;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldSourceType;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldType;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.util.FileUtils2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;

import kotlin.NotImplementedError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates logic for creating/binding views and data fields together.
 */
public class ContactNoteFieldBinder { 


    /**
     * Key under which createFieldView stores each row's FieldViewHolder with setTag.
     */
    private static final int VIEW_TAG_KEY = -7325299;
    
    /**
     * Types that always get a row. addMissingFields adds an empty field for each one that is
     * absent.
     */
    private static final ContactNoteDataFieldType[] FIELD_TYPES = {
        ContactNoteDataFieldType.NAME,
        ContactNoteDataFieldType.TITLE,
        ContactNoteDataFieldType.COMPANY,
        ContactNoteDataFieldType.EMAIL,
        ContactNoteDataFieldType.PHONE,
        ContactNoteDataFieldType.NOTE
    };
    
    /**
     * A higher value sorts earlier. Types not set here, such as NOTE, FAX or WEB, stay 0 and sort
     * last.
     */
    protected static final int[] TYPE_PRIORITY = new int[ContactNoteDataFieldType.values().length];
    static {
        TYPE_PRIORITY[ContactNoteDataFieldType.NAME.ordinal()] = 6;
        TYPE_PRIORITY[ContactNoteDataFieldType.TITLE.ordinal()] = 5;
        TYPE_PRIORITY[ContactNoteDataFieldType.COMPANY.ordinal()] = 4;
        
        TYPE_PRIORITY[ContactNoteDataFieldType.EMAIL.ordinal()] = 3;
        TYPE_PRIORITY[ContactNoteDataFieldType.PHONE.ordinal()] = 2;
        TYPE_PRIORITY[ContactNoteDataFieldType.ADDRESS.ordinal()] = 1;
        
    }
    
    /**
     * Sort contact fields by priority so most important ones are available as 
     * early as possible in the list when choosing a single item from each type.
     */
    private static final Comparator<ContactNoteDataField> PRIORITY_ORDER = new Comparator<ContactNoteDataField>() {
        @Override
        public int compare(ContactNoteDataField lhs, ContactNoteDataField rhs) {
            // Descending priority, for example NAME (6) before EMAIL (3) before NOTE (0). Values
            // are 0 to 6, so the subtraction cannot overflow. Collections.sort is stable, so
            // fields of equal priority keep their order.
            return TYPE_PRIORITY[rhs.getType().ordinal()] - 
                    TYPE_PRIORITY[lhs.getType().ordinal()];
        }
    };
    
    
    /**
     * Compared case-insensitively by matchesLabel. Types with no entry here, such as NAME or
     * TITLE, never match.
     */
    private static final Map<ContactNoteDataFieldType, String> LABELS;
    
    // Map field types to default labels expected in the note webservice.
    static {
        Map<ContactNoteDataFieldType, String> tmp = new HashMap<ContactNoteDataFieldType, String>();
        
        tmp.put(ContactNoteDataFieldType.EMAIL, "email");
        tmp.put(ContactNoteDataFieldType.PHONE, "phone");
        tmp.put(ContactNoteDataFieldType.FAX, "fax");
        tmp.put(ContactNoteDataFieldType.MOBILE, "mobile");
        tmp.put(ContactNoteDataFieldType.TWITTER, "Twitter");
        tmp.put(ContactNoteDataFieldType.WEIBO, "Weibo");
        tmp.put(ContactNoteDataFieldType.LINKEDIN, "LinkedIn");
        tmp.put(ContactNoteDataFieldType.FACEBOOK, "Facebook");
        tmp.put(ContactNoteDataFieldType.ADDRESS, "Address");
        
        LABELS = Collections.unmodifiableMap(tmp);
        
    }

    // True if the type is one that a contact can have several values of.
    private static boolean isMultiValued(ContactNoteDataFieldType type) {

        // A null type counts as single-valued.
        if (type == null) {
            return false;
        }
        
        switch (type) {
        case NAME:
        case COMPANY:
        case TITLE:
        case LINKEDIN:
        case FACEBOOK:
        case NOTE:
            return false;
        case ADDRESS:
        case EMAIL:
        case PHONE:
        case FAX:
        case MOBILE:
        case WEB:
        case URL:
        case TWITTER:
        case PICTURE_URL:
        case WEIBO:
            return true;
        }
        // Reached only by an enum constant not listed above, so a new type needs a case here.
        throw new NotImplementedError("Type " + type + " not implemented");
    }
    

    
    /**
     * Does nothing for null data. New empty fields are appended in FIELD_TYPES order.
     */
    private void addMissingFields(ContactNoteData data) {
        // Add empty data fields for any not filled in.  Important to make sure
        // PHONE and EMAIL get done before anything else in the list user must fill 
        // in or else they will be re-ordered later by sort.
        for (ContactNoteDataFieldType checkType : FIELD_TYPES) {
            boolean found = false;
            if (data != null) {
                // See if the type is found in the data.
                for (ContactNoteDataField field : data.getFields()) {
                    if (field.getType() == checkType) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                ContactNoteDataField field = new ContactNoteDataField(checkType, null, null, "");
                if (data != null) {
                    data.addField(field);
                }
            }
        }
        
        
    }
    
    private class FieldViewHolder {
        public TextView labelView;
        public TextView valueView;
        public ContactNoteDataFieldType fieldType;
    }
    
    
    /**
     * One displayed row. value mirrors the text view. Once edited is set, populateEntries no
     * longer overwrites the entry.
     */
    public class FieldEntry {
        public String value;
        public String label;
        public ContactNoteDataField field;  
        public boolean edited;                  // true if user edited value
    }
    
    /**
     * EnumMap iterates in enum declaration order, which is the order populateEntries collects
     * fields in before sorting.
     */
    private final Map<ContactNoteDataFieldType, List<FieldEntry>> fieldsByType =
            new EnumMap<ContactNoteDataFieldType, List<FieldEntry>>(ContactNoteDataFieldType.class);

    
    public ContactNoteFieldBinder(Context context, ContactNoteData data) {
        populateEntries(context, data);
    }

    /**
     * Given a list of field entries for a given type, return the entry that is
     * most likely to cover the field specified.  If the type of the field
     * doesn't map directly (multi-value corresponds to the entry or single-value
     * was manufactured to fill in the blank), just return by value or first in list.
     */
    private static FieldEntry findEntry(@NonNull List<FieldEntry> entries, 
            @NonNull ContactNoteDataField field) {
    
        // For a multi-valued type, returns only the entry holding an equal field, or null so the
        // caller adds a new one. For a single-valued type, all fields share the first entry.
        if (entries.isEmpty()) {
            return null;
        } else if (isMultiValued(field.getType())) {
            for (FieldEntry entry : entries) {
                if (entry.field != null && entry.field.equals(field)) {
                    return entry;
                }
            }
        } else {
            // Type is single-valued, no need to search just return the entry.
            return entries.get(0);
        }
        return null;
    }

    /**
     * Set a view's height to the correct aspect ratio for a source image
     * avoids need to keep bitmap around for this sort of calculation.
     * Requires the ViewTreeObserver property to exist.
     */
    public static void sizeImageToAspect(final View view, final Uri sourceImage) {

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Do this until we can actually get the view width.  Sometimes takes a 
                // few times.
                if (view.getMeasuredWidth() == 0) {
                    return;
                }

                // Removed before decoding, so a failed decode is not retried on every layout pass.
                ViewUtils.removeGlobalLayoutListenerFrom(view.getViewTreeObserver(), this);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                ContentResolver resolver = view.getContext().getContentResolver();
                try (InputStream in = resolver.openInputStream(sourceImage)) {
                    // Only the bounds are decoded.
                    BitmapFactory.decodeStream(
                            in, 
                            null, options);

                    // For example, a 1000x600 image gives 0.6, capped to 0.5. A 720 px wide view
                    // then gets 360 px.
                    float ratio = ((float)options.outHeight / (float)options.outWidth);
                    // Cap at .5, otherwise screen will be filled with contact card.
                    ratio = ratio > 0.5f ? 0.5f : ratio;

                    int desiredHeight = (int) (view.getMeasuredWidth() * ratio);

                    // Set to desired height, if available (usually is)
                    if (desiredHeight <= 0) {
                        return;
                    }

                    view.getLayoutParams().height = desiredHeight;
                    view.requestLayout();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    
    private FieldViewHolder createViewHolder(View root, int labelId, int valueId, 
            ContactNoteDataFieldType type) {
        FieldViewHolder holder = new FieldViewHolder();
        
        holder.labelView = (TextView) root.findViewById(labelId);
        holder.valueView = (TextView) root.findViewById(valueId);
        holder.fieldType = type;
        return holder;
    }
    
    private static String getFieldLabel(Context context, ContactNoteDataFieldType type) {
        Resources res = context.getResources();
        switch (type) {
        case NAME:
            return res.getString(R.string.contact_note_name);
        case ADDRESS:
            return res.getString(R.string.contact_note_address);
        case COMPANY:
            return res.getString(R.string.contact_note_company);
        case EMAIL:
            return res.getString(R.string.contact_note_email);
        case PHONE:
            return res.getString(R.string.contact_note_phone);
        case FAX:
            return res.getString(R.string.contact_note_fax);
        case MOBILE:
            return res.getString(R.string.contact_note_mobile);
        case TITLE:
            return res.getString(R.string.contact_note_title);
        case WEB:
            return res.getString(R.string.contact_note_web);
        case URL:
            return res.getString(R.string.contact_note_url);
        case TWITTER:
            return res.getString(R.string.contact_note_twitter);
        case PICTURE_URL:
            return res.getString(R.string.contact_note_picture_url);
        case WEIBO:
            return res.getString(R.string.contact_note_weibo);
        case LINKEDIN:
            return res.getString(R.string.contact_note_linkedIn);

        case FACEBOOK:
            return res.getString(R.string.contact_note_facebook);

        case NOTE:
            return res.getString(R.string.contact_note_note);
        }
        // Returns null for unlisted types. populateEntries then falls back to the enum name.
        return null;
    }
    
    /**
     * Determine whether a label that is retrieved from the notestore
     * matches one of the default labels that we send to the notestore.
     * If it does not match, include it next to the value field.
     */
    private boolean matchesLabel(String label, ContactNoteDataFieldType type) {
        // A null label, or a type with no default label, never matches.
        return (label != null && label.equalsIgnoreCase(LABELS.get(type)));
    }
    
    
    /**
     * A fresh entry, with no field and no edits, is false, so it always takes the first field
     * offered.
     */
    private static boolean isBusinessCardEntry(FieldEntry priorEntry) {
        return priorEntry.edited || priorEntry.field instanceof ContactNoteDataCardScanField ||
                (priorEntry.field != null && priorEntry.field.getSourceType() == ContactNoteDataFieldSourceType.BUSINESS_CARD);
    }    
    
    /**
     * True only when both are card scan fields of a single-valued type and the new one has a
     * strictly higher weight.
     */
    private static boolean isPreferredCardScanField(ContactNoteDataField priorField, ContactNoteDataField newField) {

        return priorField instanceof ContactNoteDataCardScanField && newField instanceof ContactNoteDataCardScanField
                && newField.getType() == newField.getType()
                && !isMultiValued(newField.getType())
                && ((ContactNoteDataCardScanField)priorField).getWeight() < ((ContactNoteDataCardScanField)newField).getWeight();
    }
    
    /**
     * For single valued field types, take the card scan fields with highest weights.
     */
    private void keepBestCardScanFields(ContactNoteData data) {

        // Only NAME, COMPANY and TITLE are reduced, to one field each. Other types keep every card
        // scan field.
        Map<ContactNoteDataFieldType, ContactNoteDataCardScanField> seenDataFields =
                new HashMap<ContactNoteDataFieldType, ContactNoteDataCardScanField>();
        List<ContactNoteDataField> discarded = new ArrayList<ContactNoteDataField>();
        
        for (ContactNoteDataField field : data.getFields()) {
            
            if (!(field instanceof ContactNoteDataCardScanField)) {
                continue;
            }
            
            ContactNoteDataCardScanField cardScanField = (ContactNoteDataCardScanField)field;
            switch (field.getType()) {
            case NAME:
            case COMPANY:
            case TITLE:

                ContactNoteDataCardScanField seenField = 
                    seenDataFields.get(field.getType());
                
                if (seenField != null) {
                    // Keep the largest weighted
                    if (cardScanField.getWeight() > seenField.getWeight()) {
                        discarded.add(seenField);
                        seenDataFields.put(field.getType(), cardScanField);
                    } else {
                        discarded.add(cardScanField);
                    }
                } else {
                    seenDataFields.put(field.getType(), cardScanField);
                }
                break;
            default:
                break;
            }
            
        }
        
        // Removed after the loop rather than while iterating data.getFields().
        data.removeFields(discarded);
    }
    
    private class CombinedTextWatcher implements TextWatcher {
        
        private final ContactNoteDataField field;
        private final FieldEntry entry;
        
        public CombinedTextWatcher(ContactNoteDataField field, FieldEntry entry) {
            super();
            this.field = field;
            this.entry = entry;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Writes through to both the data field and the entry, and marks the entry edited so
            // later repopulation keeps it.
            String e = s.toString();
            field.setValue(e);
            if (entry != null) {
                entry.value = e;
                entry.edited = true;
            }            
        }
        
        
    }
    
    public TextWatcher createTextWatcher(ContactNoteDataField field, FieldEntry entry) {
        return new CombinedTextWatcher(field, entry);
    }
    
    
    /**
     * Inflate a view layout that has the given label and value
     * references.
     */
    public View createFieldView(LayoutInflater inflater,
            ContactNoteDataField field,
            Integer layoutId,
            int labelId, int valueId) {
        
        // A null layout id yields no view.
        if (layoutId == null) {
            return null;
        }
        
        View convertView = inflater.inflate(layoutId, null);
        
        TextView labelView = convertView.findViewById(labelId);
        TextView valueView = convertView.findViewById(valueId);
        
        
        // Find the next unused text entry for the given type.
        List<FieldEntry> entries = fieldsByType.get(field.getType());
        FieldEntry entry = findEntry(entries, field);
        if (labelView != null && entry != null) {
            // A missing or default label shows the localized entry label. A custom label from the
            // notestore is shown lowercased.
            if (field.getLabel() == null || matchesLabel(field.getLabel(), field.getType())) {
                labelView.setText(entry.label);
            } else {
                labelView.setText(field.getLabel().toLowerCase());
            }
        }
        
        if (valueView != null && entry != null) {
            
            // The hint repeats the value, so a cleared field still shows what was scanned.
            valueView.setHint(entry.value);
            valueView.setText(entry.value);

            // Value changed, update in the ContactNoteDataField
            // and the FieldEntry equivalent object.
            valueView.addTextChangedListener(createTextWatcher(
                    entry.field, entry));
        }
        
        // Place tag key so it can find the widgets later.
        convertView.setTag(VIEW_TAG_KEY, 
                createViewHolder(convertView, labelId, valueId, field.getType()));
        return convertView;
    }
    
    
    /**
     * Export a business card for storage.
     */
    public Uri exportBizcardFile(@NonNull CardScanManager manager, ContactNoteData data) throws IOException {
        
        String enml = manager.generateEnml(data);
        // Each export gets a file of its own, so a card scanned next leaves this one's fields.
        File file = File.createTempFile("bizcard", ".xml", new File(ServiceLocator.file().getTempDirectory()));
        FileUtils2.writeTextFile(file.getAbsolutePath(), enml);
        return Uri.fromFile(file);
    }
    
    
    /**
     * Get a list of entries for the given type.  Bind a view to the
     * ContactNoteDataField with createFieldView.
     * @return List of fields for the given entry type.
     */
    public List<FieldEntry> getEntries(ContactNoteDataFieldType type) {
        return fieldsByType.get(type);
    }

    /**
     * Search social networks for the given contact, show the outcome in a toast
     * and run the callback on success.
     */
    public void searchSocial(@NonNull CardScanManager manager, 
            String name, String company, String jobLevel, final Runnable completeCallback) {
        
        SocialSearchManager sm = manager.getSocialSearchManager();
        // Without a social search manager, no toast is shown and the callback never runs.
        if (sm != null) {
            sm.sendInvitation(name, company, jobLevel, new SocialSearchManager.InvitationCallback() {
                @Override
                public void onInvitationSent(boolean success, linkedinapi.LinkedInError error) {
                    // Fails if there is an error or success is false. The callback runs only on
                    // success.
                    if (error != null || !success) {
                        ToastUtils.show(R.string.social_named_link_not_found, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.show(R.string.social_named_link_found, Toast.LENGTH_SHORT);
                        if (completeCallback != null) {
                            completeCallback.run();
                        }
                    }
                }
            });
        }
    }        

    
    /**
     * Builds one entry per single-valued type and one per distinct multi-valued field. Then it
     * replaces the data's field list with the chosen fields sorted by priority, so fields not
     * chosen are dropped. Entries accumulate across calls.
     */
    public void populateEntries(Context context, ContactNoteData data) {

        // Null data or a null field list leaves the entries unchanged.
        if (data == null || data.getFields() == null) {
            return;
        }
        
        // Take the first instance of a field for the given entry.
        for (ContactNoteDataField field : data.getFields()) {

            // Prefer fields that were manually edited, then business card over other sources.
            List<FieldEntry> entries = fieldsByType.get(field.getType());
            if (entries == null) {
                entries = new ArrayList<FieldEntry>();
                fieldsByType.put(field.getType(), entries);
            }

            FieldEntry entry = findEntry(entries, field);
            if (entry == null) {
                entry = new FieldEntry();
                entries.add(entry);
            }
            
            // Only set info for entries that are not edited and not business card data,
            // unless the new field is a better weighted card scan field.
            if (isPreferredCardScanField(entry.field, field) || 
                    !isBusinessCardEntry(entry)) {
                
                entry.value = field.getValue();
                entry.label = getFieldLabel(context, field.getType());
                if (TextUtils.isEmpty(entry.label)) {
                    entry.label = field.getType().toString();
                }
                
                // A field without a label gets the localized label, which is stored on the field
                // itself.
                if (field.getLabel() == null) {
                    field.setLabel(entry.label);
                }
                
                entry.field = field;
            }
        }
        
        // Sort fields so least useful entries are later on the list.
        List<ContactNoteDataField> result = new ArrayList<ContactNoteDataField>(fieldsByType.size());
        for (List<FieldEntry> fieldList : fieldsByType.values()) {
            for (FieldEntry entry : fieldList) {
                result.add(entry.field);
            }
        }
        Collections.sort(result, PRIORITY_ORDER);
        data.setFields(result);
    }


    /**
     * Add empty fields for missing types and keep only the best weighted card scan
     * field of each single-valued type.
     */
    public void normalizeFields(ContactNoteData data) {
        
        // Both steps change the data's field list in place.
        addMissingFields(data);
        keepBestCardScanFields(data);
    }
}
