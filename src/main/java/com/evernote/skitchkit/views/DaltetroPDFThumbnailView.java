/*
 * Thumbnail list for PDF pages, with a header spinner that switches the PdfThumbnailAdapter
 * between its full page set and a supplied page list. Spinner position 0 turns the page list off
 * and position 1 turns it on. setAnnotatedPageList provides that list, and onMeasure sets the
 * adapter document's view width to three quarters of the list's measured width.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evernote.pdf.views.PDFThumbnailListView;
import com.evernote.skitchkit.R;

import java.util.List;

import pdf.thumbnail.PdfThumbnailAdapter;

public class DaltetroPDFThumbnailView extends PDFThumbnailListView implements AdapterView.OnItemSelectedListener {

	public DaltetroPDFThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFilterSpinner();
	}

	public DaltetroPDFThumbnailView(Context context) {
		super(context);
		setupFilterSpinner();
	}

    public DaltetroPDFThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFilterSpinner();
    }

	/**
	 * Spinner entries come from a string array resource; the spinner is added as a list header and
	 * reports selections to this view.
	 */
	private void setupFilterSpinner() {
		Spinner spinner = new Spinner(getContext());
		spinner.setAdapter(new ArrayAdapter<String>(
				getContext(),
				R.layout.skchk_spinner_layout,
				android.R.id.text1,
				getResources().getStringArray(R.array.filtered_pages)
		));
		addHeaderView(spinner);

		spinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// Assumes the adapter is a PdfThumbnailAdapter. Positions other than 0 and 1 leave the
		// mode unchanged but still trigger a refresh.
		PdfThumbnailAdapter adapter = (PdfThumbnailAdapter) getAdapter();

		if (0 == position) {
			adapter.setUsePageList(false);
		}
		if (1 == position) {
			adapter.setUsePageList(true);
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		// implem unecessary
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		PdfThumbnailAdapter adapter = (PdfThumbnailAdapter) getAdapter();
		if (adapter != null) {
			// Runs before super.onMeasure, so it uses the width from the previous measure pass;
			// for example, 400 pixels gives a view width of 300.
			adapter.getDocument().setViewWidth(getMeasuredWidth()*3/4);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setAnnotatedPageList(List<Integer> pages) {
		PdfThumbnailAdapter adapter = (PdfThumbnailAdapter) getAdapter();
		// With no adapter set yet, the list is dropped.
		if (adapter != null) {
			adapter.setPageList(pages);
			adapter.notifyDataSetChanged();
		}
	}
}
