/*
 * Names for the Room database and its tables. Interface fields are implicitly public static final,
 * so these constants can be used as annotation values.
 */
package cz.syrerio.app.service.repository.local;

public interface DBConstant {
    String DB_NAME = "database_app";

    String APP_DATA_TABLE_NAME = "app_data";
    String SENIOR_PAS_BRANCHES_TABLE_NAME = "senior_pas_branches";
    String SENIOR_PAS_IZS_TABLE_NAME = "senior_pas_izs";
    String RODINNE_PASY_BRANCHES_TABLE_NAME = "rodinne_pasy_branches";
    String RODINNE_PASY_JMK_BRANCHES_TABLE_NAME = "rodinne_pasy_jmk_branches";
}
