/*
 * Shows a PDF page in a DaltetroPDFDocumentView, with an ESignatureContainer over it for placed
 * signatures. Both views are looked up in onViewCreated, so setPDFResources and
 * addESignatureBitmap must come after that. Selection changes in the container are forwarded to
 * onESignatureSelected, and a down touch on the container clears the selection.
 */
package com.evernote.android.multishotcamera.magic.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.adapter.ESignatureImageBean;
import com.evernote.android.multishotcamera.util.ESignatureHelper;
import com.evernote.android.multishotcamera.view.ESignatureContainer;
import com.evernote.android.multishotcamera.view.ESignatureImageView;
import com.evernote.skitchkit.signs.VectorSignPackLoader;
import com.evernote.skitchkit.views.DaltetroPDFDocumentView;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.TextHelper;

import app.data.DocumentState;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PdfRenderFragment extends Fragment {

    public static final String TAG = "PdfRenderFragment";

    private DaltetroPDFDocumentView mPdfView;
    private ESignatureContainer mESignContainer; //电子签名的容器

    private View mView;
    private DocumentState mPDFResources;

    /**
     * Set by the host: told of the signature selected on the page, or null when none is.
     */
    public Function1<ESignatureImageView, Unit> onESignatureSelected;

    /**
     * The page's signatures; null before onViewCreated.
     */
    public ESignatureContainer getESignatureContainer() {
        return mESignContainer;
    }

    public void addESignatureBitmap(ESignatureImageBean signData) {
        int screenWidth = (int) AppHelper.getDisplayWidth();
        int screenHeight = (int) AppHelper.getDisplayHeight();
        // This scale fits the sign within half the screen each way. A 400x200 bitmap on a
        // 1080x1920 screen gives min(540/400, 960/200) = min(1.35, 4.8) = 1.35.
        float simility = Math.min(screenWidth / 2.0f / signData.getTransparentBitmap().getWidth() * 1.0f, screenHeight / 2.0f / signData.getTransparentBitmap().getHeight() * 1.0f);
        // The color comes from the file's EXIF only when there is a path; otherwise null is
        // passed.
        String currentColorHex = TextHelper.isEmpty(signData.getPath()) ? null : ESignatureHelper.getColorInExif(signData.getPath());
        // Without a path the bean's bitmap is copied, since a full container recycles what it gets.
        mESignContainer.addSignature(TextHelper.isEmpty(signData.getPath()) ? signData.getTransparentBitmap().copy(Bitmap.Config.ARGB_8888, true) : BitmapFactory.decodeFile(signData.getPath()), simility, currentColorHex);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.amsc_fragment_pdfrender_content, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPdfView = mView.findViewById(R.id.pdf_document_view);
        mPdfView.setReadOnly(false);
        mPdfView.setSignPackLoader(new VectorSignPackLoader(getResources()));
        mESignContainer = mView.findViewById(R.id.esignature_container);
        mESignContainer.setESignatureSelectChange(signature -> {
            if (onESignatureSelected != null) {
                onESignatureSelected.invoke(signature);
            }
            return Unit.INSTANCE;
        });
        // A touch on the page beside the signatures lets the selected one go; the page still gets it.
        mESignContainer.setOnTouchListener((v, event) -> {
            // Only at the start of a gesture and only when signatures exist: every selected one is
            // unselected and the listeners are told null.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !mESignContainer.isEmpty()) {
                mESignContainer.changeUnSelect(ESignatureImageView::isSelect);
                mESignContainer.getESignatureSelectChange().invoke(null);
            }
            return false;
        });
    }

    /**
     * Needs mPdfView, so call it after onViewCreated. The overlay producer is set before the
     * document, and any exception from either call goes to the caller.
     */
    public void setPDFResources(DocumentState resources) throws Exception {
        mPDFResources = resources;
        mPdfView.setPDFProducer(mPDFResources.getOverlay());
        mPdfView.setMultipageDocument(mPDFResources.getDocument());
    }

    private void setModeToReadOnly() {
    }

    private void setModeToReadWrite() {

    }

    /**
     * Lets a host be asked to go back to the navigation bar.
     */
    interface Callback {
        void onBackToNavi();
    }
}
