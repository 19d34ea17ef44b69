/*
 * Holds the static lookups keyed by LBXFeatureType: the database table and localized title of each
 * feature, how many colour slots it has and the label of each slot. The sex, weight and chin enums
 * carry the integer flags that AvatarDatabaseManager tests against its filter columns with bitwise
 * AND, and each has a fromInt that maps a stored flag back to its constant. The slot counts line
 * up with the labels: for every index below getNumberOfColorsAvaiableForFeatureType,
 * getTitleForColorSelection yields a label.
 */
package com.syroza.leblox;

import android.content.Context;

public class AvatarFeaturesManager {

    /**
     * Colours are kept as #RRGGBB hex strings.
     */
    static final String LBX_COLOR_RED = "#BA1921";
    static final String LBX_COLOR_RED_LIGHTER = "#a7161e";

    static final String LBX_COLOR_SKIN = "#FFCC99";
    static final String LBX_COLOR_SKIN_LIGHTER = "#e5b88a";

    static final String LBX_COLOR_DARK_BLUE = "#002C3C";

    static final String LBX_COLOR_BLUE = "#548691";

    static final String LBX_COLOR_ORANGE = "#E5662F";
    static final String LBX_COLOR_ORANGE_LIGHTER = "#ce5c2a";

    static final String LBX_COLOR_YELLOW_LIGHTER = "#cf8e4c";

    static final String LBX_COLOR_YELLOW = "#E69E55";

    static final String LBX_COLOR_VIOLET = "#A29EAF";


    /**
     * Every LBXFeatureType constant has a case, so the empty start value is not returned for a
     * non-null type, while a null type throws NullPointerException at the switch.
     * AvatarDatabaseManager concatenates the result straight into SQL, so it must stay a real
     * table name.
     */
    public static String getTableForFeature(LBXFeatureType featureType){

        String tableName = "";

        switch (featureType){
            case FeatureTypeHaircut:
                tableName = "Haircut";
                break;
            case FeatureTypeClothes:
                tableName = "Clothes";
                break;
            case FeatureTypeEar:
                tableName = "Ear";
                break;
            case FeatureTypeEye:
                tableName = "Eye";
                break;
            case FeatureTypeEyebrow:
                tableName = "Eyebrow";
                break;
            case FeatureTypeMouth:
                tableName = "Mouth";
                break;
            case FeatureTypeNose:
                tableName = "Nose";
                break;
            case FeatureTypeShape:
                tableName = "Shape";
                break;
        }

        return tableName;
    }


    /**
     * Every constant has a case here too, so null comes back only if the type itself is null,
     * which throws instead.
     */
    public static String getTitleForFeature(Context mContext, LBXFeatureType featureType){
        String titleText = null;

        switch (featureType){
            case FeatureTypeHaircut:
                titleText = mContext.getResources().getString(R.string.feature_haircut);
                break;
            case FeatureTypeClothes:
                titleText = mContext.getResources().getString(R.string.feature_clothes);
                break;
            case FeatureTypeEar:
                titleText = mContext.getResources().getString(R.string.feature_ear);
                break;
            case FeatureTypeEye:
                titleText = mContext.getResources().getString(R.string.feature_eye);
                break;
            case FeatureTypeEyebrow:
                titleText = mContext.getResources().getString(R.string.feature_eyebrow);
                break;
            case FeatureTypeMouth:
                titleText = mContext.getResources().getString(R.string.feature_mouth);
                break;
            case FeatureTypeNose:
                titleText = mContext.getResources().getString(R.string.feature_nose);
                break;
            case FeatureTypeShape:
                titleText = mContext.getResources().getString(R.string.feature_shape);
                break;
        }

        return titleText;
    }


    /**
     * Haircut slot 0 is the haircut name plus " 1" and later slots are hats numbered from 1, so
     * indexes 0, 1, 2 give haircut 1, hat 1, hat 2. Clothes slots are numbered colorIndex + 1, eye
     * and mouth slots use one string per index with no number, and other types return an empty
     * string.
     */
    public static String getTitleForColorSelection(Context mContext, LBXFeatureType featureType, int colorIndex){
        String title = "";


        switch (featureType){
            case FeatureTypeHaircut:

                if(colorIndex == 0){
                    title = mContext.getResources().getString(R.string.feature_haircut);
                    // Upper-cases only the first character, so the resource string must be
                    // non-empty or substring throws.
                    title = title.substring(0, 1).toUpperCase() + title.substring(1) + " " + (colorIndex+1);
                }
                else{
                    title = mContext.getResources().getString(R.string.feature_hat);
                    title = title.substring(0, 1).toUpperCase() + title.substring(1) + " " + (colorIndex);
                }
                break;
            case FeatureTypeClothes:
                title = mContext.getResources().getString(R.string.feature_clothes);
                title = title.substring(0, 1).toUpperCase() + title.substring(1) + " " + (colorIndex+1);
                break;
            case FeatureTypeEye:
                if(colorIndex == 0){
                    title = mContext.getResources().getString(R.string.feature_eye1);
                }
                else{
                    title = mContext.getResources().getString(R.string.feature_eye2);
                }
                title = title.substring(0, 1).toUpperCase() + title.substring(1);

                break;
            case FeatureTypeMouth:

                if(colorIndex == 0){
                    title = mContext.getResources().getString(R.string.feature_mouth1);
                }
                else if(colorIndex == 1){
                    title = mContext.getResources().getString(R.string.feature_mouth2);
                }
                else if(colorIndex == 2){
                    title = mContext.getResources().getString(R.string.feature_mouth3);
                }
                else if(colorIndex == 3){
                    title = mContext.getResources().getString(R.string.feature_mouth4);
                }

                // colorIndex must be 0 to 3 here, since any other value leaves title empty and
                // substring(0, 1) throws StringIndexOutOfBoundsException.
                title = title.substring(0, 1).toUpperCase() + title.substring(1);

                break;
            default:
                break;
        }

        return title;
    }


    /**
     * Gives 4 slots for clothes and mouth, 3 for haircut, 2 for eye and 0 for the rest; every
     * branch assigns, so the initial 4 is never returned as such.
     */
    public static int getNumberOfColorsAvaiableForFeatureType(LBXFeatureType featureType){
        int numberOfColor = 4;


        switch (featureType){
            case FeatureTypeClothes:
            case FeatureTypeMouth:
                numberOfColor = 4;
                break;
            case FeatureTypeHaircut:
                numberOfColor = 3;
                break;
            case FeatureTypeEye:
                numberOfColor = 2;
                break;
            case FeatureTypeNose:
            case FeatureTypeEar:
            case FeatureTypeEyebrow:
            case FeatureTypeShape:
                numberOfColor = 0;
                break;
            default:
                numberOfColor = 0;
                break;
        }

        return numberOfColor;
    }


    public enum LBXFeatureType {
        FeatureTypeHaircut,
        FeatureTypeClothes,
        FeatureTypeShape,
        FeatureTypeEyebrow,
        FeatureTypeEye,
        FeatureTypeNose,
        FeatureTypeEar,
        FeatureTypeMouth
    }

    /**
     * A row matches a sex when its SEX_FILTER shares at least one set bit with that value.
     */
    public enum LBXAvatarSex {
        AvatarSexMan(100),
        AvatarSexWoman(10);

        private final int id;
        LBXAvatarSex(int id) { this.id = id; }
        public int getValue() { return id; }

        /**
         * Linear scan over the constants that returns null when none has the value, for example
         * fromInt(1).
         */
        public static LBXAvatarSex fromInt(int val){
            LBXAvatarSex match = null;
            for( LBXAvatarSex v : LBXAvatarSex.values()) {
                if( v.getValue() == val ) {
                    match = v;
                    break;
                }
            }

            return match;
        }
    }

    /**
     * Tested against the WEIGHT column the same way; fromInt(10) gives AvatarWeightBig and any
     * value other than 1 or 10 gives null.
     */
    public enum LBXAvatarWeight {
        AvatarWeightSmall(1),
        AvatarWeightBig(10);

        private final int id;
        LBXAvatarWeight(int id) { this.id = id; }
        public int getValue() { return id; }

        public static LBXAvatarWeight fromInt(int val){
            LBXAvatarWeight match = null;
            for( LBXAvatarWeight v : LBXAvatarWeight.values()) {
                if( v.getValue() == val ) {
                    match = v;
                    break;
                }
            }

            return match;
        }
    }


    /**
     * Tested against CHIN_FILTER by getFeatures only, not by the section query.
     */
    public enum LBXAvatarChin {
        AvatarChinLight(1),
        AvatarChinNormal(10),
        AvatarChinBold(100);

        private final int id;
        LBXAvatarChin(int id) { this.id = id; }
        public int getValue() { return id; }

        /**
         * Returns null for values other than 1, 10 and 100, so a caller must check the result
         * before calling getValue on it.
         */
        public static LBXAvatarChin fromInt(int val){
            LBXAvatarChin match = null;
            for( LBXAvatarChin v : LBXAvatarChin.values()) {
                if( v.getValue() == val ) {
                    match = v;
                    break;
                }
            }

            return match;
        }
    }
}
