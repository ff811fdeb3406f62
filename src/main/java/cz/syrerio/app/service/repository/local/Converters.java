/*
 * Room type converters that let columns hold values SQLite cannot store directly. Each model or
 * list type has a matching pair: one method writes it to a JSON string with Gson, and the other
 * parses that string back, so a value written by one is read by its partner. Dates are stored as
 * epoch milliseconds in a Long instead. Room matches a pair to fields by their declared types, so
 * each pair must take and return exactly those types.
 */
package cz.syrerio.app.service.repository.local;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.model.appdata.Advertisement;
import cz.syrerio.app.service.model.appdata.Dialog;
import cz.syrerio.app.service.model.appdata.NotificationRegion;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranch;
import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranch;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranch;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZS;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class Converters {

    @TypeConverter
    public static ArrayList<Section> sectionsFromString(String sectionsString) {
        // The anonymous TypeToken subclass keeps the generic element type at runtime; with plain
        // ArrayList.class, Gson would build maps instead of Section objects.
        Type listType = new TypeToken<ArrayList<Section>>() {
        }.getType();
        // A new Gson is built on every call, so the converters share no state.
        return new Gson().fromJson(sectionsString, listType);
    }

    @TypeConverter
    public static String stringFromSections(ArrayList<Section> sections) {
        // Example: a list of two sections becomes one JSON array text holding two objects, and
        // sectionsFromString turns that text back into a two-element list.
        return new Gson().toJson(sections);
    }

    @TypeConverter
    public static Dialog dialogFromString(String dialogString) {
        // Dialog is not generic, so this TypeToken gives the same Type as Dialog.class; the token
        // form matches the list converters.
        Type type = new TypeToken<Dialog>() {
        }.getType();
        return new Gson().fromJson(dialogString, type);
    }

    @TypeConverter
    public static String stringFromDialog(Dialog dialog) {
        return new Gson().toJson(dialog);
    }

    @TypeConverter
    public static Advertisement advertisementFromString(String advertisementString) {
        Type type = new TypeToken<Advertisement>() {
        }.getType();
        return new Gson().fromJson(advertisementString, type);
    }

    @TypeConverter
    public static String stringFromAdvertisement(Advertisement advertisement) {
        return new Gson().toJson(advertisement);
    }

    @TypeConverter
    public static ArrayList<String> stringsFromString(String stringsString) {
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        return new Gson().fromJson(stringsString, listType);
    }

    /**
     * Example: a list holding "a" and "b" is stored as the text ["a","b"], and stringsFromString
     * reads that text back into the same two strings.
     */
    @TypeConverter
    public static String stringFromStrings(ArrayList<String> strings) {
        return new Gson().toJson(strings);
    }

    @TypeConverter
    public static ArrayList<Advertisement> advertisementsFromString(String advertisementsString) {
        Type listType = new TypeToken<ArrayList<Advertisement>>() {
        }.getType();
        return new Gson().fromJson(advertisementsString, listType);
    }

    @TypeConverter
    public static String stringFromAdvertisements(ArrayList<Advertisement> advertisements) {
        return new Gson().toJson(advertisements);
    }

    @TypeConverter
    public static ArrayList<SeniorPasBranch> seniorPasBranchListFromString(String seniorPasListString) {
        Type listType = new TypeToken<ArrayList<SeniorPasBranch>>() {
        }.getType();
        return new Gson().fromJson(seniorPasListString, listType);
    }

    @TypeConverter
    public static String stringFromSeniorPasBranchList(ArrayList<SeniorPasBranch> seniorPasList) {
        return new Gson().toJson(seniorPasList);
    }

    @TypeConverter
    public static ArrayList<SeniorPasIZS> seniorPasIZSListFromString(String izsListString) {
        Type listType = new TypeToken<ArrayList<SeniorPasIZS>>() {
        }.getType();
        return new Gson().fromJson(izsListString, listType);
    }

    @TypeConverter
    public static String stringFromSeniorPasIZSList(ArrayList<SeniorPasIZS> izsList) {
        return new Gson().toJson(izsList);
    }

    /**
     * Same pattern as the other branch lists.
     */
    @TypeConverter
    public static ArrayList<RodinnePasyBranch> rodinnePasyBranchListFromString(String rodinnePasyListString) {
        // Reads the JSON written by stringFromRodinnePasyBranchList; text in any other shape makes
        // Gson throw when the row is loaded.
        Type listType = new TypeToken<ArrayList<RodinnePasyBranch>>() {
        }.getType();
        return new Gson().fromJson(rodinnePasyListString, listType);
    }

    @TypeConverter
    public static String stringFromRodinnePasyBranchList(ArrayList<RodinnePasyBranch> rodinnePasyList) {
        return new Gson().toJson(rodinnePasyList);
    }

    @TypeConverter
    public static ArrayList<RodinnePasyJmkBranch> rodinnePasyJmkBranchListFromString(String rodinnePasyJmkListString) {
        Type listType = new TypeToken<ArrayList<RodinnePasyJmkBranch>>() {
        }.getType();
        return new Gson().fromJson(rodinnePasyJmkListString, listType);
    }

    @TypeConverter
    public static String stringFromRodinnePasyJmkBranchList(ArrayList<RodinnePasyJmkBranch> rodinnePasyJmkList) {
        return new Gson().toJson(rodinnePasyJmkList);
    }

    @TypeConverter
    public static Date toDate(Long dateLong) {
        // Null passes through in both directions, so a missing date stays NULL in the column.
        // Example: 1000L becomes a Date 1000 ms after the epoch, and fromDate turns that Date back
        // into 1000L.
        return dateLong == null ? null : new Date(dateLong);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static ArrayList<NotificationRegion> notificationRegionsFromString(String notificationRegionsString) {
        Type listType = new TypeToken<ArrayList<NotificationRegion>>() {
        }.getType();
        // NotificationRegion lists use the same TypeToken approach, so each element is rebuilt as
        // a NotificationRegion.
        return new Gson().fromJson(notificationRegionsString, listType);
    }

    @TypeConverter
    public static String stringFromNotificationRegions(ArrayList<NotificationRegion> notificationRegions) {
        return new Gson().toJson(notificationRegions);
    }

    @TypeConverter
    public static AppUser appUserFromString(String appUserString) {
        Type type = new TypeToken<AppUser>() {
        }.getType();
        return new Gson().fromJson(appUserString, type);
    }

    @TypeConverter
    public static String stringFromAppUser(AppUser appUser) {
        // Pairs with appUserFromString, so the whole user is stored as one JSON text column.
        return new Gson().toJson(appUser);
    }

}
