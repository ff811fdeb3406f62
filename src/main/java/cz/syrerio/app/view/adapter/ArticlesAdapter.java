/*
 * Builds the rows of an article list: each Article gets a title, a description looked up by
 * article id in the text list, and, depending on the image mode, a cover image that Picasso loads
 * from the image list or the default image. All colors come from the Theme given at construction.
 * Inflated rows keep a ViewHolder in their tag. Each position has its own view type, so a row is
 * reused only for the same position, and settings from an earlier bind of that position carry
 * over.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.page.ArticlesHelper;

import java.util.ArrayList;

public class ArticlesAdapter extends ArrayAdapter<Article> {

    private final ArrayList<Article> mArticles;
    private final ArrayList<Text> mTexts;
    private final ArrayList<Image> mImages;
    /**
     * Image mode: 1 hides the image card; 2 shows the image with a two-line title and no
     * description; 3 shows no image and no description, with a two-line title; any other value
     * shows the image with a one-line title and keeps the description as decided above.
     */
    private final int mHideImages;
    private final String mDefaultArticleImage;
    private final Theme mTheme;

    public ArticlesAdapter(Context context, ArrayList<Article> articles, ArrayList<Text> texts, ArrayList<Image> images, int hideImages, String defaultArticleImage, Theme theme) {
        super(context, 0, articles);

        this.mArticles = articles;
        this.mTexts = texts;
        this.mImages = images;
        this.mHideImages = hideImages;
        this.mDefaultArticleImage = defaultArticleImage;
        this.mTheme = theme;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Article article = getItem(position);
        final ViewHolder viewHolder;
        // The four child views are looked up once per inflated row, and the holder is stored in
        // the tag so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_article, parent, false);
            viewHolder.articleCardImage = convertView.findViewById(R.id.item_article_card_image);
            viewHolder.articleImage = convertView.findViewById(R.id.item_article_image);
            viewHolder.articleTitle = convertView.findViewById(R.id.item_article_title);
            viewHolder.articleDescription = convertView.findViewById(R.id.item_article_description);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (article != null) {
            // Program and myProgram articles are treated alike: they never show a description,
            // whatever the text list holds.
            boolean isProgram = article.getType().equals("program");
            boolean isMyProgram = article.getType().equals("myProgram");
            viewHolder.articleTitle.setText(article.getName());
            viewHolder.articleTitle.setTextColor(ColorUtils.parseColor(mTheme.getContentTextColor()));

            // A null description, or a program article, hides the description view and, in mode 1,
            // also changes the title padding below.
            String description = ArticlesHelper.getArticleDescription(mTexts, article.getId());
            if (description != null && !isProgram && !isMyProgram) {
                viewHolder.articleDescription.setVisibility(View.VISIBLE);
                // Source line breaks are dropped before parsing, since the HTML tags carry the
                // layout; compact mode separates block elements with single newlines and yields
                // plain text.
                description = Html.fromHtml(description.replaceAll("\r\n", "").trim(), Html.FROM_HTML_MODE_COMPACT).toString();
                // This is a single pass over the text: each "\n\n" becomes "\n", so a run of four
                // newlines ends as two.
                description = description.replaceAll("\n\n", "\n");
                viewHolder.articleDescription.setText(description);
            } else {
                viewHolder.articleDescription.setVisibility(View.GONE);
            }
            viewHolder.articleDescription.setTextColor(ColorUtils.parseColor(mTheme.getContentTextColor()));

            if (mHideImages == 1) {
                viewHolder.articleCardImage.setVisibility(View.GONE);
                // description is still null here only when the text list had none, because it is
                // reassigned only in the visible branch; a lone title gets 6 dp above and below,
                // and a title above a description gets none.
                if (description == null || isProgram || isMyProgram) {
                    viewHolder.articleTitle.setPadding(0, DimensionsUtils.pxFromDp(getContext(), 6.0F), 0, DimensionsUtils.pxFromDp(getContext(), 6.0F));
                } else {
                    viewHolder.articleTitle.setPadding(0, 0, 0, 0);
                }
            } else if (mHideImages == 2) {
                viewHolder.articleTitle.setMaxLines(2);
                viewHolder.articleCardImage.setVisibility(View.VISIBLE);
                // ArticlesHelper picks the image by article id, falling back to
                // mDefaultArticleImage; fit waits until the view is measured, then centerCrop
                // fills it.
                Picasso.get()
                        .load(ArticlesHelper.getArticleImage(getContext(), mImages, mDefaultArticleImage, article.getId()))
                        .fit()
                        .centerCrop()
                        .into(viewHolder.articleImage);
                viewHolder.articleDescription.setVisibility(View.GONE);
            } else if (mHideImages == 3) {
                viewHolder.articleTitle.setMaxLines(2);
                viewHolder.articleTitle.setPadding(0, DimensionsUtils.pxFromDp(getContext(), 6.0F), 0, DimensionsUtils.pxFromDp(getContext(), 6.0F));
                viewHolder.articleCardImage.setVisibility(View.GONE);
                viewHolder.articleDescription.setVisibility(View.GONE);
            } else {
                viewHolder.articleTitle.setMaxLines(1);
                viewHolder.articleCardImage.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(ArticlesHelper.getArticleImage(getContext(), mImages, mDefaultArticleImage, article.getId()))
                        .fit()
                        .centerCrop()
                        .into(viewHolder.articleImage);
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per article keeps each position on its own recycled row; an empty list
        // still reports 1, because an adapter must declare at least one view type.
        return mArticles.size() != 0 ? mArticles.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private static class ViewHolder {
        CardView articleCardImage;
        ImageView articleImage;
        TextView articleTitle;
        TextView articleDescription;
    }
}
