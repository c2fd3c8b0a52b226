/*
 * RecyclerView adapter that loads thumbnail images from an array of URLs with Picasso, using the
 * square variant of each URL from ImageUtils. One position is selected. Its alpha layer is hidden,
 * while every other thumbnail keeps the layer visible. Tapping a thumbnail reports it, makes it
 * the selection and rebinds all rows, so the highlight moves.
 */
package com.tornerex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.tornerex.jewelry.R;
import com.tornerex.utils.ImageUtils;

public class ThumbnailListAdapter extends RecyclerView.Adapter<ThumbnailListAdapter.ViewHolder> {

    private String[] urls;

    private ThumbnailListAdapterListener listener;

    private Context context;

    /**
     * Starts at the constructor's position. A value outside the URL range leaves every thumbnail
     * covered by its alpha layer.
     */
    private int selectedPosition;

    public interface ThumbnailListAdapterListener {
        void onThumbnailSelected(int position);
    }

    public ThumbnailListAdapter(Context context, String[] urls, ThumbnailListAdapterListener listener, int position) {
        super();
        this.context = context;
        this.listener = listener;
        this.selectedPosition = position;
        this.urls = urls;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        public View alphaLayer;
        public ViewHolder(View view) {
            super(view);
            this.alphaLayer = view.findViewById(R.id.alpha_layer);
            this.thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_view_thumbnail, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.alphaLayer.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);
        // noFade shows the image without Picasso's fade-in, and the bitmap config comes from
        // ImageUtils.
        Picasso.with(context).load(ImageUtils.toSquareImageUrl(urls[position]))
                .config(ImageUtils.getBitmapConfig())
                .noFade()
                .into(holder.thumbnailView);

        holder.thumbnailView.setTag(position);
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing tag falls back to position 0. The listener is told before
                // selectedPosition changes, and notifyDataSetChanged then redraws every alpha
                // layer against the new selection.
                int position = view.getTag() == null ? 0 : (int) view.getTag();
                listener.onThumbnailSelected(position);
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return urls.length;
    }
}
