/*
 * Supplies a ViewPager with one ImageFragment per gallery image, built from that image's content
 * string; as a state pager adapter it saves and destroys the fragments of pages out of view, and
 * only the current page is resumed.
 */
package cz.syrerio.app.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.view.fragment.ImageFragment;

import java.util.ArrayList;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Image> mImages;

    public ImagePagerAdapter(FragmentManager fragmentManager, ArrayList<Image> images) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mImages = images;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(mImages.get(position).getContent());
    }

    @Override
    public int getCount() {
        return mImages.size();
    }
}
