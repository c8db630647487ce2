package com.ralvetro.drc;

public final class R {
    public static final class array {
        public static final int daterange_array=0x7f080002;
        public static final int modality_array=0x7f080000;
        public static final int reporttype_array=0x7f080004;
        public static final int searchtype_array=0x7f080003;
        public static final int testStatus_array=0x7f080001;
    }
    public static final class attr {
        public static final int segmentedControlButtonStyle=0x7f010000;
        public static final int textAllCaps=0x7f010001;
        public static final int lineColor=0x7f010002;
        public static final int lineHeightSelected=0x7f010004;
        public static final int lineHeightUnselected=0x7f010003;
    }
    public static final class color {
        public static final int dark=0x7f060002;
        public static final int highlight=0x7f060003;
        public static final int light=0x7f060001;
        public static final int lightGray=0x7f060008;
        public static final int lightYellow=0x7f060009;
        public static final int normal=0x7f060000;
        public static final int segment_checked=0x7f060006;
        public static final int segment_focused=0x7f060005;
        public static final int segment_pressed=0x7f060004;
        public static final int white=0x7f060007;
    }
    public static final class drawable {
        public static final int arrow_left=0x7f020000;
        public static final int arrow_right=0x7f020001;
        public static final int arrowbase=0x7f020002;
        public static final int artemis_logo=0x7f020003;
        public static final int artemis_mobilelogo=0x7f020004;
        public static final int critical=0x7f020005;
        public static final int cross_grey_final=0x7f020006;
        public static final int drlal_logo=0x7f020007;
        public static final int drlal_mobilelogo=0x7f020008;
        public static final int gray_file_icon=0x7f020009;
        public static final int help=0x7f02000a;
        public static final int home=0x7f02000b;
        public static final int home2=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int image_05=0x7f02000f;
        public static final int image_scan=0x7f020010;
        public static final int logo=0x7f020011;
        public static final int mail=0x7f020012;
        public static final int mobilelogo=0x7f020013;
        public static final int mobilelogo_old=0x7f020014;
        public static final int mobilelogo_old_actual=0x7f020015;
        public static final int mobilelogo_old_big=0x7f020016;
        public static final int multiple_notification_icon=0x7f020017;
        public static final int mybox=0x7f020018;
        public static final int mybox2=0x7f020019;
        public static final int noimage_new=0x7f02001a;
        public static final int noimage_new_old=0x7f02001b;
        public static final int notification_icon=0x7f02001c;
        public static final int options=0x7f02001d;
        public static final int pause_button=0x7f02001e;
        public static final int play_button=0x7f02001f;
        public static final int rbmc_logo=0x7f020020;
        public static final int rbmcmobilelogo=0x7f020021;
        public static final int report=0x7f020022;
        public static final int round1=0x7f020023;
        public static final int round2=0x7f020024;
        public static final int search=0x7f020025;
        public static final int search2=0x7f020026;
        public static final int segmented_control_background=0x7f020027;
        public static final int settings=0x7f020028;
        public static final int study=0x7f020029;
        public static final int study_black=0x7f02002a;
        public static final int study_multiple=0x7f02002b;
        public static final int study_multiple_black=0x7f02002c;
        public static final int study_report=0x7f02002d;
        public static final int study_report_black=0x7f02002e;
        public static final int study_report_multiple=0x7f02002f;
        public static final int study_report_multiple_black=0x7f020030;
    }
    public static final class id {
        public static final int Created=0x7f0b0049;
        public static final int LabelText=0x7f0b0042;
        public static final int MessageTableLayout=0x7f0b0041;
        public static final int MessageText=0x7f0b0043;
        public static final int Modality=0x7f0b0047;
        public static final int PatientName=0x7f0b0046;
        public static final int RadioLabelText=0x7f0b0092;
        public static final int ReportStatus=0x7f0b0048;
        public static final int ResultsLayout=0x7f0b0044;
        public static final int ShareReportRadioTableLayout=0x7f0b0091;
        public static final int ShareReportRowTableLayout=0x7f0b008f;
        public static final int ShareReportTableLayout=0x7f0b008e;
        public static final int TableLayout=0x7f0b0045;
        public static final int TestName=0x7f0b0079;
        public static final int Thumbnail=0x7f0b0051;
        public static final int aboutFeedback=0x7f0b0019;
        public static final int accNoFieldLayout=0x7f0b005b;
        public static final int accessionNo=0x7f0b005c;
        public static final int activationAlertLayout=0x7f0b009b;
        public static final int agreementLayout=0x7f0b0000;
        public static final int agreementTextView=0x7f0b0002;
        public static final int callButton=0x7f0b0020;
        public static final int cbAutoDelete=0x7f0b0084;
        public static final int cbAutoLogout=0x7f0b0080;
        public static final int cbAutoRefreshMyBox=0x7f0b0082;
        public static final int cbUseHTTPS=0x7f0b008a;
        public static final int cineLoopButton=0x7f0b0036;
        public static final int commentsFeedback=0x7f0b001a;
        public static final int comments_help=0x7f0b0022;
        public static final int customerCareButton=0x7f0b000d;
        public static final int dateOfBirth=0x7f0b0073;
        public static final int dateRangeSpinner=0x7f0b0069;
        public static final int dialogScrollView=0x7f0b0001;
        public static final int editButton=0x7f0b008c;
        public static final int error_console=0x7f0b0007;
        public static final int etAutoDeleteTimeInterval=0x7f0b0085;
        public static final int etAutoLogoutTimeInterval=0x7f0b0081;
        public static final int etAutoRefreshMyBox=0x7f0b0083;
        public static final int etEmailID=0x7f0b009d;
        public static final int etPassword=0x7f0b003c;
        public static final int etSSPPort=0x7f0b0089;
        public static final int etServer=0x7f0b0086;
        public static final int etServerPort=0x7f0b0087;
        public static final int etUsername=0x7f0b003a;
        public static final int excellent=0x7f0b0010;
        public static final int feedbackLayout=0x7f0b000c;
        public static final int fieldText=0x7f0b0090;
        public static final int file_icon=0x7f0b0009;
        public static final int firstName=0x7f0b0071;
        public static final int firstRadio=0x7f0b0094;
        public static final int footerTextView=0x7f0b0039;
        public static final int forgotPwdButton=0x7f0b003f;
        public static final int fromDateDisplay=0x7f0b006a;
        public static final int fullscreen_custom_content=0x7f0b0005;
        public static final int gallery1=0x7f0b0030;
        public static final int good=0x7f0b0011;
        public static final int helpDeskLayout=0x7f0b001e;
        public static final int helpScreenLayout=0x7f0b000b;
        public static final int helpSpinner=0x7f0b001f;
        public static final int howToText=0x7f0b002a;
        public static final int image1=0x7f0b0035;
        public static final int imageView1=0x7f0b0025;
        public static final int ivConvSeverityThumbnail=0x7f0b007b;
        public static final int ivImageThumbnail=0x7f0b007f;
        public static final int ivStudyTypeThumbnail=0x7f0b004b;
        public static final int jpgLabHTMLScreen=0x7f0b0038;
        public static final int lastName=0x7f0b0072;
        public static final int lener=0x7f0b0004;
        public static final int loginButton=0x7f0b003d;
        public static final int logoutButton=0x7f0b002d;
        public static final int lookUpLayout=0x7f0b0070;
        public static final int lplQuickViewText=0x7f0b004a;
        public static final int main_content=0x7f0b0008;
        public static final int miHelp=0x7f0b00a4;
        public static final int miHome=0x7f0b009f;
        public static final int miMyBox=0x7f0b00a0;
        public static final int miSearch=0x7f0b00a2;
        public static final int miSettings=0x7f0b00a3;
        public static final int miStudies=0x7f0b00a1;
        public static final int modalityFieldLayout=0x7f0b005f;
        public static final int modalitySpinner=0x7f0b0061;
        public static final int modality_prompt_label=0x7f0b0060;
        public static final int nextPage=0x7f0b00a6;
        public static final int orderNo=0x7f0b0063;
        public static final int orderNoFieldLayout=0x7f0b0062;
        public static final int password=0x7f0b003e;
        public static final int patientId=0x7f0b005e;
        public static final int patientName=0x7f0b005d;
        public static final int phoneNoFeedback=0x7f0b001b;
        public static final int phoneNo_help=0x7f0b0021;
        public static final int phySearchButton=0x7f0b006f;
        public static final int pickFromDate=0x7f0b006b;
        public static final int pickToDate=0x7f0b006d;
        public static final int play=0x7f0b0052;
        public static final int poor=0x7f0b0012;
        public static final int previousPage=0x7f0b00a5;
        public static final int radioFemale=0x7f0b0076;
        public static final int radioLookup=0x7f0b0057;
        public static final int radioMale=0x7f0b0075;
        public static final int radioSearch=0x7f0b0056;
        public static final int radioSex=0x7f0b0074;
        public static final int re=0x7f0b0006;
        public static final int receivedNo=0x7f0b0018;
        public static final int receivedReportGroup=0x7f0b0016;
        public static final int receivedReportLayout=0x7f0b0015;
        public static final int receivedYes=0x7f0b0017;
        public static final int recentSearchesButton=0x7f0b0050;
        public static final int resetButton=0x7f0b0023;
        public static final int resetFeedBackButton=0x7f0b001d;
        public static final int resetLookUpButton=0x7f0b0077;
        public static final int resetSearchButton=0x7f0b006e;
        public static final int resultTableLayout=0x7f0b004f;
        public static final int rowWebview=0x7f0b009e;
        public static final int saveButton=0x7f0b008d;
        public static final int searchButton=0x7f0b0078;
        public static final int searchLayout=0x7f0b0053;
        public static final int searchTypeFieldLayout=0x7f0b0059;
        public static final int searchTypeSpinner=0x7f0b005a;
        public static final int searchView=0x7f0b0058;
        public static final int secondRadio=0x7f0b0095;
        public static final int seek=0x7f0b0037;
        public static final int slider=0x7f0b0097;
        public static final int segmentLayout=0x7f0b0054;
        public static final int segmentedGroup=0x7f0b0055;
        public static final int segmentedRadioGroup=0x7f0b0093;
        public static final int sendButton=0x7f0b0024;
        public static final int sendLogButton=0x7f0b002c;
        public static final int staffCourtesyGroup=0x7f0b0014;
        public static final int staffCourtesyLayout=0x7f0b0013;
        public static final int submitButton=0x7f0b001c;
        public static final int test=0x7f0b000a;
        public static final int testName=0x7f0b0065;
        public static final int testNameFieldLayout=0x7f0b0064;
        public static final int testStatusFieldLayout=0x7f0b0066;
        public static final int testStatusSpinner=0x7f0b0068;
        public static final int testStatus_prompt_Label=0x7f0b0067;
        public static final int text1=0x7f0b004d;
        public static final int textView1=0x7f0b0088;
        public static final int thirdRadio=0x7f0b0096;
        public static final int toDateDisplay=0x7f0b006c;
        public static final int tvAIMSAlertLabelId=0x7f0b002b;
        public static final int tvActivationAlertId=0x7f0b009c;
        public static final int tvConnectionStatusResult=0x7f0b0029;
        public static final int tvCopyrightText=0x7f0b0040;
        public static final int tvImageCount=0x7f0b007e;
        public static final int tvImageNo=0x7f0b0033;
        public static final int tvLoggedInUser=0x7f0b0026;
        public static final int tvModality=0x7f0b0034;
        public static final int tvPatientName=0x7f0b0031;
        public static final int tvSeriesDesc=0x7f0b007d;
        public static final int tvSeriesId=0x7f0b007c;
        public static final int tvSeriesNo=0x7f0b0032;
        public static final int tvStudiesInMyBox=0x7f0b0028;
        public static final int tvStudiesInMyBoxLabel=0x7f0b0027;
        public static final int tvStudyType=0x7f0b007a;
        public static final int tvTestGroup=0x7f0b0099;
        public static final int tvTestGroupTypeHeading=0x7f0b0098;
        public static final int tvVersion=0x7f0b008b;
        public static final int username=0x7f0b003b;
        public static final int video=0x7f0b009a;
        public static final int waitingTimeGroup=0x7f0b000f;
        public static final int waitingTimeLayout=0x7f0b000e;
        public static final int wvChangePasswordScreen=0x7f0b0003;
        public static final int wvHTMLScreen=0x7f0b002e;
        public static final int wvHTMLVideoScreen=0x7f0b002f;
        public static final int wvNextHTMLScreen=0x7f0b004c;
        public static final int wvReportHTML=0x7f0b004e;
    }
    public static final class layout {
        public static final int agreement=0x7f030000;
        public static final int change_password_screen=0x7f030001;
        public static final int custom=0x7f030002;
        public static final int fax_image_row=0x7f030003;
        public static final int force_close=0x7f030004;
        public static final int help=0x7f030005;
        public static final int home=0x7f030006;
        public static final int html_screen=0x7f030007;
        public static final int html_video_screen=0x7f030008;
        public static final int image_download=0x7f030009;
        public static final int image_screen=0x7f03000a;
        public static final int image_switcher=0x7f03000b;
        public static final int jpg_html_report=0x7f03000c;
        public static final int list_footer_no_connection=0x7f03000d;
        public static final int list_footer_no_results=0x7f03000e;
        public static final int listfooter=0x7f03000f;
        public static final int login=0x7f030010;
        public static final int message=0x7f030011;
        public static final int mybox=0x7f030012;
        public static final int next_html_screen=0x7f030013;
        public static final int recent_searches_row=0x7f030014;
        public static final int recentsearches=0x7f030015;
        public static final int report_html_screen=0x7f030016;
        public static final int result=0x7f030017;
        public static final int row=0x7f030018;
        public static final int search=0x7f030019;
        public static final int search_list=0x7f03001a;
        public static final int series_list=0x7f03001b;
        public static final int settings=0x7f03001c;
        public static final int share_report=0x7f03001d;
        public static final int share_report_radio_row=0x7f03001e;
        public static final int slider_test=0x7f03001f;
        public static final int testgroups_list=0x7f030020;
        public static final int video=0x7f030021;
        public static final int view_full_report_activation_alert=0x7f030022;
        public static final int webview_row=0x7f030023;
    }
    public static final class menu {
        public static final int help_screen_menu=0x7f0a0000;
        public static final int home_screen_menu=0x7f0a0001;
        public static final int mybox_menu=0x7f0a0002;
        public static final int report_screen_menu=0x7f0a0003;
        public static final int search_result_menu=0x7f0a0004;
        public static final int search_screen_menu=0x7f0a0005;
        public static final int series_list_screen_menu=0x7f0a0006;
    }
    public static final class raw {
        public static final int strings=0x7f050000;
        public static final int windows_balloon=0x7f050001;
    }
    public static final class string {
        public static final int already_registered=0x7f070016;
        public static final int app_name=0x7f070000;
        public static final int copyrightText=0x7f070025;
        public static final int daterange_prompt=0x7f070010;
        public static final int gcmPackageName=0x7f07002b;
        public static final int gcm_message=0x7f070026;
        public static final int hint_report_secretPin=0x7f07002a;
        public static final int hint_report_to=0x7f070029;
        public static final int homeTitle=0x7f070004;
        public static final int loggedInUserLabel=0x7f070012;
        public static final int login=0x7f070003;
        public static final int menuOptionLabelHelp=0x7f070024;
        public static final int menuOptionLabelHome=0x7f07001f;
        public static final int menuOptionLabelMyBox=0x7f070020;
        public static final int menuOptionLabelMyStudies=0x7f070021;
        public static final int menuOptionLabelSearch=0x7f070022;
        public static final int menuOptionLabelSettings=0x7f070023;
        public static final int modality_prompt=0x7f07000e;
        public static final int no_results_alert_message=0x7f07001e;
        public static final int no_results_alert_title=0x7f07001d;
        public static final int orderNumberLabel=0x7f070008;
        public static final int password=0x7f070002;
        public static final int patientIdLabel=0x7f070007;
        public static final int patientNameLabel=0x7f070006;
        public static final int pickFromDate=0x7f07000c;
        public static final int pickToDate=0x7f07000d;
        public static final int radio_female=0x7f070028;
        public static final int radio_male=0x7f070027;
        public static final int searchButton=0x7f070011;
        public static final int searchTitle=0x7f070005;
        public static final int searchTypePrompt=0x7f07000b;
        public static final int server_register_error=0x7f07001a;
        public static final int server_registered=0x7f070018;
        public static final int server_registering=0x7f070017;
        public static final int server_unregister_error=0x7f07001b;
        public static final int server_unregistered=0x7f070019;
        public static final int studiesInMyBoxLabel=0x7f070013;
        public static final int testNameLabel=0x7f070009;
        public static final int testStatusLabel=0x7f07000a;
        public static final int test_Status=0x7f07000f;
        public static final int tvAIMSAlertLabel=0x7f070015;
        public static final int tvConnectionStatusLabel=0x7f070014;
        public static final int unexpected_error=0x7f07001c;
        public static final int username=0x7f070001;
    }
    public static final class style {
        public static final int MobileConnect_SegmentedControl=0x7f090000;
    }
    public static final class styleable {
        /** Attributes that can be used with a SegmentedControlButton.
           @see #SegmentedControlButton_lineColor
           @see #SegmentedControlButton_lineHeightSelected
           @see #SegmentedControlButton_lineHeightUnselected
           @see #SegmentedControlButton_segmentedControlButtonStyle
           @see #SegmentedControlButton_textAllCaps
         */
        public static final int[] SegmentedControlButton = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the <code>{@link com.ralvetro.drc.R.attr#lineColor}</code>
          attribute's value can be found in the {@link #SegmentedControlButton} array.
          @attr name com.ralvetro.drc:lineColor
        */
        public static final int SegmentedControlButton_lineColor = 2;
        /**
          <p>This symbol is the offset where the <code>{@link com.ralvetro.drc.R.attr#lineHeightSelected}</code>
          attribute's value can be found in the {@link #SegmentedControlButton} array.
          @attr name com.ralvetro.drc:lineHeightSelected
        */
        public static final int SegmentedControlButton_lineHeightSelected = 4;
        /**
          <p>This symbol is the offset where the <code>{@link com.ralvetro.drc.R.attr#lineHeightUnselected}</code>
          attribute's value can be found in the {@link #SegmentedControlButton} array.
          @attr name com.ralvetro.drc:lineHeightUnselected
        */
        public static final int SegmentedControlButton_lineHeightUnselected = 3;
        /**
          <p>This symbol is the offset where the <code>{@link com.ralvetro.drc.R.attr#segmentedControlButtonStyle}</code>
          attribute's value can be found in the {@link #SegmentedControlButton} array.
          @attr name com.ralvetro.drc:segmentedControlButtonStyle
        */
        public static final int SegmentedControlButton_segmentedControlButtonStyle = 0;
        /**
          <p>This symbol is the offset where the <code>{@link com.ralvetro.drc.R.attr#textAllCaps}</code>
          attribute's value can be found in the {@link #SegmentedControlButton} array.
          @attr name com.ralvetro.drc:textAllCaps
        */
        public static final int SegmentedControlButton_textAllCaps = 1;
        /**
           @see #Theme_android_galleryItemBackground
         */
        public static final int[] Theme = {
            0x0101004c
        };
        /**
          <p>This symbol is the offset where the <code>{@link android.R.attr#galleryItemBackground}</code>
          attribute's value can be found in the {@link #Theme} array.
          @attr name android:galleryItemBackground
        */
        public static final int Theme_android_galleryItemBackground = 0;
    };
    public static final class xml {
        public static final int mybox_row=0x7f040000;
        public static final int preferences=0x7f040001;
    };
};
