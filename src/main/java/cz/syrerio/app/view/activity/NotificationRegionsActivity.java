/*
 * Builds a screen of checkboxes, one "all regions" box tagged 0 plus one box per region in the app
 * data, and saves the checked regions when the user enters the app. onCreate loads AppData, builds
 * the boxes, then re-checks the regions saved earlier while unsubscribing each of them from its
 * Firebase topic. Every box reports to onCheckedChanged, which toggles the region boxes when the
 * tag-0 box changes and keeps the button usable only while something is checked. enterApp reads
 * the checked boxes back through getNotificationRegions, drops the tag-0 entry and stores the rest
 * before starting the main activity. The checkbox tags hold the region ids and are the only link
 * between the views and the saved data.
 */
package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.NotificationRegion;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * This class represents an Activity in which user selects the notification regions
 * in which he wants to be notified.
 *
 */
public class NotificationRegionsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {


    /**
     * Parent of all checkboxes; getNotificationRegions, setCheckboxesEnabled and setCheckboxByTag
     * all walk or search its children rather than keeping their own list.
     */
    private LinearLayout mNotificationRegionsHolder;
    private ImageView mNotificationRegionsImage;
    private Button mNotificationRegionsButton;

    /**
     * Must be set before any checkbox is built, because getNotificationRegionCheckbox tints each
     * box through getTintColor, which reads it.
     */
    private AppData mAppData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_regions);

        mNotificationRegionsHolder = findViewById(R.id.notification_regions_holder);
        mNotificationRegionsImage = findViewById(R.id.notification_regions_image);
        mNotificationRegionsButton = findViewById(R.id.notification_regions_btn);
        // The button only starts grey here; onCheckedChanged is what later sets both the filter
        // and the enabled state together.
        mNotificationRegionsButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            ExtendedDataHolder extendedDataHolder = ExtendedDataHolder.getInstance();
            // An AppData held by ExtendedDataHolder wins; the serialized copy in the intent is
            // used only when the holder has no "app_data" entry.
            if (extendedDataHolder.hasExtra("app_data"))
                mAppData = (AppData) extendedDataHolder.getExtra("app_data");
            else
                mAppData = (AppData) bundle.getSerializable("app_data");

            //show selectable regions
            setNotificationRegions(mAppData.getNotificationRegions());

            //show customized image
            setNotificationRegionsImage(mAppData.getLoadingImage());

            //color notification region button
            setNotificationRegionsColor();

            //enter app when button clicked
            mNotificationRegionsButton.setOnClickListener(v -> enterApp());

            //check subscribed regions
            ArrayList<cz.syrerio.app.service.model.NotificationRegion> selectedNotificationRegions =
                    SharedPreferencesManager.getInstance(this).getNotificationRegions();
            // Null means no saved choice, so no box gets pre-checked and the button keeps its grey
            // start state.
            if(selectedNotificationRegions != null) {
                for (cz.syrerio.app.service.model.NotificationRegion selectedNotificationRegion : selectedNotificationRegions) {
                    // The topic name joins the app id and region id, e.g. app 12 and region 3 give
                    // "apk-12-3"; a failed unsubscribe is only logged.
                    String topic = "apk-" + mAppData.getId() + "-" + selectedNotificationRegion.getRegion();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnFailureListener(Timber::e);
                    // Checking the box fires onCheckedChanged, so the button state is recomputed
                    // for each restored region.
                    setCheckboxByTag(selectedNotificationRegion.getRegion());
                }

                //check 'all regions' if all regions are checked individually
                ArrayList<cz.syrerio.app.service.model.appdata.NotificationRegion> notificationRegions = mAppData.getNotificationRegions();
                if (notificationRegions != null){

                    // Counts pairs whose ids match between the saved list and the app's list; e.g.
                    // app regions 1, 2, 3 with all three saved give 3, equal to the list size, so
                    // the tag-0 box is checked.
                    int matchCount = 0;
                    for (cz.syrerio.app.service.model.NotificationRegion selectedNotificationRegion : selectedNotificationRegions) {
                        for (cz.syrerio.app.service.model.appdata.NotificationRegion notificationRegion : notificationRegions) {
                            if (notificationRegion.getRegionId() == selectedNotificationRegion.getRegion()){
                                matchCount += 1;
                            }
                        }
                    }
                    // Checking the tag-0 box runs onCheckedChanged, which checks and disables
                    // every region box through setCheckboxesEnabled.
                    if (matchCount == notificationRegions.size())
                        setCheckboxByTag(0);
                }
            }
        }
        else
        {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    /**
     * Shared listener of every checkbox, including those changed by code. When the tag-0 box is
     * checked, region boxes are checked and disabled; when it is unchecked, they are unchecked and
     * enabled again. The button state is then derived from whatever is checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        //'all regions' is checked
        if ((int) buttonView.getTag() == 0){
            //disable region checkboxes
            setCheckboxesEnabled(!isChecked);
        }

        //disable notification region button if no region is checked
        if (getNotificationRegions().isEmpty()) {
            // Disabling and greying go together so the look matches whether enterApp can run.
            mNotificationRegionsButton.setEnabled(false);
            mNotificationRegionsButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            mNotificationRegionsButton.setEnabled(true);
            mNotificationRegionsButton.getBackground().setColorFilter(null);
        }
    }

    /**
     * Displays selectable notification regions.
     *
     * @param notificationRegions list of notification regions
     */
    private void setNotificationRegions(ArrayList<cz.syrerio.app.service.model.appdata.NotificationRegion> notificationRegions) {

        // Without regions the main activity is started at once and no checkboxes are built.
        if (notificationRegions == null) {
            startMainActivity();
        } else {

            //add 'all regions' checkbox
            CheckBox allNotificationRegionCheckbox = getNotificationRegionCheckbox(
                    0, getString(R.string.all_regions));
            // Added first, so it is the first child and the first entry getNotificationRegions can
            // return.
            mNotificationRegionsHolder.addView(allNotificationRegionCheckbox);

            //notification region checkboxes
            for (cz.syrerio.app.service.model.appdata.NotificationRegion notificationRegion : notificationRegions) {

                //create check box
                CheckBox notificationRegionCheckbox = getNotificationRegionCheckbox(
                        notificationRegion.getRegionId(), notificationRegion.getRegionName());

                //add new check box to linear layout
                mNotificationRegionsHolder.addView(notificationRegionCheckbox);
            }
        }
    }

    /**
     * Displays customized image.
     *
     * @param notificationRegionsImage customized image
     */
    private void setNotificationRegionsImage(String notificationRegionsImage) {

        //create local file for image
        File imageFile = new File(getFilesDir() + "/" + notificationRegionsImage);

        //image exists in files dir
        if (imageFile.exists()) {
            String path = "file://" + imageFile.getPath();
            Picasso.get().load(path).into(mNotificationRegionsImage);
        }

        //image doesn't exist in files dir, show default one
        else {
            Picasso.get().load(R.drawable.logo).into(mNotificationRegionsImage);
        }
    }

    /**
     * Colors the notification region button.
     */
    private void setNotificationRegionsColor() {
        // Same tint as the checkboxes, taken from getTintColor.
        mNotificationRegionsButton.setBackgroundTintList(ColorStateList.valueOf(getTintColor()));
    }

    /**
     * Checks region's checkbox whose tag is regionId.
     *
     * @param regionId region's id
     */
    private void setCheckboxByTag(int regionId)
    {
        // findViewWithTag compares with equals, so the autoboxed int matches the Integer tag set
        // in getNotificationRegionCheckbox; with no match the result is null and nothing is
        // checked.
        View view = mNotificationRegionsHolder.findViewWithTag(regionId);
        if (view instanceof CheckBox)
            ((CheckBox) view).setChecked(true);
    }

    /**
     * Makes a checkbox with specific tag and text.
     *
     * @param regionId region's id
     * @param text region's name
     * @return new checkbox
     */
    private CheckBox getNotificationRegionCheckbox(int regionId, String text)
    {
        // Registering the activity here is why every later setChecked call, from code or from the
        // user, runs onCheckedChanged.
        CheckBox notificationRegionCheckbox = new CheckBox(this);
        notificationRegionCheckbox.setOnCheckedChangeListener(this);
        notificationRegionCheckbox.setButtonTintList(ColorStateList.valueOf(getTintColor()));
        notificationRegionCheckbox.setTextSize(16);
        notificationRegionCheckbox.setPadding(0,
                DimensionsUtils.pxFromDp(this, 8), 0,
                DimensionsUtils.pxFromDp(this, 8));
        // Stored as an Integer; the other methods cast it back with (int) to read the region id.
        notificationRegionCheckbox.setTag(regionId);
        notificationRegionCheckbox.setText(text);
        return notificationRegionCheckbox;
    }

    /**
     * Gets the tint color: the header color, or the menu color if no header color is set.
     *
     * @return tint color
     */
    private int getTintColor()
    {
        // -1 is the fallback handed to parseColorDefault; a -1 result switches to the menu color.
        int tintColor = ColorUtils.parseColorDefault(mAppData.getHeaderColor(), -1);
        if (tintColor == -1)
            tintColor = ColorUtils.parseColor(mAppData.getMenuColor());
        return tintColor;
    }

    /**
     * Gets all selected notification regions.
     *
     * @return list of selected notification regions.
     */
    private ArrayList<cz.syrerio.app.service.model.NotificationRegion> getNotificationRegions()
    {
        // Visits children in layout order and keeps only checked boxes, so the result may include
        // the tag-0 entry, which enterApp strips out.
        ArrayList<cz.syrerio.app.service.model.NotificationRegion> notificationRegions = new ArrayList<>();
        for (int i = 0; i < mNotificationRegionsHolder.getChildCount(); i++)
        {
            View view = mNotificationRegionsHolder.getChildAt(i);
            if (view instanceof CheckBox)
            {
                CheckBox notificationRegionCheckbox = (CheckBox) view;
                if (notificationRegionCheckbox.isChecked())
                {
                    int notificationRegionId = (int) notificationRegionCheckbox.getTag();
                    String notificationRegionName = notificationRegionCheckbox.getText().toString();
                    notificationRegions.add(new cz.syrerio.app.service.model.NotificationRegion(
                            notificationRegionId, notificationRegionName));
                }
            }
        }
        return notificationRegions;
    }

    /**
     * Disables/enables checkboxes.
     *
     * @param isEnabled true = enable, false = disable
     */
    private void setCheckboxesEnabled(boolean isEnabled)
    {
        // With isEnabled false every region box is checked and locked, so all of them end up in
        // the saved list; with true they are cleared and unlocked. Each setChecked re-enters
        // onCheckedChanged.
        for (int i = 0; i < mNotificationRegionsHolder.getChildCount(); i++)
        {
            View view = mNotificationRegionsHolder.getChildAt(i);
            if (view instanceof CheckBox)
            {
                CheckBox notificationRegionCheckbox = (CheckBox) view;
                int notificationRegionId = (int) notificationRegionCheckbox.getTag();

                //skip 'all regions' checkbox
                if (notificationRegionId != 0)
                {
                    notificationRegionCheckbox.setChecked(!isEnabled);
                    notificationRegionCheckbox.setEnabled(isEnabled);
                }
            }
        }
    }

    /**
     * Enters the app and saves notification regions.
     */
    private void enterApp()
    {
        // E.g. with "all regions" checked the list holds ids 0, 1, 2, 3; the loop finds 0 at index
        // 0 and removes it, leaving 1, 2, 3 to save.
        ArrayList<cz.syrerio.app.service.model.NotificationRegion> notificationRegions = getNotificationRegions();

        //remove 'All regions' from notification regions
        boolean containAllRegion = false;
        // Only the first tag-0 entry is looked for; the loop stops at it.
        int allRegionIndex = 0;
        for (int i = 0; i < notificationRegions.size(); i++) {
            cz.syrerio.app.service.model.NotificationRegion notificationRegion = notificationRegions.get(i);
            if (notificationRegion.getRegion() == 0) {
                containAllRegion = true;
                allRegionIndex = i;
                break;
            }
        }
        if (containAllRegion) {
            notificationRegions.remove(allRegionIndex);
        }

        //save notification regions
        SharedPreferencesManager sharedPreferencesManager =
                SharedPreferencesManager.getInstance(this);
        sharedPreferencesManager.setNotificationRegions(notificationRegions);
        // Records that a choice was made, separately from the list itself, which can be empty.
        sharedPreferencesManager.setNotificationRegionsSet(true);

        //enter main activity
        startMainActivity();
    }
}
