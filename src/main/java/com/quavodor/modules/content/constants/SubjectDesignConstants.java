/*
 * Maps numeric subject ids to how each subject is shown: a drawable icon, a display name, a short
 * name, two hex color strings and an animation file path. The maps are plain HashMaps filled once
 * in the static initializer when the class loads, so later reads see complete maps, but any caller
 * can still change their contents. Each map covers its own set of ids, Map.get returns null for
 * ids a map lacks, and callers must supply their own fallback. The nested SubjectId interface adds
 * a second id range, which in this file appears only in the name map.
 */
package com.quavodor.modules.content.constants;

import com.quavodor.R;

import java.util.HashMap;
import java.util.Map;

public class SubjectDesignConstants {
    /**
     * The ids are not in numeric order; for example, BOTANY_ID is 12 and ENGLISH_ID is 7. All of
     * them are distinct, which matters because a repeated value would make a later put overwrite
     * an earlier entry in every map.
     */
    public static final int DEFAULT_ID = 0;
    public static final int MATH_ID = 1;
    public static final int SCIENCE_ID = 2;
    public static final int HINDI_ID = 3;
    public static final int PHYSICS_ID = 4;
    public static final int CHEMISTRY_ID = 5;
    public static final int BIOLOGY_ID = 6;
    public static final int BOTANY_ID = 12;
    public static final int ZOOLOGY_ID = 13;
    public static final int ENGLISH_ID = 7;
    public static final int SOCIAL_SCIENCE_ID = 8;
    public static final int OLYMPIAD_ID = 9;
    public static final int SANSKRIT_ID = 11;
    public static final int NTSE_ID = 28;
    public static final int EVS_ID = 14;
    public static final int ACCOUNTANCY_ID = 17;
    public static final int GK_ID = 20;
    public static final int POLITICAL_SCIENCE_ID = 27;
    public static final int BUSINESS_STUDIES_ID = 18;
    public static final int HOTEL_MANAGEMENT_ID = 31;
    public static final int BBA_ID = 21;
    public static final int ECONOMICS_ID = 16;
    public static final int SOCIOLOGY_ID = 22;
    public static final int CPT_ID = 25;
    public static final int PSYCHOLOGY_ID = 23;
    public static final int FRENCH_ID = 48;
    public static final int MAT_ID = 70;
    public static final int HISTORY_ID =40;
    public static final int VEDIC_MATH_ID =29;
    public static final int PSA_TESTS_ID =33;
    public static final int PROF_TEST_ID =15;



    /**
     * These three maps are created at declaration. That runs before the static block below, in
     * textual order, so the block finds them ready to fill.
     */
    public static final Map<Integer, Integer> SUBJECT_ID_IMAGE_MAP = new HashMap<>();
    public static final Map<Integer, String> SUBJECT_ID_NAME_MAP = new HashMap<>();
    public static final Map<Integer, String> SUBJECT_ID_SORT_NAME_MAP = new HashMap<>();


    /**
     * These are blank finals, so the static block must assign each exactly once; assigning one
     * twice, or not at all, fails compilation.
     */
    public static final Map<Integer, String> SUBJECT_ID_GRADIENT_1;
    public static final Map<Integer, String> SUBJECT_ID_GRADIENT_2;
    public static final Map<Integer, String> SUBJECTS_ANIM_JSON;
    static {
        // The values are Android resource ids from the generated R class. Every id declared at the
        // top of this class has an icon, including DEFAULT_ID. The SubjectId ids have none, so
        // get(SubjectId.MEDICINE) returns null.
        SUBJECT_ID_IMAGE_MAP.put(MATH_ID, R.drawable.ic_math_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(SCIENCE_ID, R.drawable.ic_science_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(ENGLISH_ID, R.drawable.ic_english_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(SOCIAL_SCIENCE_ID, R.drawable.ic_social_science_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(HINDI_ID, R.drawable.ic_hindi_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(SANSKRIT_ID, R.drawable.ic_sanskrit_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(PROF_TEST_ID, R.drawable.ic_proficiency_test_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(VEDIC_MATH_ID, R.drawable.ic_vedic_maths_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(PSA_TESTS_ID, R.drawable.ic_psa_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(OLYMPIAD_ID, R.drawable.ic_olympiad_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(NTSE_ID, R.drawable.ic_ntse_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(PHYSICS_ID, R.drawable.ic_physics_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(CHEMISTRY_ID, R.drawable.ic_chemistry_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(BIOLOGY_ID, R.drawable.ic_biology_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(BOTANY_ID, R.drawable.ic_botany_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(ZOOLOGY_ID, R.drawable.ic_zoology_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(ACCOUNTANCY_ID, R.drawable.ic_accountancy_icon);
        SUBJECT_ID_IMAGE_MAP.put(GK_ID, R.drawable.ic_gk_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(POLITICAL_SCIENCE_ID, R.drawable.ic_political_science_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(BUSINESS_STUDIES_ID, R.drawable.ic_business_studies_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(EVS_ID, R.drawable.ic_evs_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(HOTEL_MANAGEMENT_ID, R.drawable.ic_hotel_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(BBA_ID, R.drawable.ic_bba_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(ECONOMICS_ID, R.drawable.ic_economics_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(SOCIOLOGY_ID, R.drawable.ic_sociology);
        SUBJECT_ID_IMAGE_MAP.put(CPT_ID, R.drawable.ic_cpt_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(PSYCHOLOGY_ID, R.drawable.ic_psychology_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(HISTORY_ID, R.drawable.ic_history_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(FRENCH_ID, R.drawable.ic_french);
        SUBJECT_ID_IMAGE_MAP.put(MAT_ID, R.drawable.ic_mat_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(DEFAULT_ID, R.drawable.ic_default_white);

        // The SubjectId ids 72 to 90 share this map with the school ids. The two ranges do not
        // overlap, so no put replaces another.
        SUBJECT_ID_NAME_MAP.put(SubjectId.MEDICINE, "Medicine");
        SUBJECT_ID_NAME_MAP.put(SubjectId.OBGYN, "Obgyn");
        SUBJECT_ID_NAME_MAP.put(SubjectId.SURGERY, "Surgery");
        SUBJECT_ID_NAME_MAP.put(SubjectId.ANESTHESIA, "Anesthesia");
        SUBJECT_ID_NAME_MAP.put(SubjectId.DERMATOLOGY, "Dermatology");
        SUBJECT_ID_NAME_MAP.put(SubjectId.PSM, "PSM");
        SUBJECT_ID_NAME_MAP.put(SubjectId.OPHTHALMOLOGY, "Ophthalmology");
        SUBJECT_ID_NAME_MAP.put(SubjectId.PHARMACOLOGY, "Pharmacology");
        SUBJECT_ID_NAME_MAP.put(SubjectId.BIOCHEMISTRY, "Biochemistry");
        SUBJECT_ID_NAME_MAP.put(SubjectId.PHYSIOLOGY, "Physiology");
        SUBJECT_ID_NAME_MAP.put(SubjectId.ANATOMY, "Anatomy");
        SUBJECT_ID_NAME_MAP.put(SubjectId.PATHOLOGY, "Pathology");
        SUBJECT_ID_NAME_MAP.put(SubjectId.PEDIATRICS, "Pediatrics");
        SUBJECT_ID_NAME_MAP.put(SubjectId.ENT, "ENT");
        SUBJECT_ID_NAME_MAP.put(SubjectId.MICROBIOLOGY, "Microbiology");
        SUBJECT_ID_NAME_MAP.put(SubjectId.FMT, "FMT");
        SUBJECT_ID_NAME_MAP.put(SubjectId.PSYCHIATRY, "Psychiatry");
        SUBJECT_ID_NAME_MAP.put(SubjectId.ORTHOPEDICS, "Orthopedics");
        SUBJECT_ID_NAME_MAP.put(SubjectId.RADIOLOGY, "Radiology");


        // A name is not always a title-cased form of the constant: POLITICAL_SCIENCE_ID maps to
        // "Pol Science" and HOTEL_MANAGEMENT_ID to "HOTEL_MANAGEMENT". FRENCH_ID, MAT_ID,
        // PROF_TEST_ID, PSA_TESTS_ID and NTSE_ID have no entry, so get returns null for them.
        SUBJECT_ID_NAME_MAP.put(MATH_ID, "Math");
        SUBJECT_ID_NAME_MAP.put(SCIENCE_ID, "Science");
        SUBJECT_ID_NAME_MAP.put(ENGLISH_ID, "English");
        SUBJECT_ID_NAME_MAP.put(SOCIAL_SCIENCE_ID, "Social Science");
        SUBJECT_ID_NAME_MAP.put(HINDI_ID, "Hindi");
        SUBJECT_ID_NAME_MAP.put(SANSKRIT_ID, "Sanskrit");
        SUBJECT_ID_NAME_MAP.put(VEDIC_MATH_ID, "Vedic Math");
        SUBJECT_ID_NAME_MAP.put(OLYMPIAD_ID, "Olympiad");
        SUBJECT_ID_NAME_MAP.put(PHYSICS_ID, "Physics");
        SUBJECT_ID_NAME_MAP.put(CHEMISTRY_ID, "Chemistry");
        SUBJECT_ID_NAME_MAP.put(BIOLOGY_ID, "Biology");
        SUBJECT_ID_NAME_MAP.put(BOTANY_ID, "Botany");
        SUBJECT_ID_NAME_MAP.put(ZOOLOGY_ID, "Zoology");
        SUBJECT_ID_NAME_MAP.put(ACCOUNTANCY_ID, "Accountancy");
        SUBJECT_ID_NAME_MAP.put(GK_ID, "GK");
        SUBJECT_ID_NAME_MAP.put(POLITICAL_SCIENCE_ID, "Pol Science");
        SUBJECT_ID_NAME_MAP.put(BUSINESS_STUDIES_ID, "Business Studies");
        SUBJECT_ID_NAME_MAP.put(EVS_ID, "EVS");
        SUBJECT_ID_NAME_MAP.put(HOTEL_MANAGEMENT_ID, "HOTEL_MANAGEMENT");
        SUBJECT_ID_NAME_MAP.put(BBA_ID, "BBA");
        SUBJECT_ID_NAME_MAP.put(ECONOMICS_ID, "Economics");
        SUBJECT_ID_NAME_MAP.put(SOCIOLOGY_ID, "Sociology");
        SUBJECT_ID_NAME_MAP.put(CPT_ID, "CPT");
        SUBJECT_ID_NAME_MAP.put(PSYCHOLOGY_ID, "Psychology");
        SUBJECT_ID_NAME_MAP.put(HISTORY_ID, "History");
        // Mapping DEFAULT_ID means a lookup for id 0 returns a value rather than null.
        SUBJECT_ID_NAME_MAP.put(DEFAULT_ID, "");

        // Both gradient maps hold the same eight ids: DEFAULT_ID, MATH_ID, SCIENCE_ID, HINDI_ID,
        // PHYSICS_ID, CHEMISTRY_ID, BIOLOGY_ID and ENGLISH_ID. Any other id, such as
        // SOCIAL_SCIENCE_ID (8), gets null from both maps. Falling back to the DEFAULT_ID pair is
        // left to the caller.
        SUBJECT_ID_GRADIENT_1 = new HashMap<>();
        SUBJECT_ID_GRADIENT_2 = new HashMap<>();

        // Colors are six-digit hex RGB strings with a leading '#'. Each id's entry here pairs with
        // its entry in SUBJECT_ID_GRADIENT_2, so adding a subject to one map but not the other
        // leaves it with half a pair.
        SUBJECT_ID_GRADIENT_1.put(DEFAULT_ID, "#0DA8E1");
        SUBJECT_ID_GRADIENT_1.put(MATH_ID, "#FF79AC");
        SUBJECT_ID_GRADIENT_1.put(SCIENCE_ID, "#0BE070");
        SUBJECT_ID_GRADIENT_1.put(HINDI_ID, "#FFB47A");
        SUBJECT_ID_GRADIENT_1.put(PHYSICS_ID, "#F8C40C");
        SUBJECT_ID_GRADIENT_1.put(CHEMISTRY_ID, "#926CF5");
        SUBJECT_ID_GRADIENT_1.put(BIOLOGY_ID, "#FD570D");
        SUBJECT_ID_GRADIENT_1.put(ENGLISH_ID, "#20B691");

        SUBJECT_ID_GRADIENT_2.put(DEFAULT_ID, "#8AD3EF");
        SUBJECT_ID_GRADIENT_2.put(MATH_ID, "#FEBED6");
        SUBJECT_ID_GRADIENT_2.put(SCIENCE_ID, "#8CF0BA");
        SUBJECT_ID_GRADIENT_2.put(HINDI_ID, "#FFD1AD");
        SUBJECT_ID_GRADIENT_2.put(PHYSICS_ID, "#FCE48E");
        SUBJECT_ID_GRADIENT_2.put(CHEMISTRY_ID, "#CBB8FB");
        SUBJECT_ID_GRADIENT_2.put(BIOLOGY_ID, "#FEAE8B");
        SUBJECT_ID_GRADIENT_2.put(ENGLISH_ID, "#73D1B9");

        // The values are relative file paths under a lottie folder. There is no DEFAULT_ID entry,
        // and SOCIOLOGY_ID, HISTORY_ID and MAT_ID have none either. As a result, get returns null
        // for those ids and for every SubjectId id.
        SUBJECTS_ANIM_JSON = new HashMap<>();
        SUBJECTS_ANIM_JSON.put(MATH_ID, "lottie/subjects_anim_Json/math.json");
        SUBJECTS_ANIM_JSON.put(SCIENCE_ID, "lottie/subjects_anim_Json/science1.json");
        SUBJECTS_ANIM_JSON.put(ENGLISH_ID, "lottie/subjects_anim_Json/english.json");
        SUBJECTS_ANIM_JSON.put(SOCIAL_SCIENCE_ID, "lottie/subjects_anim_Json/social-science.json");
        SUBJECTS_ANIM_JSON.put(HINDI_ID, "lottie/subjects_anim_Json/hindi.json");
        SUBJECTS_ANIM_JSON.put(SANSKRIT_ID, "lottie/subjects_anim_Json/sanskrit.json");
        SUBJECTS_ANIM_JSON.put(PROF_TEST_ID, "lottie/subjects_anim_Json/proficiency_test.json");
        SUBJECTS_ANIM_JSON.put(VEDIC_MATH_ID, "lottie/subjects_anim_Json/vadic_math.json");
        SUBJECTS_ANIM_JSON.put(PSA_TESTS_ID, "lottie/subjects_anim_Json/psa.json");
        SUBJECTS_ANIM_JSON.put(OLYMPIAD_ID, "lottie/subjects_anim_Json/olympic.json");
        SUBJECTS_ANIM_JSON.put(NTSE_ID, "lottie/subjects_anim_Json/ntse.json");
        SUBJECTS_ANIM_JSON.put(PHYSICS_ID, "lottie/subjects_anim_Json/physics.json");
        SUBJECTS_ANIM_JSON.put(CHEMISTRY_ID, "lottie/subjects_anim_Json/chemistry.json");
        SUBJECTS_ANIM_JSON.put(BIOLOGY_ID, "lottie/subjects_anim_Json/biology.json");
        SUBJECTS_ANIM_JSON.put(BOTANY_ID, "lottie/subjects_anim_Json/botany.json");
        SUBJECTS_ANIM_JSON.put(ZOOLOGY_ID, "lottie/subjects_anim_Json/zoology.json");
        SUBJECTS_ANIM_JSON.put(ACCOUNTANCY_ID, "lottie/subjects_anim_Json/accountancy.json");
        SUBJECTS_ANIM_JSON.put(GK_ID, "lottie/subjects_anim_Json/gk.json");
        SUBJECTS_ANIM_JSON.put(POLITICAL_SCIENCE_ID, "lottie/subjects_anim_Json/political_science.json");
        SUBJECTS_ANIM_JSON.put(BUSINESS_STUDIES_ID, "lottie/subjects_anim_Json/business_studies.json");
        SUBJECTS_ANIM_JSON.put(EVS_ID, "lottie/subjects_anim_Json/evs 6.json");
        SUBJECTS_ANIM_JSON.put(HOTEL_MANAGEMENT_ID, "lottie/subjects_anim_Json/hotel.json");
        SUBJECTS_ANIM_JSON.put(BBA_ID, "lottie/subjects_anim_Json/bba.json");
        SUBJECTS_ANIM_JSON.put(ECONOMICS_ID, "lottie/subjects_anim_Json/economics.json");
        SUBJECTS_ANIM_JSON.put(CPT_ID, "lottie/subjects_anim_Json/cpt.json");
        SUBJECTS_ANIM_JSON.put(PSYCHOLOGY_ID, "lottie/subjects_anim_Json/psychology.json");
        SUBJECTS_ANIM_JSON.put(FRENCH_ID, "lottie/subjects_anim_Json/French.json");


        // Short labels exist for only nine ids: physics, chemistry, biology, math, botany,
        // zoology, English, MAT_ID and social science. MAT_ID (70) has the short name "Mat" but no
        // full name in SUBJECT_ID_NAME_MAP, so a lookup in both maps can hit one and miss the
        // other.
        SUBJECT_ID_SORT_NAME_MAP.put(PHYSICS_ID, "Phy");
        SUBJECT_ID_SORT_NAME_MAP.put(CHEMISTRY_ID, "Chem");
        SUBJECT_ID_SORT_NAME_MAP.put(BIOLOGY_ID, "Bio");
        SUBJECT_ID_SORT_NAME_MAP.put(MATH_ID, "Math");

        SUBJECT_ID_SORT_NAME_MAP.put(BOTANY_ID, "Bot");
        SUBJECT_ID_SORT_NAME_MAP.put(ZOOLOGY_ID, "Zool");
        SUBJECT_ID_SORT_NAME_MAP.put(ENGLISH_ID, "Eng");
        SUBJECT_ID_SORT_NAME_MAP.put(MAT_ID, "Mat");
        SUBJECT_ID_SORT_NAME_MAP.put(SOCIAL_SCIENCE_ID, "S. Sci");
    }

    /**
     * Interface fields are implicitly public static final. The static block above can use them
     * even though they are declared below, because they belong to a separate nested type. This
     * DEFAULT_ID has the same value, 0, as the outer DEFAULT_ID.
     */
    public interface SubjectId {
        int DEFAULT_ID = 0;

        /**
         * The values run from 72 to 90 without gaps, one per subject. All of them lie above every
         * outer id, the largest of which is MAT_ID at 70.
         */
        int MEDICINE = 72;
        int OBGYN = 73;
        int SURGERY = 74;
        int ANESTHESIA = 75;
        int DERMATOLOGY = 76;
        int PSM = 77;
        int OPHTHALMOLOGY = 78;
        int PHARMACOLOGY = 79;
        int BIOCHEMISTRY = 80;
        int PHYSIOLOGY = 81;
        int ANATOMY = 82;
        int PATHOLOGY = 83;
        int PEDIATRICS = 84;
        int ENT = 85;
        int MICROBIOLOGY = 86;
        int FMT = 87;
        int PSYCHIATRY = 88;
        int ORTHOPEDICS = 89;
        int RADIOLOGY = 90;

    }
}
