package com.ralvetro.base;

public final class R {

    public static final class array {
        public static final int daterange_array = 2131230722;
        public static final int modality_array = 2131230720;
        public static final int reporttype_array = 2131230724;
        public static final int searchtype_array = 2131230723;
        public static final int testStatus_array = 2131230721;
    }

    public static final class attr {
        public static final int lineColor = 2130771970;
        public static final int lineHeightSelected = 2130771972;
        public static final int lineHeightUnselected = 2130771971;
        public static final int segmentedControlButtonStyle = 2130771968;
        public static final int textAllCaps = 2130771969;
    }

    public static final class color {
        public static final int dark = 2131099650;
        public static final int highlight = 2131099651;
        public static final int light = 2131099649;
        public static final int lightGray = 2131099656;
        public static final int lightYellow = 2131099657;
        public static final int normal = 2131099648;
        public static final int segment_checked = 2131099654;
        public static final int segment_focused = 2131099653;
        public static final int segment_pressed = 2131099652;
        public static final int white = 2131099655;
    }

    public static final class drawable {
        public static final int arrow_left = 2130837504;
        public static final int arrow_right = 2130837505;
        public static final int arrowbase = 2130837506;
        public static final int artemis_logo = 2130837507;
        public static final int artemis_mobilelogo = 2130837508;
        public static final int critical = 2130837509;
        public static final int cross_grey_final = 2130837510;
        public static final int drlal_logo = 2130837511;
        public static final int drlal_mobilelogo = 2130837512;
        public static final int gray_file_icon = 2130837513;
        public static final int help = 2130837514;
        public static final int home = 2130837515;
        public static final int home2 = 2130837516;
        public static final int icon = 2130837518;
        public static final int image_05 = 2130837519;
        public static final int image_scan = 2130837520;
        public static final int logo = 2130837521;
        public static final int mail = 2130837522;
        public static final int mobilelogo = 2130837523;
        public static final int mobilelogo_old = 2130837524;
        public static final int mobilelogo_old_big = 2130837526;
        public static final int multiple_notification_icon = 2130837527;
        public static final int mybox = 2130837528;
        public static final int mybox2 = 2130837529;
        public static final int noimage_new = 2130837530;
        public static final int noimage_new_old = 2130837531;
        public static final int notification_icon = 2130837532;
        public static final int options = 2130837533;
        public static final int pause_button = 2130837534;
        public static final int play_button = 2130837535;
        public static final int rbmc_logo = 2130837536;
        public static final int rbmcmobilelogo = 2130837537;
        public static final int report = 2130837538;
        public static final int round1 = 2130837539;
        public static final int round2 = 2130837540;
        public static final int search = 2130837541;
        public static final int search2 = 2130837542;
        public static final int segmented_control_background = 2130837543;
        public static final int settings = 2130837544;
        public static final int study = 2130837545;
        public static final int study_black = 2130837546;
        public static final int study_multiple = 2130837547;
        public static final int study_multiple_black = 2130837548;
        public static final int study_report = 2130837549;
        public static final int study_report_black = 2130837550;
        public static final int study_report_multiple = 2130837551;
        public static final int study_report_multiple_black = 2130837552;
    }

    public static final class id {
        public static final int Created = 2131427401;
        public static final int LabelText = 2131427394;
        public static final int MessageTableLayout = 2131427393;
        public static final int MessageText = 2131427395;
        public static final int Modality = 2131427399;
        public static final int PatientName = 2131427398;
        public static final int RadioLabelText = 2131427474;
        public static final int ReportStatus = 2131427400;
        public static final int ResultsLayout = 2131427396;
        public static final int ShareReportRadioTableLayout = 2131427473;
        public static final int ShareReportRowTableLayout = 2131427471;
        public static final int ShareReportTableLayout = 2131427470;
        public static final int TableLayout = 2131427397;
        public static final int TestName = 2131427449;
        public static final int Thumbnail = 2131427409;
        public static final int aboutFeedback = 2131427353;
        public static final int accNoFieldLayout = 2131427419;
        public static final int accessionNo = 2131427420;
        public static final int activationAlertLayout = 2131427483;
        public static final int agreementLayout = 2131427328;
        public static final int agreementTextView = 2131427330;
        public static final int callButton = 2131427360;
        public static final int cbAutoDelete = 2131427460;
        public static final int cbAutoLogout = 2131427456;
        public static final int cbAutoRefreshMyBox = 2131427458;
        public static final int cbUseHTTPS = 2131427466;
        public static final int cineLoopButton = 2131427382;
        public static final int commentsFeedback = 2131427354;
        public static final int comments_help = 2131427362;
        public static final int customerCareButton = 2131427341;
        public static final int dateOfBirth = 2131427443;
        public static final int dateRangeSpinner = 2131427433;
        public static final int dialogScrollView = 2131427329;
        public static final int editButton = 2131427468;
        public static final int error_console = 2131427335;
        public static final int etAutoDeleteTimeInterval = 2131427461;
        public static final int etAutoLogoutTimeInterval = 2131427457;
        public static final int etAutoRefreshMyBox = 2131427459;
        public static final int etEmailID = 2131427485;
        public static final int etPassword = 2131427388;
        public static final int etSSPPort = 2131427465;
        public static final int etServer = 2131427462;
        public static final int etServerPort = 2131427463;
        public static final int etUsername = 2131427386;
        public static final int excellent = 2131427344;
        public static final int feedbackLayout = 2131427340;
        public static final int fieldText = 2131427472;
        public static final int file_icon = 2131427337;
        public static final int firstName = 2131427441;
        public static final int firstRadio = 2131427476;
        public static final int footerTextView = 2131427385;
        public static final int forgotPwdButton = 2131427391;
        public static final int fromDateDisplay = 2131427434;
        public static final int fullscreen_custom_content = 2131427333;
        public static final int gallery1 = 2131427376;
        public static final int good = 2131427345;
        public static final int helpDeskLayout = 2131427358;
        public static final int helpScreenLayout = 2131427339;
        public static final int helpSpinner = 2131427359;
        public static final int howToText = 2131427370;
        public static final int image1 = 2131427381;
        public static final int imageView1 = 2131427365;
        public static final int ivConvSeverityThumbnail = 2131427451;
        public static final int ivImageThumbnail = 2131427455;
        public static final int ivStudyTypeThumbnail = 2131427403;
        public static final int jpgLabHTMLScreen = 2131427384;
        public static final int lastName = 2131427442;
        public static final int lener = 2131427332;
        public static final int loginButton = 2131427389;
        public static final int logoutButton = 2131427373;
        public static final int lookUpLayout = 2131427440;
        public static final int lplQuickViewText = 2131427402;
        public static final int main_content = 2131427336;
        public static final int miHelp = 2131427492;
        public static final int miHome = 2131427487;
        public static final int miMyBox = 2131427488;
        public static final int miSearch = 2131427490;
        public static final int miSettings = 2131427491;
        public static final int miStudies = 2131427489;
        public static final int modalityFieldLayout = 2131427423;
        public static final int modalitySpinner = 2131427425;
        public static final int modality_prompt_label = 2131427424;
        public static final int nextPage = 2131427494;
        public static final int orderNo = 2131427427;
        public static final int orderNoFieldLayout = 2131427426;
        public static final int password = 2131427390;
        public static final int patientId = 2131427422;
        public static final int patientName = 2131427421;
        public static final int phoneNoFeedback = 2131427355;
        public static final int phoneNo_help = 2131427361;
        public static final int phySearchButton = 2131427439;
        public static final int pickFromDate = 2131427435;
        public static final int pickToDate = 2131427437;
        public static final int play = 2131427410;
        public static final int poor = 2131427346;
        public static final int previousPage = 2131427493;
        public static final int radioFemale = 2131427446;
        public static final int radioLookup = 2131427415;
        public static final int radioMale = 2131427445;
        public static final int radioSearch = 2131427414;
        public static final int radioSex = 2131427444;
        public static final int re = 2131427334;
        public static final int receivedNo = 2131427352;
        public static final int receivedReportGroup = 2131427350;
        public static final int receivedReportLayout = 2131427349;
        public static final int receivedYes = 2131427351;
        public static final int recentSearchesButton = 2131427408;
        public static final int resetButton = 2131427363;
        public static final int resetFeedBackButton = 2131427357;
        public static final int resetLookUpButton = 2131427447;
        public static final int resetSearchButton = 2131427438;
        public static final int resultTableLayout = 2131427407;
        public static final int rowWebview = 2131427486;
        public static final int saveButton = 2131427469;
        public static final int searchButton = 2131427448;
        public static final int searchLayout = 2131427411;
        public static final int searchTypeFieldLayout = 2131427417;
        public static final int searchTypeSpinner = 2131427418;
        public static final int searchView = 2131427416;
        public static final int secondRadio = 2131427477;
        public static final int seek = 2131427383;
        public static final int segmentLayout = 2131427412;
        public static final int segmentedGroup = 2131427413;
        public static final int segmentedRadioGroup = 2131427475;
        public static final int sendButton = 2131427364;
        public static final int sendLogButton = 2131427372;
        public static final int slider = 2131427479;
        public static final int staffCourtesyGroup = 2131427348;
        public static final int staffCourtesyLayout = 2131427347;
        public static final int submitButton = 2131427356;
        public static final int test = 2131427338;
        public static final int testName = 2131427429;
        public static final int testNameFieldLayout = 2131427428;
        public static final int testStatusFieldLayout = 2131427430;
        public static final int testStatusSpinner = 2131427432;
        public static final int testStatus_prompt_Label = 2131427431;
        public static final int text1 = 2131427405;
        public static final int textView1 = 2131427464;
        public static final int thirdRadio = 2131427478;
        public static final int toDateDisplay = 2131427436;
        public static final int tvAIMSAlertLabelId = 2131427371;
        public static final int tvActivationAlertId = 2131427484;
        public static final int tvConnectionStatusResult = 2131427369;
        public static final int tvCopyrightText = 2131427392;
        public static final int tvImageCount = 2131427454;
        public static final int tvImageNo = 2131427379;
        public static final int tvLoggedInUser = 2131427366;
        public static final int tvModality = 2131427380;
        public static final int tvPatientName = 2131427377;
        public static final int tvSeriesDesc = 2131427453;
        public static final int tvSeriesId = 2131427452;
        public static final int tvSeriesNo = 2131427378;
        public static final int tvStudiesInMyBox = 2131427368;
        public static final int tvStudiesInMyBoxLabel = 2131427367;
        public static final int tvStudyType = 2131427450;
        public static final int tvTestGroup = 2131427481;
        public static final int tvTestGroupTypeHeading = 2131427480;
        public static final int tvVersion = 2131427467;
        public static final int video = 2131427482;
        public static final int waitingTimeGroup = 2131427343;
        public static final int waitingTimeLayout = 2131427342;
        public static final int wvChangePasswordScreen = 2131427331;
        public static final int wvHTMLScreen = 2131427374;
        public static final int wvHTMLVideoScreen = 2131427375;
        public static final int wvNextHTMLScreen = 2131427404;
        public static final int wvReportHTML = 2131427406;
    }

    public static final class layout {
        public static final int agreement = 2130903040;
        public static final int change_password_screen = 2130903041;
        public static final int custom = 2130903042;
        public static final int fax_image_row = 2130903043;
        public static final int force_close = 2130903044;
        public static final int help = 2130903045;
        public static final int home = 2130903046;
        public static final int html_screen = 2130903047;
        public static final int html_video_screen = 2130903048;
        public static final int image_download = 2130903049;
        public static final int image_screen = 2130903050;
        public static final int image_switcher = 2130903051;
        public static final int jpg_html_report = 2130903052;
        public static final int list_footer_no_connection = 2130903053;
        public static final int list_footer_no_results = 2130903054;
        public static final int listfooter = 2130903055;
        public static final int login = 2130903056;
        public static final int message = 2130903057;
        public static final int mybox = 2130903058;
        public static final int next_html_screen = 2130903059;
        public static final int recent_searches_row = 2130903060;
        public static final int recentsearches = 2130903061;
        public static final int report_html_screen = 2130903062;
        public static final int result = 2130903063;
        public static final int row = 2130903064;
        public static final int search = 2130903065;
        public static final int search_list = 2130903066;
        public static final int series_list = 2130903067;
        public static final int settings = 2130903068;
        public static final int share_report = 2130903069;
        public static final int share_report_radio_row = 2130903070;
        public static final int slider_test = 2130903071;
        public static final int testgroups_list = 2130903072;
        public static final int video = 2130903073;
        public static final int view_full_report_activation_alert = 2130903074;
        public static final int webview_row = 2130903075;
    }

    public static final class menu {
        public static final int help_screen_menu = 2131361792;
        public static final int home_screen_menu = 2131361793;
        public static final int mybox_menu = 2131361794;
        public static final int report_screen_menu = 2131361795;
        public static final int search_result_menu = 2131361796;
        public static final int search_screen_menu = 2131361797;
        public static final int series_list_screen_menu = 2131361798;
    }

    public static final class raw {
        public static final int strings = 2131034112;
        public static final int windows_balloon = 2131034113;
    }

    public static final class string {
        public static final int already_registered = 2131165206;
        public static final int app_name = 2131165184;
        public static final int copyrightText = 2131165221;
        public static final int daterange_prompt = 2131165200;
        public static final int gcm_message = 2131165222;
        public static final int gcmPackageName = 2131165227;
        public static final int hint_report_secretPin = 2131165226;
        public static final int hint_report_to = 2131165225;
        public static final int homeTitle = 2131165188;
        public static final int loggedInUserLabel = 2131165202;
        public static final int login = 2131165187;
        public static final int menuOptionLabelHelp = 2131165220;
        public static final int menuOptionLabelHome = 2131165215;
        public static final int menuOptionLabelMyBox = 2131165216;
        public static final int menuOptionLabelMyStudies = 2131165217;
        public static final int menuOptionLabelSearch = 2131165218;
        public static final int menuOptionLabelSettings = 2131165219;
        public static final int modality_prompt = 2131165198;
        public static final int no_results_alert_message = 2131165214;
        public static final int no_results_alert_title = 2131165213;
        public static final int orderNumberLabel = 2131165192;
        public static final int password = 2131165186;
        public static final int patientIdLabel = 2131165191;
        public static final int patientNameLabel = 2131165190;
        public static final int pickFromDate = 2131165196;
        public static final int pickToDate = 2131165197;
        public static final int radio_female = 2131165224;
        public static final int radio_male = 2131165223;
        public static final int searchButton = 2131165201;
        public static final int searchTitle = 2131165189;
        public static final int searchTypePrompt = 2131165195;
        public static final int server_register_error = 2131165210;
        public static final int server_registered = 2131165208;
        public static final int server_registering = 2131165207;
        public static final int server_unregister_error = 2131165211;
        public static final int server_unregistered = 2131165209;
        public static final int studiesInMyBoxLabel = 2131165203;
        public static final int testNameLabel = 2131165193;
        public static final int testStatusLabel = 2131165194;
        public static final int test_Status = 2131165199;
        public static final int tvAIMSAlertLabel = 2131165205;
        public static final int tvConnectionStatusLabel = 2131165204;
        public static final int unexpected_error = 2131165212;
        public static final int username = 2131165185;
    }

    public static final class style {
        public static final int MobileConnect_SegmentedControl = 2131296256;
    }

    public static final class styleable {
        public static final int[] SegmentedControlButton = {attr.segmentedControlButtonStyle, attr.textAllCaps, attr.lineColor, attr.lineHeightUnselected, attr.lineHeightSelected};
        public static final int SegmentedControlButton_lineColor = 2;
        public static final int SegmentedControlButton_lineHeightSelected = 4;
        public static final int SegmentedControlButton_lineHeightUnselected = 3;
        public static final int SegmentedControlButton_segmentedControlButtonStyle = 0;
        public static final int SegmentedControlButton_textAllCaps = 1;
        public static final int[] Theme = {android.R.attr.galleryItemBackground};
        public static final int Theme_android_galleryItemBackground = 0;
    }

    public static final class xml {
        public static final int mybox_row = 2130968576;
        public static final int preferences = 2130968577;
    }
}
