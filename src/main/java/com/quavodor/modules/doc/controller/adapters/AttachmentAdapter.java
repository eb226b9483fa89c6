/*
 * Shows a list of attachment options, each as a row with an icon text and a label, and reports
 * which option the user tapped. Each bind looks up the option by position in the list given to the
 * constructor and wires a tap on the row container to the listener.
 */
package com.quavodor.modules.doc.controller.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.doc.model.data.AttachmentOption;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {

    private List<AttachmentOption> attachmentOptions = new ArrayList<>();
    private AttachmentAdapter.AttachmentListener attachmentListener;

    /**
     * Keeps a reference to the caller's list, not a copy, so later changes to that list show once
     * the RecyclerView is notified. The listener may be null, in which case taps are ignored.
     */
    public AttachmentAdapter(AttachmentAdapter.AttachmentListener listener, List<AttachmentOption> attachmentOptions) {
        this.attachmentListener = listener;
        this.attachmentOptions = attachmentOptions;
    }

    @Override
    public AttachmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentAdapter.ViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(final AttachmentAdapter.ViewHolder holder, int position) {
        final AttachmentOption attachmentOption = getItem(position);
        holder.text.setText(attachmentOption.getText());
        holder.tvIcon.setText(attachmentOption.getIcon());
        // A new click listener is set on every bind because holders are recycled. It captures the
        // option for this position, so a tap reports the row as it is currently bound.
        holder.attachmentOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attachmentListener != null) {
                    attachmentListener.onAttachmentClicked(attachmentOption);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return attachmentOptions.size();
    }

    public AttachmentOption getItem(int position) {
        return attachmentOptions.get(position);
    }

    public interface AttachmentListener {
        void onAttachmentClicked(AttachmentOption camera);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text, tvIcon;
        final LinearLayout attachmentOption;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the item view to its parent itself.
            super(inflater.inflate(R.layout.fragment_attachment_list_dialog_item, parent, false));
            text = (TextView) itemView.findViewById(R.id.text);
            tvIcon = (TextView) itemView.findViewById(R.id.tvIcon);
            attachmentOption = (LinearLayout) itemView.findViewById(R.id.attachmentOption);
        }

    }
}
