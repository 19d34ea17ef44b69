/*
 * Holds one avatar's state: sex, weight, chin, facing direction, a color palette per part and, for
 * seven feature types (haircut, clothes, eyebrow, eye, nose, ear, mouth), the available sections,
 * the chosen section, that section's features and the chosen feature. The Context constructor
 * fills every palette from resource arrays. loadFeatures then queries AvatarDatabaseManager with
 * the current sex and weight and selects the first section and first feature of each type, so sex
 * and weight should be set before it runs. The setters change single selections afterwards, and
 * the Parcelable methods write and read every field in one fixed order so the model can travel
 * between Android components.
 */
package com.syroza.leblox;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;

import com.syroza.leblox.AvatarFeaturesManager.LBXAvatarChin;
import com.syroza.leblox.AvatarFeaturesManager.LBXAvatarSex;
import com.syroza.leblox.AvatarFeaturesManager.LBXAvatarWeight;
import com.syroza.leblox.AvatarFeaturesManager.LBXFeatureType;

import java.util.ArrayList;

import static com.syroza.leblox.AvatarFeaturesManager.LBXFeatureType.FeatureTypeClothes;
import static com.syroza.leblox.AvatarFeaturesManager.LBXFeatureType.FeatureTypeEar;
import static com.syroza.leblox.AvatarFeaturesManager.LBXFeatureType.FeatureTypeEye;
import static com.syroza.leblox.AvatarFeaturesManager.LBXFeatureType.FeatureTypeEyebrow;
import static com.syroza.leblox.AvatarFeaturesManager.LBXFeatureType.FeatureTypeHaircut;
import static com.syroza.leblox.AvatarFeaturesManager.LBXFeatureType.FeatureTypeMouth;
import static com.syroza.leblox.AvatarFeaturesManager.LBXFeatureType.FeatureTypeNose;

public class LBXBloxUModel implements Parcelable{

    /**
     * Set only by the Context constructor; resetAvatar reads the color resources through it.
     */
    private Context mContext;

    /**
     * Starts true in the Context constructor; getShapeFilepath adds "_side" to the shape image
     * name when it is false.
     */
    private boolean isFacing;
    private LBXAvatarWeight avatarWeight;
    private LBXAvatarSex avatarSex;
    /**
     * Passed to the feature query in loadFeaturesForSection and written to the parcel, but not
     * used in getShapeFilepath.
     */
    private LBXAvatarChin avatarChin;

    /**
     * Palettes indexed by color position; setFeatureColor and setShapeColor replace entries in
     * place, so each list keeps the length its resource array gave it.
     */
    private ArrayList<Integer> haircutColors;
    private ArrayList<Integer> shapeColors;
    private ArrayList<Integer> clothesColors;
    private ArrayList<Integer> eyebrowsColors;
    private ArrayList<Integer> eyeColors;
    private ArrayList<Integer> noseColors;
    private ArrayList<Integer> earColors;
    private ArrayList<Integer> mouthColors;

    /**
     * Sections offered for each feature type; these have no setters and are filled only by
     * loadFeatures or the parcel constructor.
     */
    private ArrayList<LBXAvatarFeatureSection> haircutSections;
    private ArrayList<LBXAvatarFeatureSection> clothesSections;
    private ArrayList<LBXAvatarFeatureSection> eyebrowSections;
    private ArrayList<LBXAvatarFeatureSection> eyeSections;
    private ArrayList<LBXAvatarFeatureSection> noseSections;
    private ArrayList<LBXAvatarFeatureSection> earSections;
    private ArrayList<LBXAvatarFeatureSection> mouthSections;

    /**
     * The section currently chosen for each feature type, taken from the matching sections list.
     */
    private LBXAvatarFeatureSection haircutSection;
    private LBXAvatarFeatureSection clothesSection;
    private LBXAvatarFeatureSection eyebrowSection;
    private LBXAvatarFeatureSection eyeSection;
    private LBXAvatarFeatureSection noseSection;
    private LBXAvatarFeatureSection earSection;
    private LBXAvatarFeatureSection mouthSection;

    /**
     * Features belonging to the chosen section of each type, as returned by
     * loadFeaturesForSection.
     */
    private ArrayList<LBXAvatarFeature> haircuts;
    private ArrayList<LBXAvatarFeature> clothes;
    private ArrayList<LBXAvatarFeature> eyebrows;
    private ArrayList<LBXAvatarFeature> eyes;
    private ArrayList<LBXAvatarFeature> noses;
    private ArrayList<LBXAvatarFeature> ears;
    private ArrayList<LBXAvatarFeature> mouths;

    /**
     * The feature currently worn for each type; loadFeatures sets each one to the first entry of
     * its feature list.
     */
    private LBXAvatarFeature avatarHaircut;
    private LBXAvatarFeature avatarClothes;
    private LBXAvatarFeature avatarEyebrow;
    private LBXAvatarFeature avatarEye;
    private LBXAvatarFeature avatarNose;
    private LBXAvatarFeature avatarEar;
    private LBXAvatarFeature avatarMouth;

    /**
     * Builds a fresh model: the eight palette lists are created empty and then filled from
     * resources, while sections and features stay null until loadFeatures runs.
     */
    public LBXBloxUModel(Context _context){
        super();
        mContext = _context;
        isFacing = true;
        haircutColors = new ArrayList<Integer>();
        shapeColors = new ArrayList<Integer>();
        clothesColors = new ArrayList<Integer>();
        eyebrowsColors = new ArrayList<Integer>();
        eyeColors = new ArrayList<Integer>();
        noseColors = new ArrayList<Integer>();
        earColors = new ArrayList<Integer>();
        mouthColors = new ArrayList<Integer>();
        // Must come after the lists are created, because resetAvatar appends to them.
        resetAvatar();
    }

    public void setIsFacing(boolean _isFacing){
        isFacing = _isFacing;
    }

    /**
     * Only stores the value; section and feature lists loaded for the previous sex stay in place
     * until loadFeatures is called again.
     */
    public void setAvatarSex(LBXAvatarSex _sex){
        avatarSex = _sex;
    }

    public void setAvatarWeight(LBXAvatarWeight _weight){
        avatarWeight = _weight;
    }

    public void setAvatarChin(LBXAvatarChin _chin){
        avatarChin = _chin;
    }

    /**
     * Only stores the section; haircuts keeps its old list until a caller loads the new section's
     * features and passes them to setHaircuts.
     */
    public void setHaircutSection(LBXAvatarFeatureSection _section){
        haircutSection = _section;
    }

    public void setClothesSection(LBXAvatarFeatureSection _section){
        clothesSection = _section;
    }

    public void setEyebrowSection(LBXAvatarFeatureSection _section){
        eyebrowSection = _section;
    }

    public void setEyeSection(LBXAvatarFeatureSection _section){
        eyeSection = _section;
    }

    public void setNoseSection(LBXAvatarFeatureSection _section){
        noseSection = _section;
    }

    public void setEarSection(LBXAvatarFeatureSection _section){
        earSection= _section;
    }

    public void setMouthSection(LBXAvatarFeatureSection _section){
        mouthSection = _section;
    }

    /**
     * Replaces the list reference itself; the avatarClothes selection is left as it was.
     */
    public void setClothes(ArrayList<LBXAvatarFeature> _clothes){
        clothes = _clothes;
    }

    public void setHaircuts(ArrayList<LBXAvatarFeature> _haircuts){
        haircuts = _haircuts;
    }

    public void setEyes(ArrayList<LBXAvatarFeature> _eyes){
        eyes = _eyes;
    }

    public void setEyebrows(ArrayList<LBXAvatarFeature> _eyebrows){
        eyebrows = _eyebrows;
    }

    public void setNoses(ArrayList<LBXAvatarFeature> _noses){
        noses = _noses;
    }

    public void setMouths(ArrayList<LBXAvatarFeature> _mouths){
        mouths = _mouths;
    }

    public void setEars(ArrayList<LBXAvatarFeature> _ears){
        ears = _ears;
    }

    /**
     * Stores the feature as given, with no check that it belongs to the haircuts list.
     */
    public void setAvatarHaircut(LBXAvatarFeature _feature){
        avatarHaircut = _feature;
    }

    public void setAvatarClothes(LBXAvatarFeature _feature){
        avatarClothes = _feature;
    }

    public void setAvatarEye(LBXAvatarFeature _feature){
        avatarEye = _feature;
    }

    public void setAvatarEyebrow(LBXAvatarFeature _feature){
        avatarEyebrow = _feature;
    }

    public void setAvatarNose(LBXAvatarFeature _feature){
        avatarNose = _feature;
    }

    public void setAvatarMouth(LBXAvatarFeature _feature){
        avatarMouth = _feature;
    }

    public void setAvatarEar(LBXAvatarFeature _feature){
        avatarEar = _feature;
    }

    public boolean getIsFacing(){ return isFacing; }

    public LBXAvatarSex getAvatarSex(){
        return avatarSex;
    }

    public LBXAvatarWeight getAvatarWeight(){
        return avatarWeight;
    }

    public LBXAvatarChin getAvatarChin(){
        return avatarChin;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in the model; it
     * is null before loadFeatures runs on a Context-built model.
     */
    public ArrayList<LBXAvatarFeatureSection> getHaircutSections(){
        return haircutSections;
    }

    public ArrayList<LBXAvatarFeatureSection> getClothesSections(){
        return clothesSections;
    }

    public ArrayList<LBXAvatarFeatureSection> getEyeSections(){
        return eyeSections;
    }

    public ArrayList<LBXAvatarFeatureSection> getEyebrowSections(){
        return eyebrowSections;
    }

    public ArrayList<LBXAvatarFeatureSection> getNoseSections(){
        return noseSections;
    }

    public ArrayList<LBXAvatarFeatureSection> getMouthSections(){
        return mouthSections;
    }

    public ArrayList<LBXAvatarFeatureSection> getEarSections(){
        return earSections;
    }

    public ArrayList<LBXAvatarFeature> getHaircuts(){
        return haircuts;
    }

    public ArrayList<LBXAvatarFeature> getClothes(){
        return clothes;
    }

    public ArrayList<LBXAvatarFeature> getEyes(){
        return eyes;
    }

    public ArrayList<LBXAvatarFeature> getEyebrows(){
        return eyebrows;
    }

    public ArrayList<LBXAvatarFeature> getNoses(){
        return noses;
    }

    public ArrayList<LBXAvatarFeature> getMouths(){
        return mouths;
    }

    public ArrayList<LBXAvatarFeature> getEars(){
        return ears;
    }

    /**
     * Index 0 of this list is the entry that setShapeColor replaces.
     */
    public ArrayList<Integer> getShapeColors(){
        return shapeColors;
    }

    public ArrayList<Integer> getClothesColors(){
        return clothesColors;
    }

    public ArrayList<Integer> getHaircutColors(){
        return haircutColors;
    }

    public ArrayList<Integer> getEyebrowsColors(){
        return eyebrowsColors;
    }

    public ArrayList<Integer> getEyeColors(){
        return eyeColors;
    }

    public ArrayList<Integer> getNoseColors(){
        return noseColors;
    }

    public ArrayList<Integer> getEarColors(){
        return earColors;
    }

    public ArrayList<Integer> getMouthColors(){
        return mouthColors;
    }

    /**
     * Builds the asset path of the body shape image from sex, weight and facing. Any sex other
     * than AvatarSexMan, null included, maps to "woman", and any weight other than
     * AvatarWeightSmall maps to "big".
     */
    public String getShapeFilepath(){
        String sex = avatarSex == LBXAvatarSex.AvatarSexMan ? "man" : "woman";
        String weight = avatarWeight == LBXAvatarWeight.AvatarWeightSmall ? "small" : "big";

        // Example: man, small, facing gives "avatarFeatures/shapes/man_small_chin_normal.png";
        // woman, big, not facing gives "avatarFeatures/shapes/woman_big_chin_normal_side.png". The
        // chin part is always "normal", whatever avatarChin holds.
        return "avatarFeatures/shapes/" + sex + "_" + weight + "_chin_normal" + (isFacing ? "" : "_side") + ".png";
    }

    public LBXAvatarFeature getAvatarClothes(){
        return avatarClothes;
    }

    public LBXAvatarFeature getAvatarHaircut(){
        return avatarHaircut;
    }

    public LBXAvatarFeature getAvatarEyebrow(){
        return avatarEyebrow;
    }

    public LBXAvatarFeature getAvatarEye(){
        return avatarEye;
    }

    public LBXAvatarFeature getAvatarNose(){
        return avatarNose;
    }

    public LBXAvatarFeature getAvatarEar(){
        return avatarEar;
    }

    public LBXAvatarFeature getAvatarMouth(){
        return avatarMouth;
    }

    /**
     * Rebuilds a model from a parcel by reading fields in exactly the order writeToParcel wrote
     * them: palettes, facing flag, the three enums, section lists, chosen sections, feature lists
     * and chosen features. Reordering either method alone would shift every later read onto the
     * wrong value.
     */
    public LBXBloxUModel(Parcel _in){
        super();
        haircutColors = _in.readArrayList(getClass().getClassLoader());
        shapeColors = _in.readArrayList(getClass().getClassLoader());
        clothesColors = _in.readArrayList(getClass().getClassLoader());
        eyebrowsColors = _in.readArrayList(getClass().getClassLoader());
        eyeColors = _in.readArrayList(getClass().getClassLoader());
        noseColors = _in.readArrayList(getClass().getClassLoader());
        earColors = _in.readArrayList(getClass().getClassLoader());
        mouthColors =_in.readArrayList(getClass().getClassLoader());
        // Pairs with writeInt(isFacing ? 1 : 0): 1 reads back as true and 0 as false.
        isFacing = _in.readInt() > 0;
        // The written value comes from getValue, or 0 for a null enum; what 0 turns back into is
        // up to fromInt.
        avatarSex = LBXAvatarSex.fromInt(_in.readInt());
        avatarWeight = LBXAvatarWeight.fromInt(_in.readInt());
        avatarChin = LBXAvatarChin.fromInt(_in.readInt());
        haircutSections = _in.readArrayList(getClass().getClassLoader());
        clothesSections = _in.readArrayList(getClass().getClassLoader());
        eyebrowSections = _in.readArrayList(getClass().getClassLoader());
        eyeSections = _in.readArrayList(getClass().getClassLoader());
        noseSections = _in.readArrayList(getClass().getClassLoader());
        earSections = _in.readArrayList(getClass().getClassLoader());
        mouthSections = _in.readArrayList(getClass().getClassLoader());
        // writeParcelable records a null value, and readParcelable returns null for it, so an
        // unset section comes back as null.
        haircutSection = _in.readParcelable(getClass().getClassLoader());
        clothesSection = _in.readParcelable(getClass().getClassLoader());
        eyebrowSection = _in.readParcelable(getClass().getClassLoader());
        eyeSection = _in.readParcelable(getClass().getClassLoader());
        noseSection = _in.readParcelable(getClass().getClassLoader());
        earSection =_in.readParcelable(getClass().getClassLoader());
        mouthSection = _in.readParcelable(getClass().getClassLoader());
        haircuts = _in.readArrayList(getClass().getClassLoader());
        clothes = _in.readArrayList(getClass().getClassLoader());
        eyebrows = _in.readArrayList(getClass().getClassLoader());
        eyes = _in.readArrayList(getClass().getClassLoader());
        noses = _in.readArrayList(getClass().getClassLoader());
        ears = _in.readArrayList(getClass().getClassLoader());
        mouths =_in.readArrayList(getClass().getClassLoader());
        avatarHaircut = _in.readParcelable(getClass().getClassLoader());
        avatarClothes = _in.readParcelable(getClass().getClassLoader());
        avatarEyebrow = _in.readParcelable(getClass().getClassLoader());
        avatarEye = _in.readParcelable(getClass().getClassLoader());
        avatarNose = _in.readParcelable(getClass().getClassLoader());
        avatarEar =_in.readParcelable(getClass().getClassLoader());
        avatarMouth = _in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special contents such as file descriptors are flagged.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel _out, int flags) {
        _out.writeList(haircutColors);
        _out.writeList(shapeColors);
        _out.writeList(clothesColors);
        _out.writeList(eyebrowsColors);
        _out.writeList(eyeColors);
        _out.writeList(noseColors);
        _out.writeList(earColors);
        _out.writeList(mouthColors);
        _out.writeInt(isFacing ? 1 : 0);
        // A null enum is written as 0, so writing does not fail before loadFeatures or the setters
        // have run.
        _out.writeInt(avatarSex != null ? avatarSex.getValue() : 0);
        _out.writeInt(avatarWeight != null ? avatarWeight.getValue() : 0);
        _out.writeInt(avatarChin != null ? avatarChin.getValue() : 0);
        _out.writeList(haircutSections);
        _out.writeList(clothesSections);
        _out.writeList(eyebrowSections);
        _out.writeList(eyeSections);
        _out.writeList(noseSections);
        _out.writeList(earSections);
        _out.writeList(mouthSections);
        _out.writeParcelable(haircutSection, flags);
        _out.writeParcelable(clothesSection, flags);
        _out.writeParcelable(eyebrowSection, flags);
        _out.writeParcelable(eyeSection, flags);
        _out.writeParcelable(noseSection, flags);
        _out.writeParcelable(earSection,flags);
        _out.writeParcelable(mouthSection, flags);
        _out.writeList(haircuts);
        _out.writeList(clothes);
        _out.writeList(eyebrows);
        _out.writeList(eyes);
        _out.writeList(noses);
        _out.writeList(ears);
        _out.writeList(mouths);
        _out.writeParcelable(avatarHaircut,flags);
        _out.writeParcelable(avatarClothes,flags);
        _out.writeParcelable(avatarEyebrow,flags);
        _out.writeParcelable(avatarEye,flags);
        _out.writeParcelable(avatarNose,flags);
        _out.writeParcelable(avatarEar,flags);
        _out.writeParcelable(avatarMouth,flags);
    }

    /**
     * Android uses this to rebuild models from a parcel and to create typed arrays of them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public LBXBloxUModel createFromParcel(Parcel _in) {
            return new LBXBloxUModel(_in);
        }
        public LBXBloxUModel[] newArray(int size) {
            return new LBXBloxUModel[size];
        }
    };

    /**
     * For each feature type, runs the same four steps: fetch the sections for the current sex and
     * weight, choose the first section, load that section's features, choose the first feature.
     * Every earlier section, feature list and selection is replaced. An empty sections or features
     * list makes get(0) throw IndexOutOfBoundsException and stops partway through, leaving later
     * types as they were.
     */
    public void loadFeatures(Context context){
        //----------------------------------------------------
        //haircuts
        AvatarDatabaseManager db = new AvatarDatabaseManager(context);
        // Sections depend only on type, sex and weight; the chin is not part of the query.
        haircutSections = db.getSectionsForFeature(FeatureTypeHaircut,avatarSex,avatarWeight);
        // Choosing index 0 gives a stable default, so the first section in the database result
        // becomes the active one.
        haircutSection = haircutSections.get(0);
        haircuts = loadFeaturesForSection(context, FeatureTypeHaircut,haircutSection);
        avatarHaircut = haircuts.get(0);


        //----------------------------------------------------
        //clothes
        clothesSections = db.getSectionsForFeature(FeatureTypeClothes,avatarSex,avatarWeight);
        clothesSection = clothesSections.get(0);
        clothes = loadFeaturesForSection(context, FeatureTypeClothes,clothesSection);
        avatarClothes = clothes.get(0);

        //----------------------------------------------------
        //eyebrows
        eyebrowSections = db.getSectionsForFeature(FeatureTypeEyebrow,avatarSex,avatarWeight);
        eyebrowSection = eyebrowSections.get(0);
        eyebrows = loadFeaturesForSection(context, FeatureTypeEyebrow,eyebrowSection);
        avatarEyebrow = eyebrows.get(0);

        //----------------------------------------------------
        //eyes
        eyeSections = db.getSectionsForFeature(FeatureTypeEye,avatarSex,avatarWeight);
        eyeSection = eyeSections.get(0);
        eyes = loadFeaturesForSection(context, FeatureTypeEye,eyeSection);
        avatarEye = eyes.get(0);


        //----------------------------------------------------
        //noses
        noseSections = db.getSectionsForFeature(FeatureTypeNose,avatarSex,avatarWeight);
        noseSection = noseSections.get(0);
        noses = loadFeaturesForSection(context, FeatureTypeNose,noseSection);
        avatarNose = noses.get(0);

        //----------------------------------------------------
        //ears
        earSections = db.getSectionsForFeature(FeatureTypeEar,avatarSex,avatarWeight);
        earSection = earSections.get(0);
        ears = loadFeaturesForSection(context, FeatureTypeEar,earSection);
        avatarEar = ears.get(0);


        //----------------------------------------------------
        //mouth
        mouthSections = db.getSectionsForFeature(FeatureTypeMouth,avatarSex,avatarWeight);
        mouthSection = mouthSections.get(0);
        mouths = loadFeaturesForSection(context, FeatureTypeMouth,mouthSection);
        avatarMouth = mouths.get(0);

        // Closes the manager opened at the start; each loadFeaturesForSection call has opened and
        // closed its own manager already.
        db.close();

    }

    /**
     * Opens a separate database manager, fetches the section's features filtered by the current
     * sex, weight and chin, closes it and returns the list. It changes no fields, so the caller
     * decides where to store the result.
     */
    public ArrayList<LBXAvatarFeature> loadFeaturesForSection(Context _context,LBXFeatureType _featureType, LBXAvatarFeatureSection _section){
        AvatarDatabaseManager db = new AvatarDatabaseManager(_context);
        ArrayList<LBXAvatarFeature> features = db.getFeatures(_featureType,_section,avatarSex,avatarWeight,avatarChin);
        db.close();
        return features;
    }

    /**
     * Replaces the first shape color; if the shape color resource was empty, the list has no index
     * 0 and set throws IndexOutOfBoundsException.
     */
    public void setShapeColor(int color){
        shapeColors.set(0,color);
    }

    /**
     * Replaces one palette entry for the given type. The position must already exist in that list,
     * otherwise ArrayList.set throws IndexOutOfBoundsException. Example: position 2 on a
     * five-entry haircut palette changes the third color and leaves the size at five.
     */
    public void setFeatureColor(LBXFeatureType _featureType, int position, int color){
        switch (_featureType){
            case FeatureTypeClothes:
                clothesColors.set(position,color);
                break;
            case FeatureTypeHaircut:
                haircutColors.set(position,color);
                break;
            case FeatureTypeEye:
                eyeColors.set(position,color);
                break;
            case FeatureTypeMouth:
                mouthColors.set(position,color);
                break;
            case FeatureTypeEyebrow:
                eyebrowsColors.set(position,color);
                break;
            // Nose, ear and any other type fall through to here and leave every palette unchanged.
            default:
                break;
        }
    }

    /**
     * Fills each palette from its color resource array, in resource order. It appends rather than
     * replaces, so it relies on the lists being empty, as they are right after the Context
     * constructor creates them.
     */
    private void resetAvatar(){
        // Defines the colors for the avatar
        TypedArray tempHaircutColors = mContext.getResources().obtainTypedArray(R.array.avatar_haircut_colors);
        // getColor(i, 0) gives 0 for an entry that holds no value, so the list always has one
        // entry per resource entry.
        for (int i = 0; i < tempHaircutColors.length(); i++) {
            haircutColors.add(tempHaircutColors.getColor(i, 0));
        }
        // Hands the TypedArray back to the resources once it has been read; it must not be used
        // after this call.
        tempHaircutColors.recycle();

        TypedArray tempShapeColors = mContext.getResources().obtainTypedArray(R.array.avatar_shape_colors);
        for (int i = 0; i < tempShapeColors.length(); i++) {
            shapeColors.add(tempShapeColors.getColor(i, 0));
        }
        tempShapeColors.recycle();

        TypedArray tempClothesColors = mContext.getResources().obtainTypedArray(R.array.avatar_clothes_colors);
        for (int i = 0; i < tempClothesColors.length(); i++) {
            clothesColors.add(tempClothesColors.getColor(i, 0));
        }
        tempClothesColors.recycle();

        TypedArray tempEyebrowsColors = mContext.getResources().obtainTypedArray(R.array.avatar_eyebrows_colors);
        for (int i = 0; i < tempEyebrowsColors.length(); i++) {
            eyebrowsColors.add(tempEyebrowsColors.getColor(i, 0));
        }
        tempEyebrowsColors.recycle();

        TypedArray tempEyeColors = mContext.getResources().obtainTypedArray(R.array.avatar_eye_colors);
        for (int i = 0; i < tempEyeColors.length(); i++) {
            eyeColors.add(tempEyeColors.getColor(i, 0));
        }
        tempEyeColors.recycle();

        TypedArray tempNoseColors = mContext.getResources().obtainTypedArray(R.array.avatar_nose_colors);
        for (int i = 0; i < tempNoseColors.length(); i++) {
            noseColors.add(tempNoseColors.getColor(i, 0));
        }
        tempNoseColors.recycle();

        TypedArray tempEarColors = mContext.getResources().obtainTypedArray(R.array.avatar_ear_colors);
        for (int i = 0; i < tempEarColors.length(); i++) {
            earColors.add(tempEarColors.getColor(i, 0));
        }
        tempEarColors.recycle();

        TypedArray tempMouthColors = mContext.getResources().obtainTypedArray(R.array.avatar_mouth_colors);
        for (int i = 0; i < tempMouthColors.length(); i++) {
            mouthColors.add(tempMouthColors.getColor(i, 0));
        }
        tempMouthColors.recycle();
    }

}
