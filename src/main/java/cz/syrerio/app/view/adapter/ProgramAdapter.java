/*
 * Renders program entries from a list of ProgramDetail in a RecyclerView, with three row kinds
 * chosen by each item's type string: detail cards, break cards and empty placeholders. Each row's
 * colors come from the item when it has them and from the Theme otherwise. A detail row shows a
 * star whose state comes from favorite ids stored through SharedPreferencesManager; toggling it
 * saves the change, replaces the local id set, notifies an optional OnItemLikeListener and shows a
 * toast. Values given to setDay and setRoom fill detail rows that lack their own, and row clicks
 * go to the RecyclerViewClickListener given at construction.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.like.IconType;
import com.like.LikeButton;
import com.like.OnLikeListener;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.ProgramDetail;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Set;

public class ProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_DETAIL = 1;
    private static final int TYPE_BREAK = 2;
    private static final int TYPE_EMPTY = 3;

    private final ArrayList<ProgramDetail> mProgramDetails;

    private OnItemLikeListener mOnItemLikeListener;

    /**
     * Holds favorite ids as strings, read once at construction and replaced by the set returned
     * after each add or remove.
     */
    private Set<String> mFavoriteProgramIds;

    private final Theme mTheme;

    /**
     * Fallbacks for detail rows whose own day or room is null; binding reads them directly, so
     * they must be set before rows bind, or the rows rebound afterwards.
     */
    private CharSequence mDay;
    private CharSequence mRoom;

    public ProgramAdapter(Context context, ArrayList<ProgramDetail> programDetails, Theme theme, RecyclerViewClickListener listener) {
        this.mProgramDetails = programDetails;
        this.mTheme = theme;
        this.mListener = listener;

        this.mFavoriteProgramIds = SharedPreferencesManager.getInstance(context).getFavoriteProgramIds();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_DETAIL) {
            view = inflater.inflate(R.layout.program_detail, parent, false);
            return new DetailViewHolder(view, mListener);
        } else if (viewType == TYPE_BREAK) {
            view = inflater.inflate(R.layout.program_break, parent, false);
            return new BreakViewHolder(view);
        } else {
            // Any type other than detail or break gets a bare View with no layout or children, and
            // onBindViewHolder binds nothing to it.
            view = new View(parent.getContext());
            return new EmptyViewHolder(view);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ProgramDetail programDetail = mProgramDetails.get(position);
        // The item's own color wins when present, otherwise the theme's content color is used, and
        // the text color follows the same rule; both are parsed even for empty rows, which never
        // use them.
        final int contentColor = programDetail.getColor() != null ? ColorUtils.parseColor(programDetail.getColor()) : ColorUtils.parseColor(mTheme.getContentColor());
        final int contentTextColor = programDetail.getTextColor() != null ? ColorUtils.parseColor(programDetail.getTextColor()) : ColorUtils.parseColor(mTheme.getContentTextColor());
        if (getItemViewType(position) == TYPE_DETAIL) {
            setProgramDetailHolder((DetailViewHolder) holder, position, programDetail, contentColor, contentTextColor);
        } else if (getItemViewType(position) == TYPE_BREAK) {
            setProgramBreakHolder((BreakViewHolder) holder, position, programDetail, contentColor, contentTextColor);
        }
    }

    @Override
    public int getItemCount() {
        return mProgramDetails.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any other type string maps to TYPE_EMPTY; equals is called on the type, so it must not
        // be null.
        if (mProgramDetails.get(position).getType().equals("detail")) {
            return TYPE_DETAIL;
        }
        if (mProgramDetails.get(position).getType().equals("break")) {
            return TYPE_BREAK;
        } else {
            return TYPE_EMPTY;
        }
    }

    public void setDay(CharSequence day) {
        this.mDay = day;
    }

    public void setRoom(CharSequence room) {
        this.mRoom = room;
    }

    public static class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        MaterialCardView card;

        TextView day;
        TextView time;
        TextView title;
        TextView room;
        TextView info;
        LikeButton star;

        private final RecyclerViewClickListener mListener;

        DetailViewHolder(View itemView, RecyclerViewClickListener listener) {
            super(itemView);
            card = itemView.findViewById(R.id.program_detail_card);
            day = itemView.findViewById(R.id.program_detail_day);
            time = itemView.findViewById(R.id.program_detail_time);
            title = itemView.findViewById(R.id.program_detail_title);
            room = itemView.findViewById(R.id.program_detail_room);
            info = itemView.findViewById(R.id.program_detail_info);
            star = itemView.findViewById(R.id.program_detail_star);

            mListener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position, which reflects later insertions and
            // removals, unlike the position captured at bind time.
            mListener.onClick(v, getAdapterPosition());
        }
    }

    public static class BreakViewHolder extends RecyclerView.ViewHolder {

        MaterialCardView card;

        TextView title;
        TextView time;

        BreakViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.program_break_card);
            title = itemView.findViewById(R.id.program_break_title);
            time = itemView.findViewById(R.id.program_break_time);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final RecyclerViewClickListener mListener;

    public interface RecyclerViewClickListener {
        void onClick(View view, int position);
    }

    @SuppressWarnings("deprecation")
    private void setProgramDetailHolder(DetailViewHolder holder, final int position, final ProgramDetail programDetail, final int contentColor, final int contentTextColor) {
        final Context context = holder.itemView.getContext();
        holder.card.setCardBackgroundColor(contentColor);
        holder.day.setTextColor(contentTextColor);
        holder.time.setTextColor(contentTextColor);
        holder.title.setTextColor(contentTextColor);
        holder.room.setTextColor(contentTextColor);
        holder.info.setTextColor(contentTextColor);
        // A current item gets a stroke in the program_detail_current color; every other item gets
        // a transparent stroke, which clears the highlight left on a recycled card.
        if (programDetail.getCurrent()) {
            holder.card.setStrokeColor(ContextCompat.getColor(context, R.color.program_detail_current));
        } else {
            holder.card.setStrokeColor(Color.TRANSPARENT);
        }
        if (programDetail.getDay() != null) {
            holder.day.setText(programDetail.getDay());
        } else {
            // If setDay was never called, mDay is null and the day view shows empty.
            holder.day.setText(mDay);
        }
        holder.time.setText(programDetail.getTime());
        holder.title.setText(programDetail.getTitle());
        if (programDetail.getRoom() != null) {
            holder.room.setText(programDetail.getRoom());
        } else {
            holder.room.setText(mRoom);
        }
        holder.info.setText(programDetail.getInfo());
        final int starOnColor = ContextCompat.getColor(context, R.color.program_detail_star_on);
        holder.star.setIcon(IconType.Star);
        holder.star.setExplodingDotColorsInt(starOnColor, starOnColor);
        // The like button's inner icon view is tinted directly, with the favorite color when liked
        // and the row's text color otherwise, so an unliked star matches the card text.
        final ImageView icon = holder.star.findViewById(R.id.icon);
        // Favorite ids are stored as strings, so the int id is converted before lookup; id 42 is
        // looked up as "42".
        if (mFavoriteProgramIds.contains(String.valueOf(programDetail.getId()))) {
            holder.star.setLiked(true);
            icon.setColorFilter(starOnColor);
        } else {
            holder.star.setLiked(false);
            icon.setColorFilter(contentTextColor);
        }
        // Each bind replaces the recycled holder's previous listener with a new one that captures
        // this row's item, position and colors.
        holder.star.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                icon.setColorFilter(starOnColor);
                // The manager returns the updated set, which replaces the local copy so later
                // binds see the change without reading preferences again.
                mFavoriteProgramIds = SharedPreferencesManager.getInstance(context).addFavoriteProgramId(programDetail.getId());
                if (mOnItemLikeListener != null) {
                    mOnItemLikeListener.onLike(programDetail.getId(), position, true);
                }
                Toasty.info(context, context.getString(R.string.program_detail_add_to_fav, programDetail.getTitle()), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                icon.setColorFilter(contentTextColor);
                mFavoriteProgramIds = SharedPreferencesManager.getInstance(context).removeFavoriteProgramId(programDetail.getId());
                if (mOnItemLikeListener != null) {
                    mOnItemLikeListener.onLike(programDetail.getId(), position, false);
                }
                Toasty.info(context, context.getString(R.string.program_detail_remove_from_fav, programDetail.getTitle()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setProgramBreakHolder(BreakViewHolder holder, int position, ProgramDetail programDetail, int contentColor, int contentTextColor) {
        holder.card.setCardBackgroundColor(contentColor);
        holder.title.setTextColor(contentTextColor);
        holder.time.setTextColor(contentTextColor);
        holder.title.setText(programDetail.getTitle());
        holder.time.setText(programDetail.getTime());
        if (programDetail.getCurrent()) {
            // Break rows are highlighted with the theme's header text color, whereas detail rows
            // use a fixed color resource.
            holder.card.setStrokeColor(ColorUtils.parseColor(mTheme.getHeaderTextColor()));
        } else {
            holder.card.setStrokeColor(Color.TRANSPARENT);
        }
    }

    public void setOnItemLikeListener(OnItemLikeListener onItemLikeListener) {
        this.mOnItemLikeListener = onItemLikeListener;
    }

    public interface OnItemLikeListener {
        /**
         * id is the item's id, position its adapter position at bind time, and favorite is true
         * when the item was added and false when it was removed.
         */
        void onLike(int id, int position, boolean favorite);
    }

}
