/*
 * Shows the saved signature images in a RecyclerView strip. Tapping an image asks the host to
 * place it on the PDF. A long press switches every row into delete mode, where the badge opens a
 * confirm dialog. Confirming removes the bean from the held list, refreshes the rows and tells the
 * host with the bound position. It then deletes the image file through ESignatureHelper.ioOperate.
 */
package com.evernote.android.multishotcamera.magic.pdf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.adapter.ESignatureImageBean;
import com.evernote.android.multishotcamera.util.ESignatureHelper;
import com.evernote.android.multishotcamera.util.MagicFileHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import kotlin.jvm.functions.Function0;

public class ESignaturePdfAdapter extends RecyclerView.Adapter<ESignaturePdfAdapter.ESignaturePdfViewHolder> {

    /**
     * The caller's list is held as given, so removals here also change it for the caller.
     */
    private final List<ESignatureImageBean> images;
    private final Callback mCallback;
    /**
     * One flag for the whole list: when true, every row shows its delete badge.
     */
    private boolean mInDelete = false;

    public ESignaturePdfAdapter(List<ESignatureImageBean> images, Callback callback) {
        this.images = images;
        this.mCallback = callback;
    }

    /**
     * 展示删除的Dialog
     *
     * @param bean       {@link ESignatureImageBean}
     * @param context    {@link Context}
     * @param position   位置
     */
    private void showDeleteDialog(final ESignatureImageBean bean, Context context, final int position) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.amsc_delete_esignature)
                .setPositiveButton(R.string.amsc_delete, new DialogInterface.OnClickListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bean is removed by object, so the right one goes even if positions
                        // have shifted. The host still gets the position from binding.
                        images.remove(bean);
                        notifyDataSetChanged();
                        if (mCallback != null) {
                            mCallback.deleteDraftSign(bean, position);
                        }
                        dialog.dismiss();
                        // The file is deleted only after the list and the host are updated. An
                        // IOException is just printed, so the sign is already gone from view
                        // either way.
                        ESignatureHelper.ioOperate(new Function0<Object>() {
                            @Override
                            public Object invoke() {
                                try {
                                    MagicFileHelper.delete(new File(bean.getPath()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }).subscribe();
                    }
                })
                .setNegativeButton(R.string.amsc_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @NonNull
    @Override
    public ESignaturePdfViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.amsc_item_esignature_image, viewGroup, false);
        return new ESignaturePdfViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ESignaturePdfViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        ESignatureImageBean bean = images.get(position);
        viewHolder.imageView.setImageBitmap(bean.getTransparentBitmap());
        // Hands the host this row's bean and its position as of binding.
        viewHolder.imageView.setOnClickListener(v -> mCallback.addSignToPdf(bean, position));
        viewHolder.imageView.setOnLongClickListener(v -> {
            // One flag covers all items. The long press is consumed, so no click (which would place
            // the signature) follows on release.
            mInDelete = !mInDelete;
            notifyDataSetChanged();
            return true;
        });
        // Set on every bind, so the rows that notifyDataSetChanged redraws follow the current
        // mode.
        viewHolder.deleteView.setVisibility(mInDelete ? View.VISIBLE : View.GONE);
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is looked up at click time by the bound position.
                showDeleteDialog(images.get(position), viewHolder.deleteView.getContext(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Implemented by the host: addSignToPdf follows a tap on an image, and deleteDraftSign follows
     * a confirmed delete.
     */
    interface Callback {
        void addSignToPdf(ESignatureImageBean bean, int position);

        void deleteDraftSign(ESignatureImageBean bean, int position);
    }

    /**
     * Holds the sign image and its delete badge from amsc_item_esignature_image.
     */
    protected static class ESignaturePdfViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView deleteView;

        public ESignaturePdfViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_esignature);
            deleteView = itemView.findViewById(R.id.iv_delete);
        }
    }

}
