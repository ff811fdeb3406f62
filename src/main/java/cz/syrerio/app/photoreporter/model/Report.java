package cz.syrerio.app.photoreporter.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.format.DateFormat;

import cz.syrerio.app.R;

import java.io.File;
import java.util.Date;

/**
 * One photo report: the photo, where and when it was taken, and what the user wrote about it.
 */
public class Report {

    private Location mLocation;
    /**
     * Starts as "" rather than null. setAddress may still store null, which getReport prints as an
     * empty value.
     */
    private String mAddress = "";
    private boolean mWrittenAddress;
    private String mDescription;
    private Bitmap mBitmap;
    private File mFile;
    private Date mDate;
    private String mEmailRecipient;
    private String mEmailSubject;

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * Empty until the geocoder or the user supplies an address.
     */
    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setWrittenAddress(boolean writtenAddress) {
        mWrittenAddress = writtenAddress;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * The JPEG that is sent.
     */
    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        mFile = file;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public String getEmailRecipient() {
        return mEmailRecipient;
    }

    public void setEmailRecipient(String emailRecipient) {
        mEmailRecipient = emailRecipient;
    }

    public String getEmailSubject() {
        return mEmailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        mEmailSubject = emailSubject;
    }

    /**
     * Mail body, one labelled line each for date, location, address, description and, when
     * emailFrom is not null, the sender. Date and location are written as on the photo.
     */
    public String getReport(Context context, String emailFrom) {
        // Day.month.year with 24-hour time. A missing date prints "-".
        String date = mDate != null ? DateFormat.format("dd.MM.yyyy HH:mm", mDate).toString() : "-";
        String location;
        // Without a fix the line reads "---". Otherwise 49.1951234 rounds to 49.19512, trailing
        // zeros are dropped (49.1 stays 49.1), and an accuracy of 12.7 is cut to 12 m.
        if (mLocation == null) {
            location = "---";
        } else {
            // Five decimals, as BitmapProcessing stamps them.
            location = Math.round(mLocation.getLatitude() * 100000d) / 100000d + ", "
                    + Math.round(mLocation.getLongitude() * 100000d) / 100000d
                    + " (" + (int) mLocation.getAccuracy() + "m)";
        }

        // Lines are joined by '\n' with none after the last one, so the body ends with the
        // description or the sender.
        StringBuilder report = new StringBuilder();
        report.append(context.getString(R.string.report_date)).append(date).append('\n');
        report.append(context.getString(R.string.report_location)).append(location).append('\n');
        report.append(context.getString(R.string.report_address)).append(mAddress != null ? mAddress : "").append('\n');
        report.append(context.getString(R.string.report_description)).append(mDescription != null ? mDescription : "");
        // The sender line is added only for a non-null emailFrom, so no empty label appears.
        if (emailFrom != null) {
            report.append('\n').append(context.getString(R.string.report_sender)).append(emailFrom);
        }
        return report.toString();
    }
}
