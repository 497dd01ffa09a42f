/*
 * Shows one attachment in the rich-text composer, either inline as an image (framed differently
 * for ink drawings) or as a file header with icon, name and metadata, and writes it back as an
 * en-media element. setAttachment picks the mode from the MIME type; for an image with no cached
 * thumbnail it starts a thread running ImageLoadTask, whose BitmapApplyTask posts the bitmap back
 * through mainHandler and sets loaded. setAttributes stores the width/height and style strings
 * that drive alignment, on-screen size and the div wrapper written by appendText. tryAttach and
 * detach edit the parent's child list around this read-only block, and ResRVGSavedInstance carries
 * the attachment and attributes through a Parcel.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout.Alignment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.contact.HexUtils;
import com.bun.miitmdid.R;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerDelegate;
import com.evernote.note.composer.richtext.SpanStateManager;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.SystemServices;
import com.evernote.util.SystemUtils;
import logging2.TagLogger;

public class ResourceViewGroup extends BaseRichTextViewGroup {
    /**
     * Shared with ImageLoadTask and BitmapApplyTask, which log their failures through it.
     */
    protected static final TagLogger LOG = TagLogger.forTag(ResourceViewGroup.class.getSimpleName());

    private RelativeLayout contentLayout;
    private RelativeLayout infoLayout;
    protected ViewGroup fileHeader;
    protected ViewGroup fileContainer;
    protected ImageView iconView;
    protected ImageView moreView;
    protected TextView titleView;
    protected TextView detailView;

    /**
     * Bound to the main looper in the constructor; loader threads post their view updates through
     * it.
     */
    protected Handler mainHandler;

    /**
     * Read directly, outside any lock, by ImageLoadTask and the reloadImage thread when they
     * start, so they load whichever attachment is current at that moment.
     */
    public Attachment attachment;

    /**
     * Raw attribute strings of the form name=value, such as "width=100" or
     * "style=text-align:center"; set by setAttributes, read by appendText and kept in
     * ResRVGSavedInstance.
     */
    private String[] dimensionAttrs;
    private String[] styleAttrs;

    /**
     * The NavigationLayout's button; setIndent changes only this view's visibility.
     */
    private View mInnerView;
    /**
     * The NavigationLayout that wraps contentLayout; it is the child the parent holds, so index
     * lookups in the parent go through getRootView().
     */
    protected View mRootView;

    /**
     * contentLayout is inflated without attaching, so it takes layout params suited to parent but
     * is added only to the NavigationLayout's view_wrapper. Every child view is looked up once
     * here, so later methods assume the layout supplies each id.
     */
    public ResourceViewGroup(Context context, ViewGroup parent, RichTextComposerDelegate richtextDelegate) {
        super(context, parent);
        stateProvider = richtextDelegate;
        NavigationLayout navigationLayout = new NavigationLayout(context);
        mInnerView = navigationLayout.getButton();
        navigationLayout.bind(stateProvider, this);

        ViewGroup contentHolder = navigationLayout.findViewById(R.id.view_wrapper);

        LayoutInflater inflater = SystemServices.getLayoutInflater(context);
        contentLayout = (RelativeLayout) inflater.inflate(R.layout.res_richtext_view, parent, false);
        imageView = (ImageView) contentLayout.findViewById(R.id.image);

        infoLayout = (RelativeLayout) contentLayout.findViewById(R.id.ink_info);
        fileHeader = (ViewGroup) contentLayout.findViewById(R.id.file_header);
        fileContainer = (ViewGroup) contentLayout.findViewById(R.id.file_container);
        iconView = (ImageView) contentLayout.findViewById(androidx.media.R.id.icon);
        moreView = (ImageView) contentLayout.findViewById(R.id.more_btn);
        titleView = (TextView) contentLayout.findViewById(androidx.media.R.id.title);
        detailView = (TextView) contentLayout.findViewById(R.id.meta_info);
        mainHandler = new Handler(Looper.getMainLooper());

        contentHolder.addView(contentLayout);

        mRootView = navigationLayout;
    }

    /**
     * Returns the alignment from the text-align declaration inside the style= entry. Example:
     * "style=color:red; text-align:center" splits into "color:red" and "text-align:center", and
     * "center" goes to HtmlToSpannedConverter.parseAlignment. With no styleAttrs, no style= entry
     * or no text-align, ALIGN_NORMAL comes back.
     */
    private Alignment getTextAlignment() {
        Alignment alignment = Alignment.ALIGN_NORMAL;

        if (styleAttrs != null) {
            for (String str : styleAttrs) {
                if (str.startsWith("style=")) {
                    String style = str.substring("style=".length()).trim();
                    try {
                        // split into CSS style declarations
                        String[] decls = style.split(";");
                        if (decls == null || decls.length == 0) {
                            return alignment;
                        }

                        for (String decl : decls) {
                            // A declaration with no colon, including the single empty one that
                            // "style=" yields, leaves parts with one element, so parts[1] throws;
                            // the catch reports it and the scan goes on with the next attribute
                            // string.
                            String[] parts = decl.trim().split(":");
                            String name = parts[0].trim();
                            String value = parts[1].trim();
                            if ("text-align".equals(name)) {
                                return HtmlToSpannedConverter.parseAlignment(value);
                            }
                        }
                    } catch (Exception e) {
                        SystemUtils.reportException(e);
                        e.printStackTrace();
                    }
                }
            }
        }

        return alignment;
    }

    /**
     * Returns the view that should follow this block. A new view from splitFactory is inserted
     * after this one when this is the last child, or when the next child reports isSelected()
     * false; a selected next view is reused. Example: with children [text, this], selfIndex 1
     * equals lastCount 1, so a new view goes in at index 2.
     */
    @Override
    public RichViewGroup.SplitResult tryAttach(ViewFactory withFactory) {
        int lastCount = parentGroup.getChildCount() - 1;
        int selfIndex = parentGroup.indexOfChild(getRootView());
        RichViewGroup nextView;

        if (lastCount == selfIndex) {
            nextView = splitFactory.createView(context);
            parentGroup.addView(nextView.getRootView(), selfIndex + 1);
        } else { // after ourselves is a view
            // Child views carry their RichViewGroup as the view tag, which is how the wrapper
            // object is found from the View.
            nextView = (RichViewGroup) parentGroup.getChildAt(selfIndex + 1).getTag();

            if (!nextView.isSelected())  {
                nextView = splitFactory.createView(context);
                parentGroup.addView(nextView.getRootView(), selfIndex + 1);
            }
        }

        // trigger the highlight
        nextView.release();
        return new RichViewGroup.SplitResult(true, nextView);
    }

    /**
     * Writes the attachment as an en-media element, optionally inside a div. Example:
     * dimensionAttrs {"width=100","height=50"}, styleAttrs {"style=text-align:center"} and mime
     * image/png give <div style="text-align:center"><en-media type="image/png" width="100"
     * height="50" hash="…"/></div>. It is synchronized like setAttachment, so the attachment
     * cannot change mid-write through that method.
     */
    @Override
    public synchronized void appendText(boolean includeTags, StringBuilder sb) {
        // Without a hash nothing is written, which matches isEmpty().
        if (attachment == null || attachment.hash == null) {
            return;
        }

        // ink resources are always wrapped
        boolean wrapInDiv = includeTags || attachment.inkSignature != null;

        String strWidth = null;
        String strHeight = null;
        String strStyle = null;

        if (dimensionAttrs != null) {
            for (String str : dimensionAttrs) {
                if (str.startsWith("width=")) {
                    strWidth = str.substring("width=".length()).trim();
                } else if (str.startsWith("height=")) {
                    strHeight = str.substring("height=".length()).trim();
                }
            }
        }

        // Any non-null styleAttrs forces the div, even with no style= entry; the div then has no
        // style attribute.
        if (styleAttrs != null) {
            wrapInDiv = true;
            for (String str : styleAttrs) {
                if (str.startsWith("style=")) {
                    strStyle = str.substring("style=".length()).trim();
                }
            }
        }

        if (wrapInDiv) {
            sb.append("<").append("div");
            if (strStyle != null) {
                sb.append(" ").append("style=\"").append(strStyle).append("\"");
            }
            sb.append(">");
        }

        sb.append("<").append("en-media").append(" type=\"").append(attachment.mime).append("\"");
        // Width and height are written only as a pair; one without the other is dropped.
        if (strWidth != null && strHeight != null) {
            sb.append(" width=\"").append(strWidth).append("\"")
                    .append(" height=\"").append(strHeight).append("\"");
        }
        sb.append(" hash=\"").append(HexUtils.toHex(attachment.hash)).append("\"").append("/>");

        if (wrapInDiv) {
            sb.append("</").append("div").append(">");
        }
    }

    /**
     * Sizes imageView from the width= and height= entries, read as dp. Only when both parse to
     * values from 1 to 199 are the layout params changed and true returned. Example: width=120,
     * height=80 become dpToPx(120) by dpToPx(80) with FIT_CENTER. Otherwise the inflated size
     * stays and the result is false.
     */
    boolean applyDimensions(String[] dimens) {
        if (dimens != null && dimens.length > 0) {
            int w = 0; int h = 0;
            for (String str : dimens) {
                if (str.startsWith("width=")) {
                    String strWidth = str.substring("width=".length());
                    // Unlike appendText this does not trim, so "width= 100" or a value with a unit
                    // makes parseInt throw; setAttributes catches that.
                    w = Integer.parseInt(strWidth);
                } else if (str.startsWith("height=")) {
                    String strHeight = str.substring("height=".length());
                    h = Integer.parseInt(strHeight);
                }
            }

            if (w > 0 && h > 0 && w < 200 && h < 200) {
                int dim1 = AppHelper.dpToPx(w);
                int dim2 = AppHelper.dpToPx(h);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                lp.width = dim1;
                lp.height = dim2;
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isAttached() {
        return true;
    }

    public synchronized Attachment getAttachment() {
        return attachment;
    }

    @Override
    public String getContentText() {
        return "ResourceViewGroup";
    }

    @Override
    public boolean isDirty() {
        return true;
    }

    /**
     * Removes this block and returns the view that receives release(). When this is the parent's
     * only child it stays in place and createChildAt supplies the next view. Otherwise this root
     * is removed and the parent's last remaining child is returned, wherever it sits relative to
     * the removed block.
     */
    @Override
    public RichViewGroup.SplitResult detach() {
        RichViewGroup nextView;

        if (parentGroup.getChildCount() == 1) {
            nextView = createChildAt(context, parentGroup, splitFactory);
        } else {
            parentGroup.removeView(getRootView());
            nextView = (RichViewGroup) parentGroup.getChildAt(parentGroup.getChildCount() - 1).getTag();
        }

        nextView.release();
        return new RichViewGroup.SplitResult(true, nextView);
    }

    public View getImageView() {
        return imageView;
    }

    /**
     * The ink info area shows above the first of consecutive drawings only, so a run of drawings
     * reads as one block.
     */
    public void setInkDividerVisibility(int visibility) {
        infoLayout.setVisibility(visibility);
    }

    /**
     * True once content for the current attachment has been shown. It is set at once for cached
     * thumbnails and non-image files, and by BitmapApplyTask after a background load;
     * setAttachment uses it to skip re-applying the same attachment.
     */
    protected boolean loaded;

    @Override
    public RVGSavedInstance saveInstance() {
        // Stores focus, the attachment and both raw attribute arrays; no bitmap is kept.
        return new ResRVGSavedInstance(creationTime, getRootView().hasFocus(), attachment, dimensionAttrs, styleAttrs);
    }

    /**
     * The early return needs both the same instance and loaded, so calling again while a
     * background load is still pending, or after it found no bitmap, starts another load. A null
     * attachment, or one with no MIME type, is stored but the views are left as they are.
     */
    public synchronized void setAttachment(Attachment res, boolean scrollOnComplete) {
        if (attachment == res && loaded) {
            return;
        }

        attachment = res;

        if (attachment == null || attachment.mime == null) {
            return;
        }

        // MIME types starting with "image" are shown inline; anything else gets the file header.
        if (attachment.mime.startsWith("image")) {
            fileHeader.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);

            // Ink drawings get margins from dimension resources, no padding, and the visible info
            // area.
            if (attachment.inkSignature != null) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();

                int startMargin = (int) context.getResources().getDimension(R.dimen.inline_ink_margin_left);
                int endMargin = (int) context.getResources().getDimension(R.dimen.inline_ink_margin_right);
                int topMargin = (int) context.getResources().getDimension(R.dimen.inline_ink_margin_top);
                int bottomMargin = (int) context.getResources().getDimension(R.dimen.inline_ink_margin_bottom);
                // if there's ink we present this differently
                infoLayout.setVisibility(View.VISIBLE);

                mlp.setMargins(startMargin, topMargin, endMargin, bottomMargin);

                imageView.setPadding(0, 0, 0, 0);
            }

            // A cached thumbnail is applied at once on the calling thread. Otherwise a new thread
            // runs ImageLoadTask, and loaded stays false until BitmapApplyTask sets it.
            Bitmap thumb = attachment.getCachedThumb();

            if (thumb != null) {
                imageView.setImageBitmap(thumb);
                if (scrollOnComplete) {
                    ((RichTextComposer)parentGroup).scrollViewToTop(getImageView(), false);
                }

                loaded = true;
            } else {
                Thread loader = new Thread(new ImageLoadTask(this, scrollOnComplete));

                loader.start();
            }
        } else {
            fileHeader.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);

            iconView.setImageBitmap(attachment.getThumb());
            moreView.setImageResource(com.evernote.android.multishotcamera.R.drawable.ic_more_green);
            // Tapping the more button calls the parent's long-click listener with the root view,
            // so it acts like a long press on the whole block.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParent().getLongClickListener().onLongClick(mRootView);
                }
            });
            titleView.setText(attachment.fileName);
            detailView.setText(attachment.metaInfo);

            if (scrollOnComplete) {
                ((RichTextComposer)parentGroup).scrollViewToTop(getRootView(), false);
            }

            loaded = true;
        }
    }

    /**
     * Highlights the part that frames the attachment: the whole contentLayout for ink, imageView
     * for other images, fileContainer for files; resource 0 clears the background. attachment and
     * its mime must be set, because both are dereferenced without checks.
     */
    @Override
    public void setExpanded(boolean expanded) {
        if (expanded) {
            if (attachment.mime.startsWith("image")) {
                if (attachment.inkSignature != null) {
                    contentLayout.setBackgroundResource(R.drawable.editor_view_confirmation);
                } else {
                    imageView.setBackgroundResource(R.drawable.editor_view_confirmation);
                }
            }  else {
                fileContainer.setBackgroundResource(R.drawable.editor_view_confirmation);
            }
        } else {
            if (attachment.mime.startsWith("image")) {
                if (attachment.inkSignature != null) {
                    contentLayout.setBackgroundResource(0);
                } else {
                    imageView.setBackgroundResource(0);
                }
            }  else {
                fileContainer.setBackgroundResource(0);
            }
        }
    }

    /**
     * Called in response to config changes so we can re-load the image.
     */
    public void reloadImage(Configuration newConfig) {
        // Unlike setAttachment it neither scrolls nor sets loaded, and non-image attachments are
        // left untouched.
        if (attachment == null || attachment.mime == null || !attachment.mime.startsWith("image")) {
            return;
        }

        Bitmap thumb = attachment.getCachedThumb();

        if (thumb != null) {
            imageView.setImageBitmap(thumb);
        } else {
            Thread loader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Read when the thread runs, so a replacement made in between is the one
                        // loaded.
                        Attachment current = attachment;
                        final Bitmap scaled = current.getScaledBitmap(current.inkSignature != null);
                        if (scaled != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        imageView.setImageBitmap(scaled);
                                    } catch (Exception ee) {
                                        LOG.error("initWithRes :: setting bitmap failed", ee);
                                        SystemUtils.reportException(ee);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        LOG.error("initWithRes", e);
                        SystemUtils.reportException(e);
                    }
                }
            });

            loader.start();
        }
    }

    /**
     * The raw arrays are stored before any parsing, so appendText and saveInstance keep them even
     * if parsing fails. Alignment adds a horizontal rule to the params of both fileHeader and
     * imageView: CENTER centres them, OPPOSITE pins them right, anything else pins them left.
     * Rules are only added here, never removed.
     */
    public void setAttributes(String[] dimens, String[] style) {
        dimensionAttrs = dimens;
        styleAttrs = style;

        try {
            Alignment a = getTextAlignment();

            if (Alignment.ALIGN_CENTER == a) {
                ((RelativeLayout.LayoutParams) fileHeader.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (Alignment.ALIGN_OPPOSITE == a) {
                ((RelativeLayout.LayoutParams) fileHeader.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else { // default
                ((RelativeLayout.LayoutParams) fileHeader.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            // A parse failure in applyDimensions is caught below and logged and reported instead
            // of propagating.
            applyDimensions(dimens);
        } catch (Exception e) {
            LOG.error("setAttributes", e);
            SystemUtils.reportException(e);
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public boolean isEmpty() {
        // Empty means there is nothing to write out; appendText writes nothing in the same case.
        return attachment == null || attachment.hash == null;
    }

    /**
     * After the base release, the root's focus listener is called as though focus had been gained,
     * so its focus-gain handling also runs on release.
     */
    @Override
    public void release() {
        super.release();
        View.OnFocusChangeListener focusListener = getRootView().getOnFocusChangeListener();
        if (focusListener != null) {
            focusListener.onFocusChange(getRootView(), true);
        }
    }

    /**
     * Because this returns false, ResourceViewGroup.tryAttach never reuses a following
     * ResourceViewGroup and inserts a fresh view before it instead.
     */
    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setIndent(int indent) {
        mInnerView.setVisibility(indent);
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    public RichViewGroup createNewView(Context context, ViewGroup parent) {
        return null;
    }

    public void onIndexChanged(int newIndex) {
        // ignoring indexChanged for resource view groups for now
    }

    @Override
    public void setEditorCallback(SpanStateManager manager) {
        // ignoring for resource view groups
    }

    @Override
    public void applyOffsets(SpanStateManager manager, int[] indexOffsets) {

    }

    /**
     * Parcel layout after the base fields: an int 1 or 0, followed by the attachment when it is 1,
     * then for dimensionAttrs and for styleAttrs a length, or -1 for null, followed by the array.
     * The Parcel constructor must read in exactly this order.
     */
    public static class ResRVGSavedInstance extends RVGSavedInstance {
        public ResRVGSavedInstance(long ts, boolean spanApplied, Attachment attachment, String[] dimes, String[] style) {
            super(ts, spanApplied);
            this.viewType = "ResourceViewGroup";
            this.attachment = attachment;
            dimensionAttrs = dimes;
            styleAttrs = style;
        }

        public Attachment attachment;
        public String[] dimensionAttrs;
        public String[] styleAttrs;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            if (attachment != null) {
                out.writeInt(1);
                out.writeParcelable(attachment, 0);
            } else {
                out.writeInt(0);
            }

            if (dimensionAttrs != null) {
                // The length comes first so the reader can allocate an array of the right size,
                // which readStringArray then fills in place.
                out.writeInt(dimensionAttrs.length);
                out.writeStringArray(dimensionAttrs);
            } else {
                out.writeInt(-1);
            }

            if (styleAttrs != null) {
                out.writeInt(styleAttrs.length);
                out.writeStringArray(styleAttrs);
            } else {
                out.writeInt(-1);
            }
        }

        protected ResRVGSavedInstance(Parcel in) {
            super(in);
            if (in.readInt() == 1) {
                attachment = in.readParcelable(Attachment.class.getClassLoader());
            }

            int cnt;
            // Only -1 means null, so a saved empty array (length 0) comes back empty, not null.
            if ((cnt = in.readInt()) > -1) {
                dimensionAttrs = new String[cnt];
                in.readStringArray(dimensionAttrs);
            }
            if ((cnt = in.readInt()) > -1) {
                styleAttrs = new String[cnt];
                in.readStringArray(styleAttrs);
            }
        }

        /**
         * Android locates the unparceling factory through this static CREATOR field.
         */
        public static final Parcelable.Creator CREATOR =
                new Parcelable.Creator<ResRVGSavedInstance>() {
                    public ResRVGSavedInstance createFromParcel(Parcel in) {
                        return new ResRVGSavedInstance(in);
                    }

                    public ResRVGSavedInstance[] newArray(int size) {
                        return new ResRVGSavedInstance[size];
                    }
                };
    }
}
