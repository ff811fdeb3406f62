/*
 * Binds a list of RSS feed items to cards in a RecyclerView. Each ViewHolder looks up its image
 * card, image, title and description once, and forwards taps on the whole item to the shared click
 * listener along with its adapter position. onBindViewHolder fills those views for each position:
 * it picks an image URL through getImageUrl, loads it with Picasso, and hides the image card,
 * title or description when the item has nothing to show for it. Text colors come from the theme
 * passed in at construction.
 */
package cz.syrerio.app.view.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.rss.RSSItem;
import cz.syrerio.app.utils.ColorUtils;

import java.util.ArrayList;

public class RSSAdapter extends RecyclerView.Adapter<RSSAdapter.ViewHolder> {

    /**
     * Held by reference; getItemCount reads its size on each call, so the owner must notify the
     * adapter after changing the list.
     */
    private final ArrayList<RSSItem> mRSSItems;
    private final Theme mTheme;
    private final RecyclerViewClickListener mListener;

    public RSSAdapter(ArrayList<RSSItem> rssItems, Theme theme, RecyclerViewClickListener listener) {
        mRSSItems = rssItems;
        mTheme = theme;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rss, parent, false);
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final RSSItem rssItem = mRSSItems.get(position);
        // Parsed once per bind and applied to both the title and the description.
        int contentTextColor = ColorUtils.parseColor(mTheme.getContentTextColor());

        String imageUrl = getImageUrl(rssItem);
        // Hiding the whole card removes its space from the row. The VISIBLE branch is needed
        // because a recycled holder may still be hidden from an earlier item.
        if (null == imageUrl) {
            holder.cardImage.setVisibility(View.GONE);
        } else {
            holder.cardImage.setVisibility(View.VISIBLE);
            Picasso.get().load(imageUrl).into(holder.image);
        }

        // Null and empty titles both count as missing, so the title view collapses instead of
        // showing a blank line.
        if (rssItem.title != null && !rssItem.title.equals("")) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(rssItem.title);
            holder.title.setTextColor(contentTextColor);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        //HTML formátovaný text (dekódován dvakrát, popis může obsahovat escapované HTML)
        if (rssItem.description != null && !rssItem.description.equals("")) {
            holder.description.setVisibility(View.VISIBLE);
            // Decoding twice turns escaped markup such as "&lt;b&gt;" first into "<b>" and then
            // into bold text; a single pass would show the tags literally.
            holder.description.setText(Html.fromHtml(Html.fromHtml(rssItem.description, Html.FROM_HTML_MODE_COMPACT).toString(), Html.FROM_HTML_MODE_COMPACT));
            holder.description.setTextColor(contentTextColor);
        } else {
            holder.description.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the first non-empty URL in the order image, content, first media group entry,
     * enclosure, or null when none is set. For example, an item whose image URL is "" but whose
     * content URL is set yields the content URL. Only the first group entry is ever checked.
     */
    private String getImageUrl(RSSItem rssItem) {

        String result = null;

        if (rssItem.image != null && rssItem.image.url != null && !rssItem.image.url.equals("")) {
            result = rssItem.image.url;
        } else if (rssItem.content != null && rssItem.content.url != null && !rssItem.content.url.equals("")) {
            result = rssItem.content.url;
        } else if (rssItem.group != null && rssItem.group.contents != null && !rssItem.group.contents.isEmpty() && rssItem.group.contents.get(0) != null && rssItem.group.contents.get(0).mediaUrl != null && !rssItem.group.contents.get(0).mediaUrl.equals("")) {
            result = rssItem.group.contents.get(0).mediaUrl;
        } else if (rssItem.enclosure != null && rssItem.enclosure.url != null && !rssItem.enclosure.url.equals("")) {
            result = rssItem.enclosure.url;
        }

        return result;
    }

    @Override
    public int getItemCount() {
        return mRSSItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardImage;
        ImageView image;
        TextView title;
        TextView description;

        private final RecyclerViewClickListener mListener;

        ViewHolder(View itemView, RecyclerViewClickListener listener) {
            super(itemView);

            cardImage = itemView.findViewById(R.id.item_rss_card_image);
            image = itemView.findViewById(R.id.item_rss_image);
            title = itemView.findViewById(R.id.item_rss_title);
            description = itemView.findViewById(R.id.item_rss_description);
            mListener = listener;

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's current position, which can differ from the
            // position it was bound at if items have moved since.
            mListener.onClick(v, getAdapterPosition());
        }

    }

    /**
     * Implemented by the owner to react to a tap on a card; position indexes the list given to the
     * adapter.
     */
    public interface RecyclerViewClickListener {
        void onClick(View v, int position);
    }

}
