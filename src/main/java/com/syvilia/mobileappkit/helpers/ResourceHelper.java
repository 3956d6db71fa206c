/*
 * Builds static lookup tables that map lowercase station feature, station type, fuel type and
 * brand names to a pair of string and drawable resource ids, and loads a digital-style typeface
 * from assets. init must run before any table is read, since every field stays null until then;
 * isInitializationNecessary tells callers whether that has happened yet. Each table is a
 * LowerLinkedHashMap, so lookups through get ignore case, while iteration keeps the order in which
 * init inserted the entries. Entries are created through put, which wraps the two ids in a
 * Resources holder.
 */
package com.syvilia.mobileappkit.helpers;

import android.content.Context;
import android.graphics.Typeface;

import com.syvilia.mobileappkit.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ResourceHelper {

  /**
   * Null until init has loaded it from the app's assets.
   */
  public static Typeface mDigitalFont;

  /**
   * These tables are public and mutable: any caller can replace or modify them, and a later init
   * call rebuilds all of them as new maps.
   */
  public static LowerLinkedHashMap fuelStationFeatures;
  public static LowerLinkedHashMap serviceStationFeatures;
  public static LowerLinkedHashMap fuelStationTypes;
  public static LowerLinkedHashMap fuelTypes;
  public static LowerLinkedHashMap brands;

  /**
   * Only four tables are tested; brands and mDigitalFont are not, but init assigns all of them in
   * one pass, so after a completed init every field is set.
   */
  public static boolean isInitializationNecessary() {
    return fuelStationFeatures == null
        || serviceStationFeatures == null
        || fuelStationTypes == null
        || fuelTypes == null;
  }

  /**
   * Rebuilds every table from scratch on each call, replacing the earlier maps rather than adding
   * to them; the context is used only to reach the assets for the typeface.
   */
  public static void init(Context context) {
    fuelStationFeatures = new LowerLinkedHashMap();
    // Keys are written in lowercase because LowerLinkedHashMap lowercases only the lookup key, not
    // the stored key; a key stored with capitals here could never be found through get.
    ResourceHelper.put(fuelStationFeatures, "24h service", R.string.feature_24h,
        R.drawable.icon_feature_24h_service);
    ResourceHelper.put(fuelStationFeatures, "adblue pump", R.string.feature_adblue_pump,
        R.drawable.icon_feature_adblue_pump);
    ResourceHelper.put(fuelStationFeatures, "additional fueling machine", R.string.feature_add_machine,
        R.drawable.icon_feature_additional_fueling_machine);
    ResourceHelper.put(fuelStationFeatures, "car wash", R.string.feature_car_wash,
        R.drawable.icon_feature_car_wash);
    ResourceHelper.put(fuelStationFeatures, "high performance pump", R.string.feature_performance_pump,
        R.drawable.icon_feature_high_performance_pump);
    ResourceHelper.put(fuelStationFeatures, "shop/refreshments", R.string.feature_shop,
        R.drawable.icon_feature_shop_refreshment);
    ResourceHelper.put(fuelStationFeatures, "snack bar", R.string.feature_snack,
        R.drawable.icon_feature_snack_bar);
    ResourceHelper.put(fuelStationFeatures, "vertical clearance 4 metres", R.string.feature_4_metres,
        R.drawable.icon_feature_vertical_clearance_4m);
    ResourceHelper.put(fuelStationFeatures, "compressed natural gas (cng)", R.string.feature_nat_gas_cng,
        R.drawable.icon_feature_cng);
    ResourceHelper.put(fuelStationFeatures, "liquefied petroleum gas (lpg)", R.string.feature_pet_gas,
        R.drawable.icon_feature_lpg);
    ResourceHelper.put(fuelStationFeatures, "truck diesel", R.string.feature_truck_diesel,
        R.drawable.icon_feature_truck_diesel);

    fuelStationTypes = new LowerLinkedHashMap();
    ResourceHelper.put(fuelStationTypes, "motorway nearby station", R.string.feature_motorway_nearby,
        R.drawable.icon_feature_motorway_nearby_station);


    serviceStationFeatures = new LowerLinkedHashMap();
    ResourceHelper.put(serviceStationFeatures, "tyre repair - cars", R.string.feature_tyre_repair_cars,
        R.drawable.icon_feature_tyre_repair_cars);
    ResourceHelper.put(serviceStationFeatures, "repair service car", R.string.feature_repair_service_cars,
        R.drawable.icon_feature_repair_service_cars);


    fuelTypes = new LowerLinkedHashMap();
    // Fuel types carry R.color.transparent in the drawable slot, so their drawable id points at a
    // color resource rather than an icon.
    ResourceHelper.put(fuelTypes, "diesel", R.string.fuel_diesel, R.color.transparent);
    ResourceHelper.put(fuelTypes, "super", R.string.fuel_super, R.color.transparent);
    ResourceHelper.put(fuelTypes, "super e10", R.string.fuel_super_e10, R.color.transparent);
    ResourceHelper.put(fuelTypes, "petrol-euro 98", R.string.fuel_super_plus, R.color.transparent);

    ResourceHelper.put(fuelTypes, "adblue (pump)", R.string.fuel_adblue, R.color.transparent);
    ResourceHelper.put(fuelTypes, "lorry diesel", R.string.fuel_lorry_diesel, R.color.transparent);
    ResourceHelper.put(fuelTypes, "petroleum gas (lpg)", R.string.fuel_petroleum_gas, R.color.transparent);
    ResourceHelper.put(fuelTypes, "natural gas (cng,lng)", R.string.fuel_natural_gas, R.color.transparent);


    brands = new LowerLinkedHashMap();
    // brands must be assigned before initBrands runs, since initBrands writes into this static
    // field and put would fail on a null map.
    initBrands();

    mDigitalFont = Typeface.createFromAsset(context.getAssets(), "font/DS-DIGI.TTF");
  }

  /**
   * Insertion order sets iteration order: the list is alphabetical except diverse/others, which
   * iterates between star and tamoil.
   */
  private static void initBrands() {
    ResourceHelper.put(brands, "allguth", R.string.brand_allguth, R.drawable.brandlogo_allguth);
    ResourceHelper.put(brands, "avex", R.string.brand_avex, R.drawable.brandlogo_avex);
    ResourceHelper.put(brands, "avia", R.string.brand_avia, R.drawable.brandlogo_avia);
    ResourceHelper.put(brands, "baywa", R.string.brand_baywa, R.drawable.brandlogo_baywa);
    ResourceHelper.put(brands, "bft", R.string.brand_bft, R.drawable.brandlogo_bft);
    ResourceHelper.put(brands, "bk", R.string.brand_bk, R.drawable.brandlogo_bk);
    ResourceHelper.put(brands, "classic", R.string.brand_classic, R.drawable.brandlogo_classic);
    ResourceHelper.put(brands, "cleanline", R.string.brand_cleanline, R.drawable.brandlogo_cleanline);
    ResourceHelper.put(brands, "cleancar", R.string.brand_cleancar, R.drawable.brandlogo_cleancar);
    ResourceHelper.put(brands, "diskont", R.string.brand_diskont, R.drawable.brandlogo_diskont);
    ResourceHelper.put(brands, "ed", R.string.brand_ed, R.drawable.brandlogo_ed);
    ResourceHelper.put(brands, "felta", R.string.brand_felta, R.drawable.brandlogo_felta);
    // This entry and diverse/others store -1 instead of a drawable id, so a caller must check for
    // -1 before using getDrawableResource as an image.
    ResourceHelper.put(brands, "freie tankstelle", R.string.brand_freie_tankstelle, -1);
    ResourceHelper.put(brands, "globus", R.string.brand_globus, R.drawable.brandlogo_globus);
    ResourceHelper.put(brands, "go", R.string.brand_go, R.drawable.brandlogo_go);
    ResourceHelper.put(brands, "greenline", R.string.brand_greenline, R.drawable.brandlogo_greenline);
    ResourceHelper.put(brands, "gulf", R.string.brand_gulf, R.drawable.brandlogo_gulf);
    ResourceHelper.put(brands, "hem", R.string.brand_hem, R.drawable.brandlogo_hem);
    ResourceHelper.put(brands, "hoyer", R.string.brand_hoyer, R.drawable.brandlogo_hoyer);
    ResourceHelper.put(brands, "jet", R.string.brand_jet, R.drawable.brandlogo_jet);
    ResourceHelper.put(brands, "joiss", R.string.brand_joiss, R.drawable.brandlogo_joiss);
    ResourceHelper.put(brands, "lotherol", R.string.brand_lotherol, R.drawable.brandlogo_lotherol);
    ResourceHelper.put(brands, "ltg", R.string.brand_ltg, R.drawable.brandlogo_ltg);
    ResourceHelper.put(brands, "mr.wash", R.string.brand_mr_wash, R.drawable.brandlogo_mr_wash);
    ResourceHelper.put(brands, "mtb", R.string.brand_mtb, R.drawable.brandlogo_mtb);
    ResourceHelper.put(brands, "mundorf", R.string.brand_mundorf, R.drawable.brandlogo_mundorf_tank);
    ResourceHelper.put(brands, "nordoel", R.string.brand_nordoel, R.drawable.brandlogo_nordoel);
    ResourceHelper.put(brands, "oil", R.string.brand_oil, R.drawable.brandlogo_oil);
    ResourceHelper.put(brands, "q1", R.string.brand_q1, R.drawable.brandlogo_q1);
    ResourceHelper.put(brands, "ratio", R.string.brand_ratio_tankstelle, R.drawable.brandlogo_ratio_tankstelle);
    ResourceHelper.put(brands, "roth", R.string.brand_roth, R.drawable.brandlogo_roth);
    ResourceHelper.put(brands, "score", R.string.brand_score, R.drawable.brandlogo_score);
    ResourceHelper.put(brands, "sprint", R.string.brand_sprint, R.drawable.brandlogo_sprint);
    ResourceHelper.put(brands, "star", R.string.brand_star, R.drawable.brandlogo_star);
    ResourceHelper.put(brands, "diverse/others", R.string.brand_div, -1);
    ResourceHelper.put(brands, "tamoil", R.string.brand_tamoil, R.drawable.brandlogo_tamoil);
    ResourceHelper.put(brands, "team", R.string.brand_team, R.drawable.brandlogo_team);
    ResourceHelper.put(brands, "turmoelquick", R.string.brand_turmoel_quick, R.drawable.brandlogo_turmoel_quick);
    ResourceHelper.put(brands, "walther", R.string.brand_walther, R.drawable.brandlogo_walther);
  }

  /**
   * Accepts any HashMap, which includes LowerLinkedHashMap; a repeated key replaces the earlier
   * Resources while the key keeps its original position in a LinkedHashMap.
   */
  public static void put(HashMap<String, Resources> map, String key, int string, int drawable) {
    map.put(key, new Resources(string, drawable));
  }

  /**
   * A {@link LinkedHashMap}, whose lookup key is encased with a {@link String#toLowerCase()}
   * function call.
   */
  public static class LowerLinkedHashMap extends LinkedHashMap<String, Resources> {

    /**
     * Only get is lowercased; containsKey, put and remove use the key as given. For example,
     * get("Car Wash") looks up "car wash" and finds the feature entry, while containsKey("Car
     * Wash") is false. The key must be a non-null String because of the cast.
     */
    @Override
    public Resources get(Object key) {
      return super.get(((String) key).toLowerCase());
    }
  }

  /**
   * An immutable pair of resource ids: both are set in the constructor and only read afterwards.
   */
  public static class Resources {
    private int mStringResource;
    private int mDrawableResource;

    public Resources(int stringResource, int drawableResource) {
      mStringResource = stringResource;
      mDrawableResource = drawableResource;
    }

    public int getStringResource() {
      return mStringResource;
    }

    public int getDrawableResource() {
      return mDrawableResource;
    }
  }
}
