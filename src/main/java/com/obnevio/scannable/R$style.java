/*
 * Declares 913 int constants, one per named style, for other code to pass to any platform call
 * that takes a style or theme resource id. No method here reads or writes them. Each field is a
 * public static final int set from a literal, so it is a compile-time constant. javac copies its
 * value into every class that names it, and such a class keeps the old number until that class is
 * recompiled. Names are flat identifiers, and neither a field's position nor its neighbours fix
 * its value, so each number must be read off its own line.
 */
package com.obnevio.scannable;

/**
 * Marked final, so no subclass can exist. With the private constructor at the end, the class is
 * never instantiated and serves only as a holder reached through static access such as
 * R$style.CardView. The dollar sign is a legal Java identifier character, so this is an ordinary
 * top-level class name in the package.
 */
public final class R$style {
    /**
     * Lowest value in the class, on the first field. The highest, 2131952528, sits on the last
     * field, so the class spans 2131952528 − 2131951616 + 1 = 913 integers, the same as its field
     * count. A field added later needs a value that no existing line already holds, or two names
     * would select the same style entry.
     */
    public static final int AccountSpinnerBusinessName = 2131951616;
    /**
     * Underscores carry no structure in Java. ActionBar_Markup_Overflow is one flat identifier,
     * not a member of any ActionBar or Markup type, and renaming it means editing every class that
     * spells it out and recompiling them.
     */
    public static final int ActionBar_Markup_Overflow = 2131951617;
    public static final int ActionButton_Overflow_Default = 2131951618;
    public static final int ActionModeGray = 2131951619;
    public static final int ActionModeTitleWhite = 2131951620;
    /**
     * The five Album_ fields hold consecutive values, 2131951621 through 2131951625, in the same
     * order as their lines. That lockstep holds for plain runs like this one but breaks in several
     * places further down, so it cannot be assumed when looking a value up.
     */
    public static final int Album_ActionBar = 2131951621;
    public static final int Album_ActionBar_Subtitle = 2131951622;
    public static final int Album_ActionBar_Title = 2131951623;
    public static final int Album_AppCompatRadioButton = 2131951624;
    public static final int Album_Dialog_Folder = 2131951625;
    public static final int AlertDialog_AppCompat = 2131951626;
    public static final int AlertDialog_AppCompat_Light = 2131951627;
    public static final int Animation_AppCompat_Dialog = 2131951628;
    public static final int Animation_AppCompat_DropDownUp = 2131951629;
    public static final int Animation_AppCompat_Tooltip = 2131951630;
    public static final int Animation_Design_BottomSheetDialog = 2131951631;
    public static final int Animation_Progress = 2131951632;
    public static final int AutoCompleteTextViewAppTheme = 2131951633;
    /**
     * Base_AlertDialog_AppCompat (2131951634) and AlertDialog_AppCompat (2131951626) differ only
     * by the Base_ prefix, yet their values are eight apart. Each prefixed name is a separate
     * constant, and passing one where the other was meant selects a different style entry.
     */
    public static final int Base_AlertDialog_AppCompat = 2131951634;
    public static final int Base_AlertDialog_AppCompat_Light = 2131951635;
    public static final int Base_Animation_AppCompat_Dialog = 2131951636;
    public static final int Base_Animation_AppCompat_DropDownUp = 2131951637;
    public static final int Base_Animation_AppCompat_Tooltip = 2131951638;
    /**
     * Base_CardView holds 2131951639, while the unprefixed CardView further down holds 2131951846.
     * The two names are unrelated ints despite the shared word.
     */
    public static final int Base_CardView = 2131951639;
    public static final int Base_DarkToolbar_Style = 2131951640;
    /**
     * Value order and line order cross here. Base_DialogWindowTitleBackground_AppCompat comes
     * first in the file but holds 2131951642, one more than Base_DialogWindowTitle_AppCompat on
     * the next line with 2131951641. Copying the previous line and adding one would give
     * 2131951643, which already belongs to Base_TextAppearance_AppCompat just below.
     */
    public static final int Base_DialogWindowTitleBackground_AppCompat = 2131951642;
    public static final int Base_DialogWindowTitle_AppCompat = 2131951641;
    /**
     * From here through Base_TextAppearance_Widget_AppCompat_Toolbar_Title, the 49 TextAppearance
     * constants run from 2131951643 to 2131951691, one per field, with no crossing inside the
     * block.
     */
    public static final int Base_TextAppearance_AppCompat = 2131951643;
    public static final int Base_TextAppearance_AppCompat_Body1 = 2131951644;
    public static final int Base_TextAppearance_AppCompat_Body2 = 2131951645;
    public static final int Base_TextAppearance_AppCompat_Button = 2131951646;
    public static final int Base_TextAppearance_AppCompat_Caption = 2131951647;
    public static final int Base_TextAppearance_AppCompat_Display1 = 2131951648;
    public static final int Base_TextAppearance_AppCompat_Display2 = 2131951649;
    public static final int Base_TextAppearance_AppCompat_Display3 = 2131951650;
    public static final int Base_TextAppearance_AppCompat_Display4 = 2131951651;
    public static final int Base_TextAppearance_AppCompat_Headline = 2131951652;
    public static final int Base_TextAppearance_AppCompat_Inverse = 2131951653;
    public static final int Base_TextAppearance_AppCompat_Large = 2131951654;
    public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131951655;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131951656;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131951657;
    public static final int Base_TextAppearance_AppCompat_Medium = 2131951658;
    public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131951659;
    public static final int Base_TextAppearance_AppCompat_Menu = 2131951660;
    public static final int Base_TextAppearance_AppCompat_SearchResult = 2131951661;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131951662;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131951663;
    public static final int Base_TextAppearance_AppCompat_Small = 2131951664;
    public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131951665;
    public static final int Base_TextAppearance_AppCompat_Subhead = 2131951666;
    public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131951667;
    public static final int Base_TextAppearance_AppCompat_Title = 2131951668;
    public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131951669;
    public static final int Base_TextAppearance_AppCompat_Tooltip = 2131951670;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131951671;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131951672;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131951673;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131951674;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131951675;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131951676;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131951677;
    public static final int Base_TextAppearance_AppCompat_Widget_Button = 2131951678;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131951679;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 2131951680;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2131951681;
    public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131951682;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131951683;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131951684;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131951685;
    public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131951686;
    public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131951687;
    public static final int Base_TextAppearance_Evernote_Widget_ActionBar_Title = 2131951688;
    public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131951689;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131951690;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131951691;
    /**
     * The nine Base_ThemeOverlay_ fields come before the Base_Theme_ fields in the file, but their
     * values, 2131951727 to 2131951735, are higher than the whole Base_Theme_ run below. Reading
     * top to bottom, the value jumps forward 36 here, from 2131951691, and back 43 on the first
     * Base_Theme_ field.
     */
    public static final int Base_ThemeOverlay_AppCompat = 2131951727;
    public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131951728;
    public static final int Base_ThemeOverlay_AppCompat_Dark = 2131951729;
    public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131951730;
    public static final int Base_ThemeOverlay_AppCompat_Dialog = 2131951731;
    public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2131951732;
    public static final int Base_ThemeOverlay_AppCompat_Light = 2131951733;
    /**
     * The two MaterialComponents dialog overlays, 2131951734 and 2131951735, follow the seven
     * AppCompat overlays above them, which end at 2131951733.
     */
    public static final int Base_ThemeOverlay_MaterialComponents_Dialog = 2131951734;
    public static final int Base_ThemeOverlay_MaterialComponents_Dialog_Alert = 2131951735;
    /**
     * First of 35 Base_Theme_ constants, ending at
     * Base_Theme_MaterialComponents_Light_Dialog_MinWidth. Their values fill 2131951692 to
     * 2131951726 and use none of the overlay numbers above.
     */
    public static final int Base_Theme_AppCompat = 2131951692;
    public static final int Base_Theme_AppCompat_CompactMenu = 2131951693;
    public static final int Base_Theme_AppCompat_Dialog = 2131951694;
    /**
     * DialogWhenLarge is listed before the Dialog_ variants but holds 2131951698. That is after
     * Dialog (694), Dialog_Alert (695), Dialog_FixedSize (696) and Dialog_MinWidth (697). The same
     * shift recurs in the Light, MaterialComponents and MaterialComponents_Light families below,
     * each time putting WhenLarge four past its plain Dialog value.
     */
    public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131951698;
    public static final int Base_Theme_AppCompat_Dialog_Alert = 2131951695;
    public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131951696;
    public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2131951697;
    public static final int Base_Theme_AppCompat_Light = 2131951699;
    public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131951700;
    public static final int Base_Theme_AppCompat_Light_Dialog = 2131951701;
    /**
     * Same pattern: Light_Dialog is 2131951701 and Light_DialogWhenLarge is 2131951705, with
     * Alert, FixedSize and MinWidth taking 702 to 704 between them.
     */
    public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131951705;
    public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2131951702;
    public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131951703;
    public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131951704;
    public static final int Base_Theme_Evernote_Dark = 2131951706;
    public static final int Base_Theme_Evernote_Dark_Dialog = 2131951707;
    public static final int Base_Theme_Evernote_Light = 2131951708;
    public static final int Base_Theme_Evernote_Light_Dialog = 2131951709;
    /**
     * Each _Bridge variant is one above its base here. Base_Theme_MaterialComponents is 2131951710
     * and its _Bridge is 2131951711, and the Light pair further down follows the same step at
     * 2131951718 and 2131951719.
     */
    public static final int Base_Theme_MaterialComponents = 2131951710;
    public static final int Base_Theme_MaterialComponents_Bridge = 2131951711;
    public static final int Base_Theme_MaterialComponents_CompactMenu = 2131951712;
    public static final int Base_Theme_MaterialComponents_Dialog = 2131951713;
    /**
     * Base_Theme_MaterialComponents_DialogWhenLarge holds 2131951717, four past
     * Base_Theme_MaterialComponents_Dialog at 2131951713, matching the AppCompat families.
     */
    public static final int Base_Theme_MaterialComponents_DialogWhenLarge = 2131951717;
    public static final int Base_Theme_MaterialComponents_Dialog_Alert = 2131951714;
    public static final int Base_Theme_MaterialComponents_Dialog_FixedSize = 2131951715;
    public static final int Base_Theme_MaterialComponents_Dialog_MinWidth = 2131951716;
    public static final int Base_Theme_MaterialComponents_Light = 2131951718;
    public static final int Base_Theme_MaterialComponents_Light_Bridge = 2131951719;
    public static final int Base_Theme_MaterialComponents_Light_DarkActionBar = 2131951720;
    public static final int Base_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131951721;
    public static final int Base_Theme_MaterialComponents_Light_Dialog = 2131951722;
    /**
     * This Light_DialogWhenLarge holds 2131951726, the top of the Base_Theme_ range and four past
     * Light_Dialog at 2131951722.
     */
    public static final int Base_Theme_MaterialComponents_Light_DialogWhenLarge = 2131951726;
    public static final int Base_Theme_MaterialComponents_Light_Dialog_Alert = 2131951723;
    public static final int Base_Theme_MaterialComponents_Light_Dialog_FixedSize = 2131951724;
    public static final int Base_Theme_MaterialComponents_Light_Dialog_MinWidth = 2131951725;
    /**
     * Base_Translucent is listed among the Base_ themes but holds 2131951838, far from its
     * neighbours at 2131951725 above and 2131951743 below. Its value falls between
     * BasePopUpActivity (2131951837) and BindMobileDialog (2131951839) further down, so the value
     * run there is continuous only when this field is counted in.
     */
    public static final int Base_Translucent = 2131951838;
    /**
     * The two Base_V14_ThemeOverlay_ fields take 2131951743 and 2131951744. That places them after
     * the seven Base_V14_Theme_ fields listed below them (2131951736 to 2131951742), repeating the
     * overlay-after-theme value order of the unversioned block.
     */
    public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog = 2131951743;
    public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog_Alert = 2131951744;
    public static final int Base_V14_Theme_MaterialComponents = 2131951736;
    public static final int Base_V14_Theme_MaterialComponents_Bridge = 2131951737;
    public static final int Base_V14_Theme_MaterialComponents_Dialog = 2131951738;
    public static final int Base_V14_Theme_MaterialComponents_Light = 2131951739;
    public static final int Base_V14_Theme_MaterialComponents_Light_Bridge = 2131951740;
    public static final int Base_V14_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131951741;
    public static final int Base_V14_Theme_MaterialComponents_Light_Dialog = 2131951742;
    public static final int Base_V16_Theme_Evernote_Dark = 2131951745;
    public static final int Base_V16_Theme_Evernote_Dark_Dialog = 2131951746;
    public static final int Base_V16_Theme_Evernote_Light = 2131951747;
    public static final int Base_V16_Theme_Evernote_Light_Dialog = 2131951748;
    /**
     * Base_V21_ThemeOverlay_AppCompat_Dialog holds 2131951753, one past the last Base_V21_Theme_
     * value, 2131951752, even though it is listed first.
     */
    public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2131951753;
    public static final int Base_V21_Theme_AppCompat = 2131951749;
    public static final int Base_V21_Theme_AppCompat_Dialog = 2131951750;
    public static final int Base_V21_Theme_AppCompat_Light = 2131951751;
    public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131951752;
    /**
     * The V22, V23, V26 and V28 AppCompat themes come in plain and Light pairs with adjacent
     * values, plain first. The pairs are 2131951754 and 2131951755 here, then 756/757, 758/759 and
     * 765/766.
     */
    public static final int Base_V22_Theme_AppCompat = 2131951754;
    public static final int Base_V22_Theme_AppCompat_Light = 2131951755;
    public static final int Base_V23_Theme_AppCompat = 2131951756;
    public static final int Base_V23_Theme_AppCompat_Light = 2131951757;
    public static final int Base_V26_Theme_AppCompat = 2131951758;
    public static final int Base_V26_Theme_AppCompat_Light = 2131951759;
    /**
     * Base_V26_Widget_AppCompat_Toolbar (2131951760) is the only widget entry in the versioned run
     * before the Base_V7_ names. Its value follows the V26 theme pair directly.
     */
    public static final int Base_V26_Widget_AppCompat_Toolbar = 2131951760;
    public static final int Base_V27_Theme_Evernote_Dark = 2131951761;
    public static final int Base_V27_Theme_Evernote_Dark_Dialog = 2131951762;
    public static final int Base_V27_Theme_Evernote_Light = 2131951763;
    public static final int Base_V27_Theme_Evernote_Light_Dialog = 2131951764;
    public static final int Base_V28_Theme_AppCompat = 2131951765;
    public static final int Base_V28_Theme_AppCompat_Light = 2131951766;
    /**
     * Base_V7_ThemeOverlay_AppCompat_Dialog (2131951771) again comes before the four
     * Base_V7_Theme_ fields in the file but after them in value, since they hold 2131951767 to
     * 2131951770. The three Base_V7_Widget_ fields then continue at 2131951772.
     */
    public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2131951771;
    public static final int Base_V7_Theme_AppCompat = 2131951767;
    public static final int Base_V7_Theme_AppCompat_Dialog = 2131951768;
    public static final int Base_V7_Theme_AppCompat_Light = 2131951769;
    public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2131951770;
    public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2131951772;
    public static final int Base_V7_Widget_AppCompat_EditText = 2131951773;
    public static final int Base_V7_Widget_AppCompat_Toolbar = 2131951774;
    /**
     * Start of the Base_Widget_AppCompat_ constants, running from 2131951775 to
     * Base_Widget_AppCompat_Toolbar_Button_Navigation at 2131951832. Inside the block, the Button
     * and ButtonBar names cross, as shown below.
     */
    public static final int Base_Widget_AppCompat_ActionBar = 2131951775;
    public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131951776;
    public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131951777;
    public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131951778;
    public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131951779;
    public static final int Base_Widget_AppCompat_ActionButton = 2131951780;
    public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131951781;
    public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131951782;
    public static final int Base_Widget_AppCompat_ActionMode = 2131951783;
    public static final int Base_Widget_AppCompat_ActivityChooserView = 2131951784;
    public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131951785;
    public static final int Base_Widget_AppCompat_Button = 2131951786;
    /**
     * Base_Widget_AppCompat_ButtonBar is listed before the Button_ variants, yet it holds
     * 2131951792, above Button_Small at 2131951791. ButtonBar_AlertDialog follows at 2131951793.
     */
    public static final int Base_Widget_AppCompat_ButtonBar = 2131951792;
    public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2131951793;
    public static final int Base_Widget_AppCompat_Button_Borderless = 2131951787;
    public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2131951788;
    /**
     * Not the same as Base_Widget_AppCompat_ButtonBar_AlertDialog a few fields up. This name has
     * Button_ButtonBar and holds 2131951789, while the other has only ButtonBar and holds
     * 2131951793, so a dropped word quietly picks the other style.
     */
    public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131951789;
    public static final int Base_Widget_AppCompat_Button_Colored = 2131951790;
    public static final int Base_Widget_AppCompat_Button_Small = 2131951791;
    public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2131951794;
    public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2131951795;
    public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131951796;
    public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131951797;
    public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2131951798;
    public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131951799;
    public static final int Base_Widget_AppCompat_EditText = 2131951800;
    public static final int Base_Widget_AppCompat_ImageButton = 2131951801;
    public static final int Base_Widget_AppCompat_Light_ActionBar = 2131951802;
    public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131951803;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131951804;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131951805;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131951806;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131951807;
    public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131951808;
    public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131951809;
    public static final int Base_Widget_AppCompat_ListMenuView = 2131951810;
    public static final int Base_Widget_AppCompat_ListPopupWindow = 2131951811;
    public static final int Base_Widget_AppCompat_ListView = 2131951812;
    public static final int Base_Widget_AppCompat_ListView_DropDown = 2131951813;
    public static final int Base_Widget_AppCompat_ListView_Menu = 2131951814;
    public static final int Base_Widget_AppCompat_PopupMenu = 2131951815;
    public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131951816;
    public static final int Base_Widget_AppCompat_PopupWindow = 2131951817;
    public static final int Base_Widget_AppCompat_ProgressBar = 2131951818;
    public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131951819;
    public static final int Base_Widget_AppCompat_RatingBar = 2131951820;
    public static final int Base_Widget_AppCompat_RatingBar_Indicator = 2131951821;
    public static final int Base_Widget_AppCompat_RatingBar_Small = 2131951822;
    public static final int Base_Widget_AppCompat_SearchView = 2131951823;
    public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2131951824;
    public static final int Base_Widget_AppCompat_SeekBar = 2131951825;
    public static final int Base_Widget_AppCompat_SeekBar_Discrete = 2131951826;
    public static final int Base_Widget_AppCompat_Spinner = 2131951827;
    public static final int Base_Widget_AppCompat_Spinner_Underlined = 2131951828;
    public static final int Base_Widget_AppCompat_TextView = 2131951829;
    public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2131951830;
    public static final int Base_Widget_AppCompat_Toolbar = 2131951831;
    public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131951832;
    /**
     * The design TabLayout base (2131951833) is followed by the three
     * Base_Widget_MaterialComponents_ fields at 2131951834 to 2131951836, closing the Base_
     * underscore names.
     */
    public static final int Base_Widget_Design_TabLayout = 2131951833;
    public static final int Base_Widget_MaterialComponents_Chip = 2131951834;
    public static final int Base_Widget_MaterialComponents_TextInputEditText = 2131951835;
    public static final int Base_Widget_MaterialComponents_TextInputLayout = 2131951836;
    /**
     * BasePopUpActivity (2131951837) appears after every Base_ underscore name. The next value,
     * 2131951838, belongs to Base_Translucent higher up, not to BindMobileDialog on the next line,
     * which holds 2131951839.
     */
    public static final int BasePopUpActivity = 2131951837;
    public static final int BindMobileDialog = 2131951839;
    public static final int BottomDialog_Animation = 2131951840;
    public static final int ButtonAppTheme = 2131951841;
    /**
     * CanvasConfigToolButton and its LeftColor and LeftSize forms take 2131951842 to 2131951844 in
     * line order.
     */
    public static final int CanvasConfigToolButton = 2131951842;
    public static final int CanvasConfigToolButtonLeftColor = 2131951843;
    public static final int CanvasConfigToolButtonLeftSize = 2131951844;
    public static final int CardDialog = 2131951845;
    /**
     * CardView (2131951846), with CardView_Dark and CardView_Light at 2131951847 and 2131951848,
     * is a different constant from Base_CardView (2131951639) near the top.
     */
    public static final int CardView = 2131951846;
    public static final int CardView_Dark = 2131951847;
    public static final int CardView_Light = 2131951848;
    public static final int CheckBoxAppTheme = 2131951849;
    public static final int ClaimScreen = 2131951850;
    public static final int CustomPreferencesHoloLight = 2131951851;
    public static final int CustomPreferencesHoloLight_Lollipop_Tablet = 2131951852;
    public static final int DialogAppThemeLight = 2131951853;
    public static final int DialogButton = 2131951854;
    public static final int DialogNoAnimation = 2131951855;
    public static final int ENActionBar_Style = 2131951856;
    public static final int EditTextAppTheme = 2131951857;
    public static final int EditTextAppTheme_Hint = 2131951858;
    public static final int EmailActivity = 2131951859;
    public static final int FitsSystemWindowsFalse = 2131951860;
    /**
     * FullScreenBaseDialogTheme, FullScreenDialogTheme and FullScreenLoadingDialogTheme take
     * 2131951861 to 2131951863 in line order. The lowercase full_screen_dialog_style far below
     * (2131952403) is a separate constant, since Java names are case-sensitive.
     */
    public static final int FullScreenBaseDialogTheme = 2131951861;
    public static final int FullScreenDialogTheme = 2131951862;
    public static final int FullScreenLoadingDialogTheme = 2131951863;
    public static final int GreenToolbarStyle = 2131951864;
    public static final int HelpDialog = 2131951865;
    public static final int HoloLightTranslucent = 2131951866;
    /**
     * HoloLightTranslucentBase is listed before HoloLightTranslucent_NoTitleBar but holds
     * 2131951868, one above that field's 2131951867. The plain HoloLightTranslucent holds
     * 2131951866.
     */
    public static final int HoloLightTranslucentBase = 2131951868;
    public static final int HoloLightTranslucent_NoTitleBar = 2131951867;
    public static final int ImageButtonAppTheme = 2131951869;
    public static final int LandingPagerSlidingTabStrip = 2131951870;
    /**
     * The four LandingScreen constants cross the same way. LandingScreen is 2131951871,
     * LandingScreen_NoTitle is 2131951872 though listed last, LandingScreenV7 is 2131951873 and
     * LandingScreenVisualCleanup is 2131951874.
     */
    public static final int LandingScreen = 2131951871;
    public static final int LandingScreenV7 = 2131951873;
    public static final int LandingScreenVisualCleanup = 2131951874;
    public static final int LandingScreen_NoTitle = 2131951872;
    public static final int MessageCardDialog = 2131951875;
    public static final int MiddleTabDialogText = 2131951876;
    public static final int NewButtonBar = 2131951877;
    public static final int NoteEditorRightDrawerPopup = 2131951878;
    public static final int OCR_ActionBar = 2131951879;
    /**
     * A plain style and its _Tablet twin hold adjacent values, 2131951880 and 2131951881. The same
     * pairing appears for TextAppearance_TabPageIndicator (2131952057/2131952058) and
     * Widget_TabPageIndicator (2131952325/2131952326).
     */
    public static final int PageIndicatorDefaults = 2131951880;
    public static final int PageIndicatorDefaults_Tablet = 2131951881;
    public static final int PinButtonStyle = 2131951882;
    public static final int PinLockButtonNumberStyle = 2131951883;
    public static final int PinLockButtonTextStyle = 2131951884;
    /**
     * The Platform_ constants run from 2131951885 to 2131951898 field by field, plain before Light
     * in each pair. This includes the V21 and V25 versioned pairs at 894/895 and 896/897.
     */
    public static final int Platform_AppCompat = 2131951885;
    public static final int Platform_AppCompat_Light = 2131951886;
    public static final int Platform_MaterialComponents = 2131951887;
    public static final int Platform_MaterialComponents_Dialog = 2131951888;
    public static final int Platform_MaterialComponents_Light = 2131951889;
    public static final int Platform_MaterialComponents_Light_Dialog = 2131951890;
    public static final int Platform_ThemeOverlay_AppCompat = 2131951891;
    public static final int Platform_ThemeOverlay_AppCompat_Dark = 2131951892;
    public static final int Platform_ThemeOverlay_AppCompat_Light = 2131951893;
    public static final int Platform_V21_AppCompat = 2131951894;
    public static final int Platform_V21_AppCompat_Light = 2131951895;
    public static final int Platform_V25_AppCompat = 2131951896;
    public static final int Platform_V25_AppCompat_Light = 2131951897;
    public static final int Platform_Widget_AppCompat_Spinner = 2131951898;
    public static final int PopUpActivity = 2131951899;
    public static final int PopupBottomAnimation = 2131951900;
    /**
     * Preference (2131951901) begins the largest crossing in the class. The nine unprefixed
     * Preference names listed next, PreferenceCategoryTitleTextStyle through
     * PreferenceThemeOverlay_v14_Material, hold 2131951923 to 2131951931. The 21 Preference_ names
     * listed after them hold 2131951902 to 2131951922.
     */
    public static final int Preference = 2131951901;
    public static final int PreferenceCategoryTitleTextStyle = 2131951923;
    /**
     * PreferenceFragment is 2131951924, and its _Material form, 2131951925, is listed two fields
     * later. PreferenceFragmentList (2131951926) and PreferenceFragmentList_Material (2131951927)
     * come between them.
     */
    public static final int PreferenceFragment = 2131951924;
    public static final int PreferenceFragmentList = 2131951926;
    public static final int PreferenceFragmentList_Material = 2131951927;
    public static final int PreferenceFragment_Material = 2131951925;
    public static final int PreferenceSummaryTextStyle = 2131951928;
    public static final int PreferenceThemeOverlay = 2131951929;
    /**
     * The version tag here is a lowercase v14, unlike the Base_V14_ names. Java matches
     * identifiers case by case, so a reference written with V14 would not compile against this
     * field.
     */
    public static final int PreferenceThemeOverlay_v14 = 2131951930;
    public static final int PreferenceThemeOverlay_v14_Material = 2131951931;
    /**
     * Preference_Category, at 2131951902, is one past Preference, so the value run resumes here
     * after the nine higher values listed above.
     */
    public static final int Preference_Category = 2131951902;
    public static final int Preference_Category_Material = 2131951903;
    public static final int Preference_CheckBoxPreference = 2131951904;
    public static final int Preference_CheckBoxPreference_Material = 2131951905;
    public static final int Preference_DialogPreference = 2131951906;
    public static final int Preference_DialogPreference_EditTextPreference = 2131951907;
    public static final int Preference_DialogPreference_EditTextPreference_Material = 2131951908;
    public static final int Preference_DialogPreference_Material = 2131951909;
    public static final int Preference_DropDown = 2131951910;
    public static final int Preference_DropDown_Material = 2131951911;
    public static final int Preference_Information = 2131951912;
    public static final int Preference_Information_Material = 2131951913;
    public static final int Preference_Material = 2131951914;
    public static final int Preference_PreferenceScreen = 2131951915;
    public static final int Preference_PreferenceScreen_Material = 2131951916;
    public static final int Preference_SeekBarPreference = 2131951917;
    public static final int Preference_SeekBarPreference_Material = 2131951918;
    /**
     * SwitchPreference (2131951919) and SwitchPreference_Material (2131951920) come before the
     * Compat pair in value. In the file, SwitchPreference_Material is listed last, after
     * SwitchPreferenceCompat (2131951921) and SwitchPreferenceCompat_Material (2131951922).
     */
    public static final int Preference_SwitchPreference = 2131951919;
    public static final int Preference_SwitchPreferenceCompat = 2131951921;
    public static final int Preference_SwitchPreferenceCompat_Material = 2131951922;
    public static final int Preference_SwitchPreference_Material = 2131951920;
    /**
     * PricingCarouselTheme and its _Opaque form take 2131951932 and 2131951933, one past the top
     * of the Preference block at 2131951931.
     */
    public static final int PricingCarouselTheme = 2131951932;
    public static final int PricingCarouselTheme_Opaque = 2131951933;
    public static final int ProfileActivity = 2131951934;
    public static final int QuickNoteDialog = 2131951935;
    public static final int Redesign_Button_Save_CheckMark = 2131951936;
    public static final int ResizableScreenTheme = 2131951937;
    public static final int RightDrawerPopup = 2131951938;
    /**
     * The RtlOverlay_ constants hold 2131951939 to 2131951953. Within them, SearchView_MagIcon
     * (2131951953) is listed before the five Search_DropDown names but comes after them in value,
     * since they hold 2131951948 to 2131951952.
     */
    public static final int RtlOverlay_DialogWindowTitle_AppCompat = 2131951939;
    public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131951940;
    public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 2131951941;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131951942;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131951943;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Shortcut = 2131951944;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_SubmenuArrow = 2131951945;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131951946;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Title = 2131951947;
    public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131951953;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131951948;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131951949;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131951950;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131951951;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131951952;
    /**
     * The two RtlUnderlay_ fields continue directly at 2131951954 and 2131951955, after the last
     * RtlOverlay_ value.
     */
    public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 2131951954;
    public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 2131951955;
    public static final int ShareActivityTheme = 2131951956;
    public static final int ShareNoteDialog = 2131951957;
    /**
     * DaltetroColoredButton and its two variants break the alphabetical line order, sitting
     * between ShareNoteDialog and StandardDialogTheme. Their values, 2131951958 to 2131951960,
     * fill the gap between those two fields (2131951957 and 2131951961), so the value run stays
     * continuous across them.
     */
    public static final int DaltetroColoredButton = 2131951958;
    public static final int DaltetroColoredButton_Evernote = 2131951959;
    public static final int DaltetroColoredButton_Turqoise = 2131951960;
    public static final int StandardDialogTheme = 2131951961;
    public static final int SwitchCompatStyle = 2131951962;
    /**
     * TextAppearanceENBody, its two EN siblings and TextAppearance_Dialog_Highlight take
     * 2131952062 to 2131952065. That is above the rest of the TextAppearance names, which end at
     * 2131952061 on TextAppearance_Widget_AppCompat_Toolbar_Title, though in the file these four
     * precede or sit among them.
     */
    public static final int TextAppearanceENBody = 2131952062;
    public static final int TextAppearanceENBodySecondary = 2131952063;
    public static final int TextAppearanceENSubheaderMainBody = 2131952064;
    /**
     * TextAppearance_AppCompat starts the main TextAppearance run at 2131951963, one past
     * SwitchCompatStyle (2131951962), the field listed just before the EN names.
     */
    public static final int TextAppearance_AppCompat = 2131951963;
    public static final int TextAppearance_AppCompat_Body1 = 2131951964;
    public static final int TextAppearance_AppCompat_Body2 = 2131951965;
    public static final int TextAppearance_AppCompat_Button = 2131951966;
    public static final int TextAppearance_AppCompat_Caption = 2131951967;
    public static final int TextAppearance_AppCompat_Display1 = 2131951968;
    public static final int TextAppearance_AppCompat_Display2 = 2131951969;
    public static final int TextAppearance_AppCompat_Display3 = 2131951970;
    public static final int TextAppearance_AppCompat_Display4 = 2131951971;
    public static final int TextAppearance_AppCompat_Headline = 2131951972;
    public static final int TextAppearance_AppCompat_Inverse = 2131951973;
    public static final int TextAppearance_AppCompat_Large = 2131951974;
    public static final int TextAppearance_AppCompat_Large_Inverse = 2131951975;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131951976;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131951977;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131951978;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131951979;
    public static final int TextAppearance_AppCompat_Medium = 2131951980;
    public static final int TextAppearance_AppCompat_Medium_Inverse = 2131951981;
    public static final int TextAppearance_AppCompat_Menu = 2131951982;
    public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131951983;
    public static final int TextAppearance_AppCompat_SearchResult_Title = 2131951984;
    public static final int TextAppearance_AppCompat_Small = 2131951985;
    public static final int TextAppearance_AppCompat_Small_Inverse = 2131951986;
    public static final int TextAppearance_AppCompat_Subhead = 2131951987;
    public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131951988;
    public static final int TextAppearance_AppCompat_Title = 2131951989;
    public static final int TextAppearance_AppCompat_Title_Inverse = 2131951990;
    public static final int TextAppearance_AppCompat_Tooltip = 2131951991;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131951992;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131951993;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131951994;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131951995;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131951996;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131951997;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131951998;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131951999;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131952000;
    public static final int TextAppearance_AppCompat_Widget_Button = 2131952001;
    public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131952002;
    public static final int TextAppearance_AppCompat_Widget_Button_Colored = 2131952003;
    public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 2131952004;
    public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131952005;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131952006;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131952007;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131952008;
    public static final int TextAppearance_AppCompat_Widget_Switch = 2131952009;
    public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131952010;
    /**
     * The ten TextAppearance_Compat_Notification constants run from 2131952011 to 2131952020. Each
     * _Media variant is one above its base; for example, Info is 2131952012 and Info_Media is
     * 2131952013.
     */
    public static final int TextAppearance_Compat_Notification = 2131952011;
    public static final int TextAppearance_Compat_Notification_Info = 2131952012;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131952013;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131952014;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131952015;
    public static final int TextAppearance_Compat_Notification_Media = 2131952016;
    public static final int TextAppearance_Compat_Notification_Time = 2131952017;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131952018;
    public static final int TextAppearance_Compat_Notification_Title = 2131952019;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131952020;
    /**
     * The eight TextAppearance_Design_ constants take 2131952021 to 2131952028 in line order,
     * ending with Design_Tab.
     */
    public static final int TextAppearance_Design_CollapsingToolbar_Expanded = 2131952021;
    public static final int TextAppearance_Design_Counter = 2131952022;
    public static final int TextAppearance_Design_Counter_Overflow = 2131952023;
    public static final int TextAppearance_Design_Error = 2131952024;
    public static final int TextAppearance_Design_HelperText = 2131952025;
    public static final int TextAppearance_Design_Hint = 2131952026;
    public static final int TextAppearance_Design_Snackbar_Message = 2131952027;
    public static final int TextAppearance_Design_Tab = 2131952028;
    /**
     * TextAppearance_Dialog_Highlight is listed between fields holding 2131952028 and 2131952029,
     * yet its own value, 2131952065, is the last of the whole TextAppearance group.
     */
    public static final int TextAppearance_Dialog_Highlight = 2131952065;
    public static final int TextAppearance_Evernote_CollapsingToolbar = 2131952029;
    public static final int TextAppearance_Evernote_Description = 2131952030;
    public static final int TextAppearance_Evernote_Error = 2131952031;
    public static final int TextAppearance_Evernote_FloatLabel = 2131952032;
    public static final int TextAppearance_Evernote_FloatLabel_UserSetup = 2131952033;
    public static final int TextAppearance_Evernote_Tab = 2131952034;
    public static final int TextAppearance_Evernote_Title = 2131952035;
    public static final int TextAppearance_Evernote_Widget_ActionBar_Subtitle = 2131952036;
    public static final int TextAppearance_Evernote_Widget_ActionBar_Title = 2131952037;
    public static final int TextAppearance_Evernote_Widget_ActionMode_Title = 2131952038;
    public static final int TextAppearance_MaterialCalendarWidget_Date = 2131952039;
    public static final int TextAppearance_MaterialCalendarWidget_Header = 2131952040;
    public static final int TextAppearance_MaterialCalendarWidget_WeekDay = 2131952041;
    /**
     * The fifteen TextAppearance_MaterialComponents_ constants, Body1 through Tab, take 2131952042
     * to 2131952056 in line order.
     */
    public static final int TextAppearance_MaterialComponents_Body1 = 2131952042;
    public static final int TextAppearance_MaterialComponents_Body2 = 2131952043;
    public static final int TextAppearance_MaterialComponents_Button = 2131952044;
    public static final int TextAppearance_MaterialComponents_Caption = 2131952045;
    public static final int TextAppearance_MaterialComponents_Chip = 2131952046;
    public static final int TextAppearance_MaterialComponents_Headline1 = 2131952047;
    public static final int TextAppearance_MaterialComponents_Headline2 = 2131952048;
    public static final int TextAppearance_MaterialComponents_Headline3 = 2131952049;
    public static final int TextAppearance_MaterialComponents_Headline4 = 2131952050;
    public static final int TextAppearance_MaterialComponents_Headline5 = 2131952051;
    public static final int TextAppearance_MaterialComponents_Headline6 = 2131952052;
    public static final int TextAppearance_MaterialComponents_Overline = 2131952053;
    public static final int TextAppearance_MaterialComponents_Subtitle1 = 2131952054;
    public static final int TextAppearance_MaterialComponents_Subtitle2 = 2131952055;
    public static final int TextAppearance_MaterialComponents_Tab = 2131952056;
    public static final int TextAppearance_TabPageIndicator = 2131952057;
    public static final int TextAppearance_TabPageIndicator_Tablet = 2131952058;
    public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131952059;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131952060;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131952061;
    /**
     * TextViewButton (2131952066) comes directly after the last TextAppearance value, 2131952065,
     * held by TextAppearance_Dialog_Highlight.
     */
    public static final int TextViewButton = 2131952066;
    /**
     * The 29 ThemeOverlay_ constants hold 2131952158 to 2131952186. These are higher than the 91
     * Theme_ constants that follow them in the file (2131952067 to 2131952157), mirroring the
     * Base_ThemeOverlay_ and Base_Theme_ arrangement near the top.
     */
    public static final int ThemeOverlay_AppCompat = 2131952158;
    public static final int ThemeOverlay_AppCompat_ActionBar = 2131952159;
    public static final int ThemeOverlay_AppCompat_Dark = 2131952160;
    public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2131952161;
    public static final int ThemeOverlay_AppCompat_DayNight = 2131952162;
    public static final int ThemeOverlay_AppCompat_DayNight_ActionBar = 2131952163;
    public static final int ThemeOverlay_AppCompat_Dialog = 2131952164;
    public static final int ThemeOverlay_AppCompat_Dialog_Alert = 2131952165;
    public static final int ThemeOverlay_AppCompat_Light = 2131952166;
    public static final int ThemeOverlay_Evernote_ActionBar_Dark = 2131952167;
    public static final int ThemeOverlay_Evernote_ActionBar_Light = 2131952168;
    /**
     * This ButtonBar_AlertDialog overlay is listed first but holds 2131952170, one above the
     * Button_Borderless_AlertDialog overlay on the next line at 2131952169.
     */
    public static final int ThemeOverlay_Evernote_ButtonBar_AlertDialog = 2131952170;
    public static final int ThemeOverlay_Evernote_Button_Borderless_AlertDialog = 2131952169;
    public static final int ThemeOverlay_Evernote_Dark = 2131952171;
    public static final int ThemeOverlay_Evernote_Dialog_Alert = 2131952172;
    public static final int ThemeOverlay_Evernote_Light = 2131952173;
    public static final int ThemeOverlay_Evernote_Title_AlertDialog = 2131952174;
    public static final int ThemeOverlay_MaterialComponents = 2131952175;
    public static final int ThemeOverlay_MaterialComponents_ActionBar = 2131952176;
    public static final int ThemeOverlay_MaterialComponents_Dark = 2131952177;
    public static final int ThemeOverlay_MaterialComponents_Dark_ActionBar = 2131952178;
    public static final int ThemeOverlay_MaterialComponents_Dialog = 2131952179;
    public static final int ThemeOverlay_MaterialComponents_Dialog_Alert = 2131952180;
    public static final int ThemeOverlay_MaterialComponents_Light = 2131952181;
    /**
     * Five TextInputEditText overlays follow in line and value order, from 2131952182 to
     * 2131952186. Each _Dense form is one above its FilledBox or OutlinedBox base.
     */
    public static final int ThemeOverlay_MaterialComponents_TextInputEditText = 2131952182;
    public static final int ThemeOverlay_MaterialComponents_TextInputEditText_FilledBox = 2131952183;
    public static final int ThemeOverlay_MaterialComponents_TextInputEditText_FilledBox_Dense = 2131952184;
    public static final int ThemeOverlay_MaterialComponents_TextInputEditText_OutlinedBox = 2131952185;
    public static final int ThemeOverlay_MaterialComponents_TextInputEditText_OutlinedBox_Dense = 2131952186;
    /**
     * Theme_AppCompat, at 2131952067, is one past TextViewButton (2131952066). The value stream
     * continues here, not after the ThemeOverlay_ block that precedes it in the file.
     */
    public static final int Theme_AppCompat = 2131952067;
    public static final int Theme_AppCompat_CompactMenu = 2131952068;
    public static final int Theme_AppCompat_DayNight = 2131952069;
    public static final int Theme_AppCompat_DayNight_DarkActionBar = 2131952070;
    public static final int Theme_AppCompat_DayNight_Dialog = 2131952071;
    /**
     * Theme_AppCompat_DayNight_DialogWhenLarge holds 2131952074, after DayNight_Dialog
     * (2131952071), Dialog_Alert (2131952072) and Dialog_MinWidth (2131952073). WhenLarge is three
     * past Dialog here because this family has no FixedSize entry, unlike the Base_Theme_
     * families, where the gap is four.
     */
    public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 2131952074;
    public static final int Theme_AppCompat_DayNight_Dialog_Alert = 2131952072;
    public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 2131952073;
    public static final int Theme_AppCompat_DayNight_NoActionBar = 2131952075;
    /**
     * Same three-step shift: Theme_AppCompat_Dialog is 2131952076 and
     * Theme_AppCompat_DialogWhenLarge is 2131952079. The Light forms below sit at 2131952082 and
     * 2131952085.
     */
    public static final int Theme_AppCompat_Dialog = 2131952076;
    public static final int Theme_AppCompat_DialogWhenLarge = 2131952079;
    public static final int Theme_AppCompat_Dialog_Alert = 2131952077;
    public static final int Theme_AppCompat_Dialog_MinWidth = 2131952078;
    public static final int Theme_AppCompat_Light = 2131952080;
    public static final int Theme_AppCompat_Light_DarkActionBar = 2131952081;
    public static final int Theme_AppCompat_Light_Dialog = 2131952082;
    public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131952085;
    public static final int Theme_AppCompat_Light_Dialog_Alert = 2131952083;
    public static final int Theme_AppCompat_Light_Dialog_MinWidth = 2131952084;
    public static final int Theme_AppCompat_Light_NoActionBar = 2131952086;
    public static final int Theme_AppCompat_NoActionBar = 2131952087;
    public static final int Theme_ClipperDialog = 2131952088;
    public static final int Theme_Design = 2131952089;
    public static final int Theme_Design_BottomSheetDialog = 2131952090;
    public static final int Theme_Design_Light = 2131952091;
    public static final int Theme_Design_Light_BottomSheetDialog = 2131952092;
    public static final int Theme_Design_Light_NoActionBar = 2131952093;
    public static final int Theme_Design_NoActionBar = 2131952094;
    public static final int Theme_Dialog_Alert = 2131952095;
    public static final int Theme_Evernote_Dark = 2131952096;
    public static final int Theme_Evernote_Dark_Dialog = 2131952097;
    public static final int Theme_Evernote_Dark_NoActionBar = 2131952098;
    public static final int Theme_Evernote_Dark_NoActionBar_LightStatusBar = 2131952099;
    public static final int Theme_Evernote_Dark_Translucent_NoActionBar = 2131952100;
    public static final int Theme_Evernote_Dark_Translucent_NoActionBar_Base = 2131952101;
    public static final int Theme_Evernote_Dark_Translucent_NoActionBar_Dim = 2131952102;
    public static final int Theme_Evernote_DayNight = 2131952103;
    public static final int Theme_Evernote_DayNight_Dialog = 2131952104;
    public static final int Theme_Evernote_DayNight_NoActionBar = 2131952105;
    public static final int Theme_Evernote_DayNight_NoActionBar_LightStatusBar = 2131952106;
    public static final int Theme_Evernote_DayNight_Translucent_NoActionBar = 2131952107;
    public static final int Theme_Evernote_DayNight_Translucent_NoActionBar_Dim = 2131952108;
    public static final int Theme_Evernote_Light = 2131952109;
    public static final int Theme_Evernote_Light_Dialog = 2131952110;
    public static final int Theme_Evernote_Light_NoActionBar = 2131952111;
    public static final int Theme_Evernote_Light_NoActionBar_LightStatusBar = 2131952112;
    public static final int Theme_Evernote_Light_Translucent_NoActionBar = 2131952113;
    public static final int Theme_Evernote_Light_Translucent_NoActionBar_Base = 2131952114;
    public static final int Theme_Evernote_Light_Translucent_NoActionBar_Dim = 2131952115;
    /**
     * Theme_Selroria is listed out of alphabetical order, between two neighbours whose values are
     * 2131952115 and 2131952117. It takes 2131952116, the value between them.
     */
    public static final int Theme_Selroria = 2131952116;
    public static final int Theme_Light_Fullscreen = 2131952117;
    public static final int Theme_Light_NoTitle = 2131952118;
    public static final int Theme_Light_WithTitle = 2131952119;
    public static final int Theme_Markup = 2131952120;
    public static final int Theme_MaterialComponents = 2131952121;
    public static final int Theme_MaterialComponents_BottomSheetDialog = 2131952122;
    public static final int Theme_MaterialComponents_Bridge = 2131952123;
    public static final int Theme_MaterialComponents_CompactMenu = 2131952124;
    public static final int Theme_MaterialComponents_Dialog = 2131952125;
    /**
     * Theme_MaterialComponents_DialogWhenLarge is 2131952128, three past
     * Theme_MaterialComponents_Dialog at 2131952125. This is the same three-step shift as the
     * AppCompat themes.
     */
    public static final int Theme_MaterialComponents_DialogWhenLarge = 2131952128;
    public static final int Theme_MaterialComponents_Dialog_Alert = 2131952126;
    public static final int Theme_MaterialComponents_Dialog_MinWidth = 2131952127;
    public static final int Theme_MaterialComponents_Light = 2131952129;
    public static final int Theme_MaterialComponents_Light_BottomSheetDialog = 2131952130;
    public static final int Theme_MaterialComponents_Light_Bridge = 2131952131;
    public static final int Theme_MaterialComponents_Light_DarkActionBar = 2131952132;
    public static final int Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131952133;
    public static final int Theme_MaterialComponents_Light_Dialog = 2131952134;
    /**
     * Light_DialogWhenLarge here is 2131952137, three past Light_Dialog at 2131952134, with Alert
     * and MinWidth at 2131952135 and 2131952136.
     */
    public static final int Theme_MaterialComponents_Light_DialogWhenLarge = 2131952137;
    public static final int Theme_MaterialComponents_Light_Dialog_Alert = 2131952135;
    public static final int Theme_MaterialComponents_Light_Dialog_MinWidth = 2131952136;
    public static final int Theme_MaterialComponents_Light_NoActionBar = 2131952138;
    public static final int Theme_MaterialComponents_Light_NoActionBar_Bridge = 2131952139;
    public static final int Theme_MaterialComponents_NoActionBar = 2131952140;
    public static final int Theme_MaterialComponents_NoActionBar_Bridge = 2131952141;
    /**
     * The four Theme_NewDialog_ constants take 2131952142 to 2131952145 in line order. Each longer
     * name is one above the shorter name it extends.
     */
    public static final int Theme_NewDialog_Alert = 2131952142;
    public static final int Theme_NewDialog_Transparent = 2131952143;
    public static final int Theme_NewDialog_Transparent_TransparentStatusBar = 2131952144;
    public static final int Theme_NewDialog_Transparent_TransparentStatusBar_Dim = 2131952145;
    public static final int Theme_NoTitle = 2131952146;
    public static final int Theme_NotebookPicker = 2131952147;
    public static final int Theme_NotebookPicker_Base = 2131952148;
    public static final int Theme_Onboarding = 2131952149;
    public static final int Theme_PinLock = 2131952150;
    public static final int Theme_ProgressDialog = 2131952151;
    public static final int Theme_SemiTransparentActivity = 2131952152;
    public static final int Theme_Transparent = 2131952153;
    public static final int Theme_WithTitle = 2131952154;
    public static final int Theme_WithTitle_Main = 2131952155;
    public static final int Theme_WithTitle_Sharing = 2131952156;
    public static final int Theme_WxPayment = 2131952157;
    /**
     * TierSuccessConfirmationActivityTheme, at 2131952187, is one past the last ThemeOverlay_
     * value (2131952186), not one past the Theme_ field listed just above it.
     */
    public static final int TierSuccessConfirmationActivityTheme = 2131952187;
    /**
     * Each _Dim style is one above its base. TranslucentPopUpActivity is 2131952188 and its _Dim
     * form 2131952189; TransparentActivity is 2131952190 and its _Dim form 2131952191.
     */
    public static final int TranslucentPopUpActivity = 2131952188;
    public static final int TranslucentPopUpActivity_Dim = 2131952189;
    public static final int TransparentActivity = 2131952190;
    public static final int TransparentActivity_Dim = 2131952191;
    public static final int TransparentPopUpActivity = 2131952192;
    /**
     * Widget (2131952193) opens the Widget_ run at the next value. WidgetDropDownText and
     * WidgetTemp, listed straight after it, hold 2131952327 and 2131952328, at the far end of that
     * run, and Widget_AppCompat_ActionBar resumes at 2131952194.
     */
    public static final int Widget = 2131952193;
    public static final int WidgetDropDownText = 2131952327;
    public static final int WidgetTemp = 2131952328;
    public static final int Widget_AppCompat_ActionBar = 2131952194;
    public static final int Widget_AppCompat_ActionBar_Solid = 2131952195;
    public static final int Widget_AppCompat_ActionBar_TabBar = 2131952196;
    public static final int Widget_AppCompat_ActionBar_TabText = 2131952197;
    public static final int Widget_AppCompat_ActionBar_TabView = 2131952198;
    public static final int Widget_AppCompat_ActionButton = 2131952199;
    public static final int Widget_AppCompat_ActionButton_CloseMode = 2131952200;
    public static final int Widget_AppCompat_ActionButton_Overflow = 2131952201;
    public static final int Widget_AppCompat_ActionMode = 2131952202;
    public static final int Widget_AppCompat_ActivityChooserView = 2131952203;
    public static final int Widget_AppCompat_AutoCompleteTextView = 2131952204;
    public static final int Widget_AppCompat_Button = 2131952205;
    /**
     * Widget_AppCompat_ButtonBar (2131952211) and its AlertDialog form (2131952212) sit above
     * Button_Small (2131952210) in value, repeating the Base_Widget crossing.
     * Widget_AppCompat_Button_ButtonBar_AlertDialog, three fields down, is a different constant at
     * 2131952208.
     */
    public static final int Widget_AppCompat_ButtonBar = 2131952211;
    public static final int Widget_AppCompat_ButtonBar_AlertDialog = 2131952212;
    public static final int Widget_AppCompat_Button_Borderless = 2131952206;
    public static final int Widget_AppCompat_Button_Borderless_Colored = 2131952207;
    public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131952208;
    public static final int Widget_AppCompat_Button_Colored = 2131952209;
    public static final int Widget_AppCompat_Button_Small = 2131952210;
    public static final int Widget_AppCompat_CompoundButton_CheckBox = 2131952213;
    public static final int Widget_AppCompat_CompoundButton_RadioButton = 2131952214;
    public static final int Widget_AppCompat_CompoundButton_Switch = 2131952215;
    public static final int Widget_AppCompat_DrawerArrowToggle = 2131952216;
    public static final int Widget_AppCompat_DropDownItem_Spinner = 2131952217;
    public static final int Widget_AppCompat_EditText = 2131952218;
    public static final int Widget_AppCompat_ImageButton = 2131952219;
    public static final int Widget_AppCompat_Light_ActionBar = 2131952220;
    public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131952221;
    /**
     * Inverse forms follow their base by one here. Light_ActionBar_Solid is 2131952221 and
     * Solid_Inverse 2131952222, and the TabBar, TabText and TabView pairs follow at 223/224,
     * 225/226 and 227/228.
     */
    public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131952222;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131952223;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131952224;
    public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131952225;
    public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131952226;
    public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131952227;
    public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131952228;
    public static final int Widget_AppCompat_Light_ActionButton = 2131952229;
    public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131952230;
    public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131952231;
    public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131952232;
    public static final int Widget_AppCompat_Light_ActivityChooserView = 2131952233;
    public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131952234;
    public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131952235;
    public static final int Widget_AppCompat_Light_ListPopupWindow = 2131952236;
    public static final int Widget_AppCompat_Light_ListView_DropDown = 2131952237;
    public static final int Widget_AppCompat_Light_PopupMenu = 2131952238;
    public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131952239;
    public static final int Widget_AppCompat_Light_SearchView = 2131952240;
    public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131952241;
    public static final int Widget_AppCompat_ListMenuView = 2131952242;
    public static final int Widget_AppCompat_ListPopupWindow = 2131952243;
    public static final int Widget_AppCompat_ListView = 2131952244;
    public static final int Widget_AppCompat_ListView_DropDown = 2131952245;
    public static final int Widget_AppCompat_ListView_Menu = 2131952246;
    public static final int Widget_AppCompat_PopupMenu = 2131952247;
    public static final int Widget_AppCompat_PopupMenu_Overflow = 2131952248;
    public static final int Widget_AppCompat_PopupWindow = 2131952249;
    public static final int Widget_AppCompat_ProgressBar = 2131952250;
    public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131952251;
    public static final int Widget_AppCompat_RatingBar = 2131952252;
    public static final int Widget_AppCompat_RatingBar_Indicator = 2131952253;
    public static final int Widget_AppCompat_RatingBar_Small = 2131952254;
    public static final int Widget_AppCompat_SearchView = 2131952255;
    public static final int Widget_AppCompat_SearchView_ActionBar = 2131952256;
    public static final int Widget_AppCompat_SeekBar = 2131952257;
    public static final int Widget_AppCompat_SeekBar_Discrete = 2131952258;
    public static final int Widget_AppCompat_Spinner = 2131952259;
    public static final int Widget_AppCompat_Spinner_DropDown = 2131952260;
    public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131952261;
    public static final int Widget_AppCompat_Spinner_Underlined = 2131952262;
    public static final int Widget_AppCompat_TextView = 2131952263;
    public static final int Widget_AppCompat_TextView_SpinnerItem = 2131952264;
    public static final int Widget_AppCompat_Toolbar = 2131952265;
    public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131952266;
    /**
     * The two Widget_Compat_Notification constants take 2131952267 and 2131952268. They are
     * separate from the TextAppearance_Compat_Notification family higher up.
     */
    public static final int Widget_Compat_NotificationActionContainer = 2131952267;
    public static final int Widget_Compat_NotificationActionText = 2131952268;
    /**
     * The ten Widget_Design_ constants run from 2131952269 to 2131952278 in line order,
     * AppBarLayout through TextInputLayout.
     */
    public static final int Widget_Design_AppBarLayout = 2131952269;
    public static final int Widget_Design_BottomNavigationView = 2131952270;
    public static final int Widget_Design_BottomSheet_Modal = 2131952271;
    public static final int Widget_Design_CollapsingToolbar = 2131952272;
    public static final int Widget_Design_FloatingActionButton = 2131952273;
    public static final int Widget_Design_NavigationView = 2131952274;
    public static final int Widget_Design_ScrimInsetsFrameLayout = 2131952275;
    public static final int Widget_Design_Snackbar = 2131952276;
    public static final int Widget_Design_TabLayout = 2131952277;
    public static final int Widget_Design_TextInputLayout = 2131952278;
    public static final int Widget_Evernote_ActionBar = 2131952279;
    public static final int Widget_Evernote_ActionButton_CloseMode = 2131952280;
    public static final int Widget_Evernote_ActionMode = 2131952281;
    public static final int Widget_Evernote_AppBarLayout = 2131952282;
    public static final int Widget_Evernote_Button_Warning_Dark = 2131952283;
    public static final int Widget_Evernote_Button_Warning_Light = 2131952284;
    public static final int Widget_Evernote_TabLayout = 2131952285;
    /**
     * Widget_MaterialComponents_ constants start here at 2131952286, and each _Colored variant is
     * one above its base, as with BottomAppBar and BottomNavigationView.
     */
    public static final int Widget_MaterialComponents_BottomAppBar = 2131952286;
    public static final int Widget_MaterialComponents_BottomAppBar_Colored = 2131952287;
    public static final int Widget_MaterialComponents_BottomNavigationView = 2131952288;
    public static final int Widget_MaterialComponents_BottomNavigationView_Colored = 2131952289;
    public static final int Widget_MaterialComponents_BottomSheet_Modal = 2131952290;
    public static final int Widget_MaterialComponents_Button = 2131952291;
    public static final int Widget_MaterialComponents_Button_Icon = 2131952292;
    public static final int Widget_MaterialComponents_Button_OutlinedButton = 2131952293;
    public static final int Widget_MaterialComponents_Button_OutlinedButton_Icon = 2131952294;
    public static final int Widget_MaterialComponents_Button_TextButton = 2131952295;
    public static final int Widget_MaterialComponents_Button_TextButton_Dialog = 2131952296;
    public static final int Widget_MaterialComponents_Button_TextButton_Dialog_Icon = 2131952297;
    public static final int Widget_MaterialComponents_Button_TextButton_Icon = 2131952298;
    public static final int Widget_MaterialComponents_Button_UnelevatedButton = 2131952299;
    public static final int Widget_MaterialComponents_Button_UnelevatedButton_Icon = 2131952300;
    public static final int Widget_MaterialComponents_CardView = 2131952301;
    /**
     * Widget_MaterialComponents_ChipGroup is listed before the four Chip_ variants but holds
     * 2131952306, one past Chip_Filter (2131952305). The Chip_ forms take 2131952302 to
     * 2131952305.
     */
    public static final int Widget_MaterialComponents_ChipGroup = 2131952306;
    public static final int Widget_MaterialComponents_Chip_Action = 2131952302;
    public static final int Widget_MaterialComponents_Chip_Choice = 2131952303;
    public static final int Widget_MaterialComponents_Chip_Entry = 2131952304;
    public static final int Widget_MaterialComponents_Chip_Filter = 2131952305;
    public static final int Widget_MaterialComponents_FloatingActionButton = 2131952307;
    public static final int Widget_MaterialComponents_NavigationView = 2131952308;
    public static final int Widget_MaterialComponents_Snackbar = 2131952309;
    public static final int Widget_MaterialComponents_Snackbar_FullWidth = 2131952310;
    public static final int Widget_MaterialComponents_TabLayout = 2131952311;
    public static final int Widget_MaterialComponents_TabLayout_Colored = 2131952312;
    /**
     * The eight TextInputEditText and TextInputLayout box styles take 2131952313 to 2131952320 in
     * line order, each _Dense form one above its base.
     */
    public static final int Widget_MaterialComponents_TextInputEditText_FilledBox = 2131952313;
    public static final int Widget_MaterialComponents_TextInputEditText_FilledBox_Dense = 2131952314;
    public static final int Widget_MaterialComponents_TextInputEditText_OutlinedBox = 2131952315;
    public static final int Widget_MaterialComponents_TextInputEditText_OutlinedBox_Dense = 2131952316;
    public static final int Widget_MaterialComponents_TextInputLayout_FilledBox = 2131952317;
    public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_Dense = 2131952318;
    public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox = 2131952319;
    public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense = 2131952320;
    public static final int Widget_MaterialComponents_Toolbar = 2131952321;
    /**
     * The two PagerSlidingTabStrip widgets, 2131952322 and 2131952323, come before
     * Widget_Support_CoordinatorLayout (2131952324) and the TabPageIndicator pair.
     */
    public static final int Widget_PagerSlidingTabStrip = 2131952322;
    public static final int Widget_PagerSlidingTabStrip_Style = 2131952323;
    public static final int Widget_Support_CoordinatorLayout = 2131952324;
    public static final int Widget_TabPageIndicator = 2131952325;
    public static final int Widget_TabPageIndicator_Tablet = 2131952326;
    /**
     * YXBJ_ActionButton_Overflow (2131952329) and YXBJ_AppCompat_PopupMenu_Overflow (2131952330)
     * continue one past WidgetTemp (2131952328). They close the uppercase-initial names before the
     * lowercase ones begin.
     */
    public static final int YXBJ_ActionButton_Overflow = 2131952329;
    public static final int YXBJ_AppCompat_PopupMenu_Overflow = 2131952330;
    /**
     * account_name_action opens the lowercase-initial names at 2131952331. From here to the last
     * field, the values climb by one per field, spanning 198 fields from 2131952331 to 2131952528.
     * Only in this run can a value be read from position.
     */
    public static final int account_name_action = 2131952331;
    public static final int amsc_Theme_Amsc_Gallery = 2131952332;
    public static final int amsc_Theme_Amsc_GalleryFullScreen = 2131952333;
    public static final int amsc_Theme_Amsc_Magic = 2131952334;
    public static final int amsc_Theme_Amsc_Magic_edit = 2131952335;
    public static final int amsc_Theme_Home = 2131952336;
    public static final int amsc_bottom_menu_text_style = 2131952337;
    public static final int amsc_business_fle_full_message = 2131952338;
    public static final int amsc_business_fle_full_title = 2131952339;
    public static final int amsc_camera_actions = 2131952340;
    public static final int amsc_esignature_seekbar = 2131952341;
    public static final int amsc_fle_full_button = 2131952342;
    public static final int amsc_fle_full_footer_large = 2131952343;
    public static final int amsc_fle_full_footer_small = 2131952344;
    public static final int amsc_free_trial_Dialog = 2131952345;
    public static final int amsc_message_card_button_material = 2131952346;
    public static final int amsc_message_card_button_material_active = 2131952347;
    public static final int amsc_more_operation_Dialog = 2131952348;
    public static final int amsc_tool_bar_title_style = 2131952349;
    public static final int appcompat_dialog_button = 2131952350;
    public static final int banner_blue_button_text = 2131952351;
    public static final int banner_gray_button_text = 2131952352;
    public static final int banner_green_action_text = 2131952353;
    public static final int banner_grey_action_text = 2131952354;
    public static final int billed_x_text_style = 2131952355;
    /**
     * The name ends in visual_cleaup, an ending it shares with
     * green_button_material_normal_visual_cleaup. A reference has to use this exact spelling to
     * compile.
     */
    public static final int blue_button_material_normal_visual_cleaup = 2131952356;
    public static final int bubble_text = 2131952357;
    public static final int bubble_text_add = 2131952358;
    public static final int bubble_text_contact = 2131952359;
    public static final int bubble_text_contact_new = 2131952360;
    public static final int business_setup_action = 2131952361;
    public static final int business_setup_description = 2131952362;
    public static final int business_setup_title = 2131952363;
    public static final int ce_menu_item_style = 2131952364;
    public static final int ce_menu_separator_style = 2131952365;
    public static final int cert_edit_dialog_style = 2131952366;
    public static final int clipper_list_item_text = 2131952367;
    /**
     * cmn_free_trial_Dialog (2131952368) and amsc_free_trial_Dialog (2131952345) end the same way
     * but are separate constants 23 apart.
     */
    public static final int cmn_free_trial_Dialog = 2131952368;
    /**
     * The eleven collect_ constants run from 2131952369 to 2131952379.
     * collect_ModeSwitcherTabTextAppearance keeps its internal capitals, and Java matches names
     * case by case, so references must copy it letter for letter.
     */
    public static final int collect_ModeSwitcherTabTextAppearance = 2131952369;
    public static final int collect_Theme_Collect_Gallery = 2131952370;
    public static final int collect_Theme_Collect_Main = 2131952371;
    public static final int collect_Theme_Collect_Toolbar = 2131952372;
    public static final int collect_button_green = 2131952373;
    public static final int collect_fle_screen_image = 2131952374;
    public static final int collect_fle_screen_title = 2131952375;
    public static final int collect_gallery_button = 2131952376;
    public static final int collect_text = 2131952377;
    public static final int collect_text_small = 2131952378;
    public static final int collect_text_title = 2131952379;
    public static final int context_source = 2131952380;
    public static final int crash_dialog_button_icon = 2131952381;
    public static final int crash_dialog_button_text = 2131952382;
    public static final int dialog_layout = 2131952383;
    public static final int dialog_message_text = 2131952384;
    public static final int dialog_title_text = 2131952385;
    public static final int drawer_account_carat = 2131952386;
    public static final int drawer_account_primary_text = 2131952387;
    public static final int drawer_account_secondary_text = 2131952388;
    public static final int edit_skittle = 2131952389;
    public static final int edit_tag_list_text = 2131952390;
    public static final int empty_textview_textstyle = 2131952391;
    public static final int entity_header_btn_text = 2131952392;
    public static final int entity_header_text = 2131952393;
    /**
     * The two window animation styles take 2131952394 and 2131952395, with the _vertical form one
     * above the base.
     */
    public static final int evernote_window_animation = 2131952394;
    public static final int evernote_window_animation_vertical = 2131952395;
    public static final int filter_image_dialog_style = 2131952396;
    public static final int first_reminder_button = 2131952397;
    public static final int first_reminder_inline_banner_title = 2131952398;
    public static final int first_reminder_inline_description = 2131952399;
    public static final int forgotpassword = 2131952400;
    public static final int formatting_bar_attach_button = 2131952401;
    public static final int formatting_bar_button = 2131952402;
    public static final int full_screen_dialog_style = 2131952403;
    /**
     * green_button_material, its _normal form and its _normal_visual_cleaup form take 2131952404
     * to 2131952406, each longer name one above the last.
     */
    public static final int green_button_material = 2131952404;
    public static final int green_button_material_normal = 2131952405;
    public static final int green_button_material_normal_visual_cleaup = 2131952406;
    public static final int home_banner_button_text = 2131952407;
    public static final int home_banner_text_small = 2131952408;
    public static final int home_banner_title = 2131952409;
    public static final int home_item_count = 2131952410;
    public static final int home_item_icon = 2131952411;
    public static final int home_item_text = 2131952412;
    public static final int home_item_text_explore = 2131952413;
    public static final int home_list_child_text = 2131952414;
    public static final int identity_dialog_style = 2131952415;
    public static final int in_note_search_icons = 2131952416;
    public static final int inline_banner_description = 2131952417;
    public static final int inline_banner_text_small = 2131952418;
    public static final int inline_banner_title = 2131952419;
    public static final int labeled_skittle = 2131952420;
    public static final int labeled_skittle_fab = 2131952421;
    public static final int landingTextSelected = 2131952422;
    public static final int landingTextUnselected = 2131952423;
    public static final int list_footer_title = 2131952424;
    public static final int list_header_title = 2131952425;
    public static final int login_edit_style = 2131952426;
    public static final int login_fields = 2131952427;
    public static final int login_title_style = 2131952428;
    public static final int magic_tool_title_style = 2131952429;
    public static final int material_edit_note_skittle = 2131952430;
    public static final int material_edit_note_skittle_base = 2131952431;
    public static final int material_quick_note_skittle = 2131952432;
    public static final int material_quick_note_skittle_fab = 2131952433;
    public static final int material_quick_note_skittle_fab_locked = 2131952434;
    public static final int message_card_body = 2131952435;
    public static final int message_card_body_bold = 2131952436;
    /**
     * Each added _base suffix is one more value. message_card_button_material is 2131952437, _base
     * is 2131952438 and _base_base is 2131952439.
     */
    public static final int message_card_button_material = 2131952437;
    public static final int message_card_button_material_base = 2131952438;
    public static final int message_card_button_material_base_base = 2131952439;
    public static final int message_card_dialog_button_material = 2131952440;
    public static final int message_card_title = 2131952441;
    public static final int note_header_notebook_subtitle = 2131952442;
    public static final int note_header_puck = 2131952443;
    public static final int note_header_puck_tablet = 2131952444;
    public static final int note_header_title = 2131952445;
    public static final int note_skittle_icon = 2131952446;
    public static final int note_skittle_icon_fab = 2131952447;
    public static final int note_skittle_icon_vector_drawable = 2131952448;
    public static final int note_skittle_icon_vector_drawable_fab = 2131952449;
    public static final int option_header = 2131952450;
    public static final int option_list_item = 2131952451;
    public static final int overlay_banner_text_small = 2131952452;
    public static final int overlay_banner_title = 2131952453;
    /**
     * The plus_ and premium_ tier price styles come in price and price_period pairs. The plus_
     * pair holds 2131952454 and 2131952455 and the premium_ pair 2131952459 and 2131952460, with
     * three unrelated fields between them in both order and value.
     */
    public static final int plus_tier_selection_button_price_no_tracks_style = 2131952454;
    public static final int plus_tier_selection_button_price_period_no_tracks_style = 2131952455;
    public static final int popup_activity_animation = 2131952456;
    public static final int popup_bottom_slide = 2131952457;
    public static final int preference_row_styling = 2131952458;
    public static final int premium_tier_selection_button_price_no_tracks_style = 2131952459;
    public static final int premium_tier_selection_button_price_period_no_tracks_style = 2131952460;
    public static final int promo_education_button = 2131952461;
    public static final int public_notebook_dialog_style = 2131952462;
    /**
     * The quick_note_skittle family runs from 2131952463 to 2131952467, and each _fab or _vertical
     * suffix adds a separate constant rather than a flag on the base.
     */
    public static final int quick_note_skittle = 2131952463;
    public static final int quick_note_skittle_label = 2131952464;
    public static final int quick_note_skittle_label_vertical = 2131952465;
    public static final int quick_note_skittle_label_vertical_fab = 2131952466;
    public static final int quick_note_skittle_tooltip = 2131952467;
    public static final int quick_note_widget_button_material = 2131952468;
    public static final int quick_reminder_button = 2131952469;
    public static final int quick_reminder_button_material = 2131952470;
    public static final int quick_reminder_dialog = 2131952471;
    public static final int quick_reminder_field_action = 2131952472;
    public static final int quick_reminder_nb_selector = 2131952473;
    public static final int quick_reminders_input = 2131952474;
    public static final int recipient_divider = 2131952475;
    public static final int recipient_item_main_text = 2131952476;
    public static final int recipient_item_sub_text = 2131952477;
    public static final int recipient_text_layout = 2131952478;
    public static final int record_timer = 2131952479;
    public static final int reminder_count = 2131952480;
    public static final int reminder_list_hidden_count = 2131952481;
    public static final int reminder_title = 2131952482;
    public static final int renew_expiring_buy_button = 2131952483;
    public static final int rte_toolbar_arrow_icon = 2131952484;
    public static final int rte_toolbar_icon = 2131952485;
    public static final int save_attach_size = 2131952486;
    public static final int save_attach_title = 2131952487;
    public static final int scannable_checkbox_style = 2131952488;
    public static final int search_list = 2131952489;
    public static final int search_typeahead_list_text = 2131952490;
    public static final int skittle_tutorial_prompt_text = 2131952491;
    public static final int slide_bottom_fade = 2131952492;
    public static final int snippet_description = 2131952493;
    public static final int snippet_description_bright_blue = 2131952494;
    public static final int snippet_list_header = 2131952495;
    public static final int snippet_list_header_without_top_padding = 2131952496;
    public static final int snippet_not_synced = 2131952497;
    public static final int snippet_title = 2131952498;
    public static final int snippet_title_small = 2131952499;
    /**
     * textmedium and its _Black, _Bold and _Bold_abtitle forms take 2131952501 to 2131952504.
     * textnumkeypad and textnumkeypad_land follow at 2131952505 and 2131952506.
     */
    public static final int textinfobar = 2131952500;
    public static final int textmedium = 2131952501;
    public static final int textmedium_Black = 2131952502;
    public static final int textmedium_Bold = 2131952503;
    public static final int textmedium_Bold_abtitle = 2131952504;
    public static final int textnumkeypad = 2131952505;
    public static final int textnumkeypad_land = 2131952506;
    public static final int textxsmall = 2131952507;
    /**
     * Without a plus_ or premium_ prefix, the period style here (2131952508) is listed and
     * numbered before the plain price style (2131952509). This is the reverse of the prefixed
     * pairs above, where price comes first.
     */
    public static final int tier_selection_button_price_period_style = 2131952508;
    public static final int tier_selection_button_price_style = 2131952509;
    /**
     * The eleven upsell_ constants take 2131952510 to 2131952520 in line order, button,
     * description, dialog and title names alike.
     */
    public static final int upgrade_button_text = 2131952510;
    public static final int upsell_button_app_name = 2131952511;
    public static final int upsell_button_install = 2131952512;
    public static final int upsell_desc = 2131952513;
    public static final int upsell_dialog_message = 2131952514;
    public static final int upsell_dialog_message_bold = 2131952515;
    public static final int upsell_dialog_title = 2131952516;
    public static final int upsell_inst_body = 2131952517;
    public static final int upsell_inst_title = 2131952518;
    public static final int upsell_subtitle = 2131952519;
    public static final int upsell_title = 2131952520;
    public static final int user_icon_avatar = 2131952521;
    public static final int wechat_binding_account_button = 2131952522;
    public static final int wechat_green_button_material = 2131952523;
    public static final int wechat_green_button_material_normal = 2131952524;
    /**
     * white_button_material and its _normal form take 2131952525 and 2131952526, one above the
     * other.
     */
    public static final int white_button_material = 2131952525;
    public static final int white_button_material_normal = 2131952526;
    public static final int widget_dark_spinner_style = 2131952527;
    /**
     * Highest value in the class. Integer.MAX_VALUE is 2147483647, so 2147483647 − 2131952528 =
     * 15531119 more ids would fit above it before int arithmetic on such values overflows.
     */
    public static final int widget_dark_spinner_style_quick_note_dialog = 2131952528;

    /**
     * Private and empty, so no code outside this class can call it, and nothing inside does. No
     * R$style object is ever created, and the constants are read only through the class name,
     * which needs no instance.
     */
    private R$style() {
    }
}
