package com.evernote.ui.markup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evernote.R;
import com.evernote.markup.loaders.TempFileLoader;
import com.evernote.markup.tasks.CreateRichPDFTask;
import com.evernote.skitchkit.views.DaltetroPDFDocumentView;
import com.evernote.ui.BetterFragmentActivity;

import java.io.File;

import app.data.DocumentState;
import daltetro.style.ToolType;

/**
 * Opens a PDF (the intent's data) for viewing and annotating. The annotated PDF is written back
 * over the same file, and the result is RESULT_OK with that uri once it is saved.
 *
 * Actions: ANNOTATE_PDF_ACTION and VIEW_PDF_WITH_ANNOTATE_ACTION open it editable,
 * VIEW_PDF_WITHOUT_ANNOTATE_ACTION read-only.
 */
public class MarkupPDFActivity extends BetterFragmentActivity implements LoaderManager.LoaderCallbacks<DocumentState>, View.OnClickListener {

    public static final String ACTION_ANNOTATE = "com.evernote.ANNOTATE_PDF_ACTION";
    public static final String ACTION_VIEW_WITH_ANNOTATE = "com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION";
    public static final String ACTION_VIEW_WITHOUT_ANNOTATE = "com.evernote.VIEW_PDF_WITHOUT_ANNOTATE_ACTION";
    public static final String EXTRA_TOOL_TYPE = "com.evernote.daltetro.EXTRA_DALTETRO_TOOL_TYPE";
    public static final String EXTRA_NOTE_GUID = "NOTE_GUID";

    private static final int LOADER_PDF = 1;

    private DaltetroPDFDocumentView pdfView;
    private TextView titleView;
    private DocumentState pdfResources;
    private boolean readOnly;
    private boolean saving;

    /**
     * CreateRichPDFTask reports the end of a save with this broadcast; only the one for this
     * activity's uri is handled.
     */
    private final BroadcastReceiver pdfDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = intent.getParcelableExtra("uri");
            if (!saving || uri == null || !uri.equals(getIntent().getData())) {
                return;
            }
            saving = false;
            if (intent.getBooleanExtra("success", false)) {
                MarkupPDFActivity.this.setResult(RESULT_OK, new Intent().setData(uri));
                finish();
            } else {
                Toast.makeText(MarkupPDFActivity.this, R.string.markup_pdf_save_failed, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Opens the PDF at uri with the given tool selected. The guid names the document the PDF
     * belongs to.
     */
    public static void launch(Context context, Uri uri, ToolType tool, String guid) {
        Intent intent = new Intent(context, MarkupPDFActivity.class);
        intent.setAction(ACTION_VIEW_WITH_ANNOTATE);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra(EXTRA_TOOL_TYPE, tool);
        intent.putExtra(EXTRA_NOTE_GUID, guid);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.markup_pdf_activity);
        readOnly = ACTION_VIEW_WITHOUT_ANNOTATE.equals(getIntent().getAction());
        pdfView = findViewById(R.id.pdf_document_view);
        pdfView.setReadOnly(readOnly);
        ToolType toolType = (ToolType) getIntent().getSerializableExtra(EXTRA_TOOL_TYPE);
        if (toolType != null && !readOnly) {
            pdfView.getState().setCurrentlySelectedTool(toolType);
        }
        titleView = findViewById(R.id.title);
        findViewById(R.id.markup_bar_first_action).setOnClickListener(this);
        View save = findViewById(R.id.markup_bar_second_action);
        save.setOnClickListener(this);
        save.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        IntentFilter filter = new IntentFilter("com.evernote.markup.pdfDone");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pdfDoneReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pdfDoneReceiver, filter);
        }
        getSupportLoaderManager().initLoader(LOADER_PDF, null, this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pdfDoneReceiver);
        if (pdfView != null) {
            pdfView.releaseResources();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.markup_bar_second_action) {
            save();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Writes the document with its annotations over the opened file.
     */
    private void save() {
        if (pdfResources == null || saving) {
            return;
        }
        Uri uri = getIntent().getData();
        saving = true;
        new CreateRichPDFTask(getApplication(), uri, new File(uri.getPath()), pdfResources.getDocument(), false,
                pdfResources.getName()).execute();
    }

    @NonNull
    @Override
    public Loader<DocumentState> onCreateLoader(int id, Bundle args) {
        return new TempFileLoader(this, getIntent().getData());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<DocumentState> loader, DocumentState data) {
        if (data == null) {
            Toast.makeText(this, R.string.markup_pdf_open_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        pdfResources = data;
        try {
            pdfView.setPDFProducer(data.getOverlay());
            pdfView.setMultipageDocument(data.getDocument());
        } catch (Exception e) {
            Toast.makeText(this, R.string.markup_pdf_open_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        titleView.setText(data.getName());
    }

    @Override
    public void onLoaderReset(@NonNull Loader<DocumentState> loader) {
        pdfResources = null;
    }
}
