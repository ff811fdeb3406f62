/*
 * Keeps the app's persistent state in one preferences file: app code, language choices, login and
 * tester credentials, favourites, used vouchers, PIN hashes, notification settings and cached pass
 * data. Scalars go in directly, and getters fall back to fixed defaults such as null, -1, false or
 * an empty set. Lists, maps and model objects are stored as Gson JSON strings and rebuilt with a
 * TypeToken carrying the full generic type. Passwords pass through encryptPassword and
 * decryptPassword with one of two secrets, so each stored password can only be read back with the
 * secret that wrote it. The add and remove helpers read the current value, change a fresh copy,
 * and write the whole value back.
 */
package cz.syrerio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scottyab.aescrypt.AESCrypt;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.service.model.LoginCredentials;
import cz.syrerio.app.service.model.NotificationRegion;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyData;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyInfo;
import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkData;
import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkInfo;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasInfo;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Singleton wrapper around the private "syrerio_prefs" file. Every write uses apply(), so it
 * returns before the value reaches disk, while reads on the same instance already see it.
 */
public final class SharedPreferencesManager {

    /**
     * Changing this name points the manager at a different file, so every value stored earlier
     * would no longer be found.
     */
    private static final String PREF_FILE = "syrerio_prefs";
    private static final String VERIFIED_KEY = "verified_key";
    private static final String PIN_CODE_HASH = "pin_code_hash";
    private static final String SECTION_PIN_CODE_HASHES = "section_pin_code_hashes";
    private static final String APP_LANGUAGE = "app_language";
    private static final String APP_LANGUAGES = "app_languages";
    private static final String MULTI_LANGUAGE = "multi_language";
    private static final String APP_CODE = "app_code";
    private static final String LAST_NOTIFICATION_ID = "last_notification_id";
    private static final String FAVORITE_PROGRAM_IDS = "favorite_program_ids";
    private static final String VOUCHER_IDS = "voucher_ids";
    private static final String LOGGED_IN_EMAIL = "logged_in_email";
    private static final String LOGGED_IN_PASSWORD = "logged_in_password";
    private static final String LOGGED_IN_ID = "logged_in_id";
    private static final String LOGGED_IN_NAME = "logged_in_name";
    private static final String LOGGED_IN_PHONE = "logged_in_phone";
    private static final String LOGGED_IN_BIRTHDATE = "logged_in_birthdate";
    private static final String LOGGED_IN_ADDRESS = "logged_in_address";
    private static final String TESTER_EMAIL_KEY = "syrerio_tester_email";
    private static final String TESTER_PASSWORD_KEY = "syrerio_tester_password";
    /**
     * AESCrypt secret for the tester password only; changing it leaves tester passwords stored
     * under the old value unreadable.
     */
    private static final String TESTER_SECRET = "TESTER_SECRET_PLACEHOLDER";
    /**
     * AESCrypt secret for the logged-in user's password, kept apart from TESTER_SECRET so each
     * password round-trips only through its own setter and getter pair.
     */
    private static final String LOGIN_SECRET = "LOGIN_SECRET_PLACEHOLDER";
    private static final String FAVORITE_ARTICLE_IDS = "favorite_article_ids";
    private static final String NOTIFICATION_REGIONS = "notification_regions";
    private static final String NOTIFICATION_REGIONS_SET = "notification_regions_set";
    private static final String AUTHOR_TOOLTIP_SHOWN = "author_tooltip_shown";
    private static final String INTRO_DIALOG_CONFIRMED = "intro_dialog_confirmed";
    private static final String CODE = "code";
    private static final String NOTIFY_DISTANCE = "notify_distance";
    private static final String APP_HAS_CODE = "app_has_code";
    private static final String WEB_LOGGED_IN = "web_logged_in";
    private static final String INSTALL_ADDED = "install_added";
    private static final String SENIOR_PAS_INFO = "senior_pas_info";
    private static final String SENIOR_PAS_DATA = "senior_pas_data";
    private static final String RODINNE_PASY_INFO = "rodinne_pasy_info";
    private static final String RODINNE_PASY_JMK_INFO = "rodinne_pasy_jmk_info";
    private static final String RODINNE_PASY_DATA = "rodinne_pasy_data";
    private static final String RODINNE_PASY_JMK_DATA = "rodinne_pasy_jmk_data";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SharedPreferencesManager instance = null;
    /**
     * Bound once in the constructor; every getter and setter goes through this handle.
     */
    private final SharedPreferences mSharedPreferences;

    /**
     * Only the application context is used to open the file, so a passed Activity is not kept;
     * with a null context it falls back to SyrerioApp's application context.
     */
    private SharedPreferencesManager(Context context) {
        if(context != null){
            mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        }else{
            mSharedPreferences = SyrerioApp.getInstance().getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the context matters
     * only on that first call, and later arguments are ignored.
     */
    public static synchronized SharedPreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesManager(context);
        }
        return instance;
    }

    public void setAppCode(int appCode) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(APP_CODE, appCode);
        editor.apply();
    }

    public int getAppCode() {
        // -1 means no app code has been stored, or it was removed by deleteAppCode.
        return mSharedPreferences.getInt(APP_CODE, -1);
    }

    public void deleteAppCode() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(APP_CODE);
        editor.apply();
    }

    public void setAppLanguage(Language appLanguage) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stores the enum's toString(); getAppLanguage can map it back only when that text is one
        // of the eight labels it checks.
        editor.putString(APP_LANGUAGE, appLanguage.toString());
        editor.apply();
    }

    /**
     * The parameter is the fallback label used when nothing is stored, so it must not be null: a
     * switch on a null String throws NullPointerException. Matching is case-sensitive, for example
     * a stored "DE" gives Language.DE, while "de" or "FR" gives null.
     */
    public Language getAppLanguage(String appLanguage) {
        Language language = null;
        appLanguage = mSharedPreferences.getString(APP_LANGUAGE, appLanguage);
        switch (appLanguage) {
            case "CS":
                language = Language.CS;
                break;
            case "DE":
                language = Language.DE;
                break;
            case "EN":
                language = Language.EN;
                break;
            case "ES":
                language = Language.ES;
                break;
            case "PL":
                language = Language.PL;
                break;
            case "RU":
                language = Language.RU;
                break;
            case "SK":
                language = Language.SK;
                break;
            case "VI":
                language = Language.VI;
                break;
        }
        return language;
    }

    public void setMultiLanguage(ArrayList<AppLanguage> appLanguages) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The flag and the list are written in the same edit, so they are applied together;
        // nothing in this class sets the flag back to false.
        editor.putBoolean(MULTI_LANGUAGE, true);
        editor.putString(APP_LANGUAGES, new Gson().toJson(appLanguages, ArrayList.class));
        editor.apply();
    }

    public ArrayList<AppLanguage> getAppLanguages() {
        String json = mSharedPreferences.getString(APP_LANGUAGES, null);
        if (json == null) {
            // A null result means the list was never stored, which differs from a stored empty
            // list.
            return null;
        } else {
            // The anonymous subclass keeps the generic element type, so Gson builds AppLanguage
            // objects instead of generic maps.
            Type type = new TypeToken<ArrayList<AppLanguage>>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }
    }

    public boolean isMultiLanguage() {
        return mSharedPreferences.getBoolean(MULTI_LANGUAGE, false);
    }

    public void setInstallAdded() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(INSTALL_ADDED, true);
        editor.apply();
    }

    public boolean getInstallAdded() {
        return mSharedPreferences.getBoolean(INSTALL_ADDED, false);
    }

    /**
     * After removal, getInstallAdded falls back to false again.
     */
    public void deleteInstallAdded() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(INSTALL_ADDED);
        editor.apply();
    }

    public void setLastNotificationId(String lastNotificationId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LAST_NOTIFICATION_ID, lastNotificationId);
        editor.apply();
    }

    public String getLastNotificationId() {
        return mSharedPreferences.getString(LAST_NOTIFICATION_ID, null);
    }

    /**
     * The set from getStringSet must not be modified, so it is copied into a new LinkedHashSet
     * before the id is added as a decimal string. For example, a stored {"3"} with programId 5
     * becomes {"3","5"}; adding 3 again leaves the set unchanged but still rewrites it. The
     * returned set is that copy.
     */
    public Set<String> addFavoriteProgramId(int programId) {
        Set<String> programIds = getFavoriteProgramIds();
        Set<String> updatedProgramIds = new LinkedHashSet<>(programIds);
        updatedProgramIds.add(String.valueOf(programId));
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(FAVORITE_PROGRAM_IDS, updatedProgramIds);
        editor.apply();
        return updatedProgramIds;
    }

    /**
     * Removing an id that isn't present leaves the contents unchanged but still rewrites the key.
     */
    public Set<String> removeFavoriteProgramId(int programId) {
        Set<String> programIds = getFavoriteProgramIds();
        Set<String> updatedProgramIds = new LinkedHashSet<>(programIds);
        updatedProgramIds.remove(String.valueOf(programId));
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(FAVORITE_PROGRAM_IDS, updatedProgramIds);
        editor.apply();
        return updatedProgramIds;
    }

    public Set<String> getFavoriteProgramIds() {
        // The default is a new empty set, so callers never get null, but they must not mutate the
        // returned set.
        return mSharedPreferences.getStringSet(FAVORITE_PROGRAM_IDS, new LinkedHashSet<String>());
    }

    /**
     * Same copy-then-write pattern as addFavoriteProgramId, without returning the result.
     */
    public void addUsedVoucherId(int voucherId) {
        Set<String> voucherIds = getUsedVoucherIds();
        Set<String> updatedVoucherIds = new LinkedHashSet<>(voucherIds);
        updatedVoucherIds.add(String.valueOf(voucherId));
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(VOUCHER_IDS, updatedVoucherIds);
        editor.apply();
    }

    public Set<String> getUsedVoucherIds() {
        return mSharedPreferences.getStringSet(VOUCHER_IDS, new LinkedHashSet<String>());
    }

    public void setWebLoggedIn(String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(WEB_LOGGED_IN, value);
        editor.apply();
    }

    public String getWebLoggedIn() {
        return mSharedPreferences.getString(WEB_LOGGED_IN, null);
    }

    /**
     * True for any stored value whatever its content; only a missing key counts as logged out.
     */
    public boolean isLoggedInWeb() {
        return mSharedPreferences.getString(WEB_LOGGED_IN, null) != null;
    }

    /**
     * All seven fields go into one edit and are applied together. The password is stored encrypted
     * with LOGIN_SECRET, and if encryption fails an empty string is stored in its place. Passing a
     * null String to putString removes that key, so a null email leaves isLoggedIn false.
     */
    public void setLoggedIn(String email, String password, int id, String name, String phone, String birthdate, String address) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LOGGED_IN_EMAIL, email);
        editor.putString(LOGGED_IN_PASSWORD, encryptPassword(LOGIN_SECRET, password));
        editor.putInt(LOGGED_IN_ID, id);
        editor.putString(LOGGED_IN_NAME, name);
        editor.putString(LOGGED_IN_PHONE, phone);
        editor.putString(LOGGED_IN_BIRTHDATE, birthdate);
        editor.putString(LOGGED_IN_ADDRESS, address);
        editor.apply();
    }

    public String getLoggedInEmail() {
        return mSharedPreferences.getString(LOGGED_IN_EMAIL, null);
    }

    /**
     * Returns null when no password is stored and an empty string when decryption fails, so
     * callers can tell the two cases apart.
     */
    public String getLoggedInPassword() {
        String encryptedPassword = mSharedPreferences.getString(LOGGED_IN_PASSWORD, null);
        String password = encryptedPassword;
        if(encryptedPassword != null){
            password = decryptPassword(LOGIN_SECRET, encryptedPassword);
        }
        return password;
    }

    public int getLoggedInId() {
        // -1 when no user id is stored.
        return mSharedPreferences.getInt(LOGGED_IN_ID, -1);
    }

    public String getLoggedInName() {
        return mSharedPreferences.getString(LOGGED_IN_NAME, null);
    }

    public String getLoggedInPhone() {
        return mSharedPreferences.getString(LOGGED_IN_PHONE, null);
    }

    public String getLoggedInBirthdate() {
        return mSharedPreferences.getString(LOGGED_IN_BIRTHDATE, null);
    }

    public String getLoggedInAddress() {
        return mSharedPreferences.getString(LOGGED_IN_ADDRESS, null);
    }

    /**
     * Login state depends only on the email key; the other profile fields are not checked.
     */
    public boolean isLoggedIn() {
        return mSharedPreferences.getString(LOGGED_IN_EMAIL, null) != null;
    }

    /**
     * Removes exactly the seven keys written by setLoggedIn, in one edit.
     */
    public void deleteLoggedIn() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(LOGGED_IN_EMAIL);
        editor.remove(LOGGED_IN_PASSWORD);
        editor.remove(LOGGED_IN_ID);
        editor.remove(LOGGED_IN_NAME);
        editor.remove(LOGGED_IN_PHONE);
        editor.remove(LOGGED_IN_BIRTHDATE);
        editor.remove(LOGGED_IN_ADDRESS);
        editor.apply();
    }

    public void setVerifiedKey(String verifiedKey) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(VERIFIED_KEY, verifiedKey);
        editor.apply();
    }

    public String getVerifiedKey() {
        return mSharedPreferences.getString(VERIFIED_KEY, null);
    }

    public void deleteVerifiedKey() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(VERIFIED_KEY);
        editor.apply();
    }

    /**
     * The value is stored as given; no hashing happens in this class.
     */
    public void setPinCodeHash(String pinCodeHash) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PIN_CODE_HASH, pinCodeHash);
        editor.apply();
    }

    public String getPinCodeHash() {
        return mSharedPreferences.getString(PIN_CODE_HASH, null);
    }

    /**
     * Reads the whole map, replaces any existing entry for the same section, and writes the whole
     * map back as JSON.
     */
    public void addSectionPinCodeHash(int sectionId, String pinCodeHash) {
        HashMap<Integer, String> sectionPinCodeHashes = getSectionPinCodeHashes();
        sectionPinCodeHashes.put(sectionId, pinCodeHash);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Gson writes the Integer keys as JSON object names, for example section 4 becomes
        // {"4":"..."}; the Integer key type in getSectionPinCodeHashes turns them back into
        // numbers.
        editor.putString(SECTION_PIN_CODE_HASHES, new Gson().toJson(sectionPinCodeHashes, HashMap.class));
        editor.apply();
    }

    /**
     * An empty map is returned when nothing is stored, so the first addSectionPinCodeHash call can
     * put into it directly; each call returns a freshly parsed map that callers may modify.
     */
    public HashMap<Integer, String> getSectionPinCodeHashes() {
        String json = mSharedPreferences.getString(SECTION_PIN_CODE_HASHES, null);
        if (json == null) {
            return new HashMap<>();
        } else {
            Type type = new TypeToken<HashMap<Integer, String>>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }
    }

    /**
     * Tester credentials use their own keys and TESTER_SECRET, so they are separate from the
     * logged-in user's data and from deleteLoggedIn.
     */
    public void setLoginCredentials(LoginCredentials loginCredentials) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TESTER_EMAIL_KEY, loginCredentials.getEmail());
        editor.putString(TESTER_PASSWORD_KEY, encryptPassword(TESTER_SECRET, loginCredentials.getPassword()));
        editor.apply();
    }

    /**
     * Always returns an object; its email is null when absent, and its password is null when
     * absent or empty when decryption failed.
     */
    public LoginCredentials getLoginCredentials() {
        String email = mSharedPreferences.getString(TESTER_EMAIL_KEY, null);
        String encryptedPassword = mSharedPreferences.getString(TESTER_PASSWORD_KEY, null);
        String password = encryptedPassword;
        if(encryptedPassword != null){
            password = decryptPassword(TESTER_SECRET, encryptedPassword);
        }
        return new LoginCredentials(email, password);
    }

    public void deleteLoginCredentials() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(TESTER_EMAIL_KEY);
        editor.remove(TESTER_PASSWORD_KEY);
        editor.apply();
    }

    /**
     * Same copy, add, write and return pattern as the favourite program ids, under its own key.
     */
    public Set<String> addFavoriteArticleId(int articleId) {
        Set<String> articleIds = getFavoriteArticleIds();
        Set<String> updatedArticleIds = new LinkedHashSet<>(articleIds);
        updatedArticleIds.add(String.valueOf(articleId));
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(FAVORITE_ARTICLE_IDS, updatedArticleIds);
        editor.apply();
        return updatedArticleIds;
    }

    /**
     * Removing an absent id still rewrites the set unchanged.
     */
    public Set<String> removeFavoriteArticleId(int articleId) {
        Set<String> articleIds = getFavoriteArticleIds();
        Set<String> updatedArticleIds = new LinkedHashSet<>(articleIds);
        updatedArticleIds.remove(String.valueOf(articleId));
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(FAVORITE_ARTICLE_IDS, updatedArticleIds);
        editor.apply();
        return updatedArticleIds;
    }

    public Set<String> getFavoriteArticleIds() {
        return mSharedPreferences.getStringSet(FAVORITE_ARTICLE_IDS, new LinkedHashSet<String>());
    }

    public void setNotificationRegions(ArrayList<NotificationRegion> notificationRegions) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Serialized with the raw ArrayList type; getNotificationRegions supplies the
        // NotificationRegion element type when reading it back.
        editor.putString(NOTIFICATION_REGIONS, new Gson().toJson(notificationRegions, ArrayList.class));
        editor.apply();
    }

    public ArrayList<NotificationRegion> getNotificationRegions() {
        String json = mSharedPreferences.getString(NOTIFICATION_REGIONS, null);
        if (json == null) {
            // Null when regions were never stored, which differs from a stored empty list.
            return null;
        } else {
            Type type = new TypeToken<ArrayList<NotificationRegion>>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }
    }

    /**
     * Tracked apart from the region list itself, and false until explicitly set.
     */
    public void setNotificationRegionsSet(boolean set) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(NOTIFICATION_REGIONS_SET, set);
        editor.apply();
    }

    public boolean getNotificationRegionsSet() {
        return mSharedPreferences.getBoolean(NOTIFICATION_REGIONS_SET, false);
    }

    /**
     * Reads the current count and stores it plus one, so the first call turns the default 0 into
     * 1.
     */
    public void addAuthorTooltipShown() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        int times = getAuthorTooltipShown() + 1;
        editor.putInt(AUTHOR_TOOLTIP_SHOWN, times);
        editor.apply();
    }

    public int getAuthorTooltipShown() {
        return mSharedPreferences.getInt(AUTHOR_TOOLTIP_SHOWN, 0);
    }

    public void setIntroDialogConfirmed() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(INTRO_DIALOG_CONFIRMED, true);
        editor.apply();
    }

    public boolean getIntroDialogConfirmed() {
        return mSharedPreferences.getBoolean(INTRO_DIALOG_CONFIRMED, false);
    }

    public void setCode(String code) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CODE, code);
        editor.apply();
    }

    public String getCode() {
        return mSharedPreferences.getString(CODE, null);
    }

    public void deleteCode() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(CODE);
        editor.apply();
    }

    public void setNotifyDistance(int notifyDistance) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(NOTIFY_DISTANCE, notifyDistance);
        editor.apply();
    }

    /**
     * The caller's argument is returned whenever no distance has been stored.
     */
    public int getNotifyDistance(int notifyDistance) {
        return mSharedPreferences.getInt(NOTIFY_DISTANCE, notifyDistance);
    }

    public void deleteNotifyDistance() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(NOTIFY_DISTANCE);
        editor.apply();
    }

    public void setAppHasCode() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(APP_HAS_CODE, true);
        editor.apply();
    }

    public boolean getAppHasCode() {
        return mSharedPreferences.getBoolean(APP_HAS_CODE, false);
    }

    public void deleteAppHasCode() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(APP_HAS_CODE);
        editor.apply();
    }

    /**
     * Mutates the caller's object: validTo is stamped with DateHelper.getStartDateOfTheNextDay()
     * before serialization, so the stored JSON and the passed instance both carry that date.
     */
    public void setSeniorPasInfo(SeniorPasInfo seniorPasInfo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        seniorPasInfo.setValidTo(DateHelper.getStartDateOfTheNextDay());
        editor.putString(SENIOR_PAS_INFO, new Gson().toJson(seniorPasInfo, SeniorPasInfo.class));
        editor.apply();
    }

    public SeniorPasInfo getSeniorPasInfo() {
        String json = mSharedPreferences.getString(SENIOR_PAS_INFO, null);
        if (json == null) {
            // Null when no info has been stored.
            return null;
        } else {
            Type type = new TypeToken<SeniorPasInfo>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }
    }

    /**
     * Stored exactly as given, with no validTo stamping, unlike setSeniorPasInfo.
     */
    public void setSeniorPasData(SeniorPasData seniorPasData) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SENIOR_PAS_DATA, new Gson().toJson(seniorPasData, SeniorPasData.class));
        editor.apply();
    }

    public SeniorPasData getSeniorPasData() {
        String json = mSharedPreferences.getString(SENIOR_PAS_DATA, null);
        if (json == null) {
            return null;
        } else {
            Type type = new TypeToken<SeniorPasData>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }
    }

    /**
     * Removes only the data entry; the info stored under SENIOR_PAS_INFO is left in place.
     */
    public void deleteSeniorPasData() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(SENIOR_PAS_DATA);
        editor.apply();
    }

    public void setRodinnePasyInfo(RodinnePasyInfo rodinnePasyInfo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Same stamping as setSeniorPasInfo: the passed object is changed before it is stored.
        rodinnePasyInfo.setValidTo(DateHelper.getStartDateOfTheNextDay());
        editor.putString(RODINNE_PASY_INFO, new Gson().toJson(rodinnePasyInfo, RodinnePasyInfo.class));
        editor.apply();
    }

    public RodinnePasyInfo getRodinnePasyInfo() {
        String json = mSharedPreferences.getString(RODINNE_PASY_INFO, null);
        if (json == null) {
            return null;
        } else {
            Type type = new TypeToken<RodinnePasyInfo>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }
    }

    public void setRodinnePasyData(RodinnePasyData rodinnePasyData) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stored as given, with no date stamping.
        editor.putString(RODINNE_PASY_DATA, new Gson().toJson(rodinnePasyData, RodinnePasyData.class));
        editor.apply();
    }

    public RodinnePasyData getRodinnePasyData() {
        String json = mSharedPreferences.getString(RODINNE_PASY_DATA, null);
        if (json == null) {
            return null;
        } else {
            Type type = new TypeToken<RodinnePasyData>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }
    }

    /**
     * Removes only the data key; RODINNE_PASY_INFO stays.
     */
    public void deleteRodinnePasyData() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(RODINNE_PASY_DATA);
        editor.apply();
    }

    public void setRodinnePasyJmkInfo(RodinnePasyJmkInfo rodinnePasyJmkInfo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Also stamps the caller's object with the next day's start before it is stored.
        rodinnePasyJmkInfo.setValidTo(DateHelper.getStartDateOfTheNextDay());
        editor.putString(RODINNE_PASY_JMK_INFO, new Gson().toJson(rodinnePasyJmkInfo, RodinnePasyJmkInfo.class));
        editor.apply();
    }

    public RodinnePasyJmkInfo getRodinnePasyJmkInfo() {
        String json = mSharedPreferences.getString(RODINNE_PASY_JMK_INFO, null);
        if (json == null) {
            return null;
        } else {
            Type type = new TypeToken<RodinnePasyJmkInfo>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }
    }

    public void setRodinnePasyJmkData(RodinnePasyJmkData rodinnePasyJmkData) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stored as given, with no date stamping.
        editor.putString(RODINNE_PASY_JMK_DATA, new Gson().toJson(rodinnePasyJmkData, RodinnePasyJmkData.class));
        editor.apply();
    }

    public RodinnePasyJmkData getRodinnePasyJmkData() {
        String json = mSharedPreferences.getString(RODINNE_PASY_JMK_DATA, null);
        if (json == null) {
            return null;
        } else {
            Type type = new TypeToken<RodinnePasyJmkData>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }
    }

    /**
     * Removes only the data key; RODINNE_PASY_JMK_INFO stays.
     */
    public void deleteRodinnePasyJmkData() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(RODINNE_PASY_JMK_DATA);
        editor.apply();
    }

    /**
     * Writes under any caller-chosen key in the same file, so a key such as "code" would overwrite
     * the value managed by setCode.
     */
    public void setString(String key, String value){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns the caller's default when the key is missing; reading a key that holds a non-String
     * value throws ClassCastException.
     */
    public String getString(String key, String def){
        return mSharedPreferences.getString(key, def);
    }

    /**
     * Logs every stored entry as "key : value" at debug level through Timber. The six type checks
     * cover every value type the preferences file can hold, and they all produce the same format.
     * Encrypted passwords and PIN hashes are printed exactly as stored.
     */
    public void printPreferences(){
        Map<String,?> keys = mSharedPreferences.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            String printValue = "";
            if(entry.getValue() instanceof Boolean){
                printValue = entry.getKey() + " : " + entry.getValue();
            }
            if(entry.getValue() instanceof Float){
                printValue = entry.getKey() + " : " + entry.getValue();
            }
            if(entry.getValue() instanceof Integer){
                printValue = entry.getKey() + " : " + entry.getValue();
            }
            if(entry.getValue() instanceof Long){
                printValue = entry.getKey() + " : " + entry.getValue();
            }
            if(entry.getValue() instanceof String){
                printValue = entry.getKey() + " : " + entry.getValue();
            }
            if(entry.getValue() instanceof Set<?>){
                printValue = entry.getKey() + " : " + entry.getValue();
            }
            Timber.d(printValue);
        }
    }

    // Returns an empty string when encryption fails
    private String encryptPassword(String secret, String password){
        // Only GeneralSecurityException is caught; any other exception from AESCrypt propagates to
        // setLoggedIn or setLoginCredentials.
        try {
            return AESCrypt.encrypt(secret, password);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    // Returns an empty string when decryption fails
    private String decryptPassword(String secret, String password){
        // The password argument here holds the stored ciphertext; both callers pass it only after
        // checking it is non-null.
        try {
            return AESCrypt.decrypt(secret, password);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }
}
