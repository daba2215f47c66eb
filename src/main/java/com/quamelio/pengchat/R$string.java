package com.quamelio.pengchat;

/**
 * String IDs use the same package-type-entry layout as raw, but with type 0x08. For example,
 * app_name=0x7f08001d is package 0x7f, type 0x08, entry 0x1d. Every string ID must stay distinct,
 * because code looks resources up by this number and not by field name.
 */
public final class R$string {
    /**
     * These are static final int compile-time constants, so javac copies each value into every
     * class that reads it. A changed value only reaches those classes after they are recompiled.
     * Until then they still pass the old number to resource lookups.
     */
    public static final int status_bar_notification_info_overflow=0x7f080013;
    /**
     * The abc_ entries hold indexes 0x00 to 0x12 and status_bar_notification_info_overflow holds
     * 0x13. The app's own names start after them at Cancel=0x14.
     */
    public static final int abc_action_bar_home_description=0x7f080000;
    public static final int abc_action_bar_home_description_format=0x7f080001;
    public static final int abc_action_bar_home_subtitle_description_format=0x7f080002;
    public static final int abc_action_bar_up_description=0x7f080003;
    public static final int abc_action_menu_overflow_description=0x7f080004;
    public static final int abc_action_mode_done=0x7f080005;
    public static final int abc_activity_chooser_view_see_all=0x7f080006;
    public static final int abc_activitychooserview_choose_application=0x7f080007;
    public static final int abc_capital_off=0x7f080008;
    public static final int abc_capital_on=0x7f080009;
    public static final int abc_search_hint=0x7f08000a;
    public static final int abc_searchview_description_clear=0x7f08000b;
    public static final int abc_searchview_description_query=0x7f08000c;
    public static final int abc_searchview_description_search=0x7f08000d;
    public static final int abc_searchview_description_submit=0x7f08000e;
    public static final int abc_searchview_description_voice=0x7f08000f;
    public static final int abc_shareactionprovider_share_with=0x7f080010;
    public static final int abc_shareactionprovider_share_with_application=0x7f080011;
    public static final int abc_toolbar_collapse_description=0x7f080012;
    /**
     * Declaration order does not follow ID order: chat=0x7f08002c comes before
     * calllog_empty=0x7f080028. Moving lines changes nothing, but editing a value breaks its match
     * with the compiled resource table.
     */
    public static final int chat=0x7f08002c;
    public static final int calllog_empty=0x7f080028;
    public static final int call_in=0x7f080023;
    public static final int call_out=0x7f080025;
    public static final int call_missed=0x7f080024;
    public static final int dial_canceled=0x7f080041;
    public static final int number_no_open_peng=0x7f080076;
    public static final int number_error=0x7f080075;
    public static final int no_net_connect=0x7f080073;
    public static final int pls_input_number=0x7f080087;
    public static final int phone_number=0x7f080084;
    public static final int pls_input_verify=0x7f080089;
    public static final int verify_code_tips=0x7f0800b3;
    public static final int get_code=0x7f080056;
    public static final int remarks_is_empty=0x7f08008c;
    public static final int nickname_is_empty=0x7f080072;
    public static final int code_has_send=0x7f08002e;
    public static final int get_code_fail=0x7f080057;
    public static final int withc_caller_calling=0x7f0800b8;
    public static final int dialling_tocall=0x7f080046;
    public static final int is_calling_you=0x7f080060;
    public static final int pls_bind_mobile=0x7f080085;
    public static final int cant_dial=0x7f08002a;
    public static final int mobile_bind=0x7f080067;
    public static final int search_contact_err=0x7f080096;
    public static final int search_contact_empty=0x7f080095;
    public static final int remote_cancel=0x7f08008d;
    public static final int self_refuse=0x7f0800a1;
    public static final int adding_contact=0x7f08001a;
    public static final int searching_contact=0x7f08009a;
    public static final int search_res_empty=0x7f080098;
    public static final int select_ok=0x7f08009e;
    public static final int get_cloudp_fail=0x7f080055;
    public static final int del_contact=0x7f08003e;
    public static final int del_callog=0x7f08003d;
    public static final int remote_hangup=0x7f08008e;
    public static final int remote_off_camera=0x7f080090;
    public static final int calling_fail=0x7f080026;
    public static final int dial_be_refused=0x7f080040;
    public static final int calling_noreponse=0x7f080027;
    public static final int talk_time=0x7f0800a9;
    public static final int hangup=0x7f080059;
    public static final int off_call=0x7f080078;
    public static final int finish_sperate=0x7f080051;
    public static final int about_pengchat=0x7f080017;
    public static final int dxt_hotline=0x7f080047;
    public static final int dial_be_canceled=0x7f08003f;
    public static final int contact_add_fail=0x7f080033;
    public static final int contact_aadd_success=0x7f080031;
    public static final int code_is_empty=0x7f08002f;
    public static final int code_is_overtime=0x7f080030;
    public static final int change_phone_number=0x7f08002b;
    public static final int modify=0x7f08006d;
    public static final int first_bind_mobile=0x7f080052;
    public static final int mobile_number=0x7f08006b;
    public static final int unbind=0x7f0800ad;
    public static final int invite_contact_msg_content=0x7f08005d;
    public static final int is_loading=0x7f080061;
    public static final int permission_no_contacts=0x7f080081;
    public static final int nickname_edit_tips=0x7f080071;
    public static final int save=0x7f080093;
    public static final int nickname=0x7f080070;
    public static final int pls_input_number_cloupd=0x7f080088;
    public static final int search_cloudpid=0x7f080094;
    public static final int hot_line=0x7f08005a;
    public static final int dxt_user=0x7f080048;
    public static final int back=0x7f08001e;
    public static final int select_pic=0x7f0800a0;
    public static final int permission_no_read_storage=0x7f080083;
    public static final int edit_nickname_failed=0x7f08004a;
    public static final int mobile_is_empty=0x7f080069;
    public static final int verify_code_sperate=0x7f0800b2;
    public static final int guide=0x7f080058;
    public static final int contact_tab=0x7f08003a;
    public static final int dial_tab=0x7f080044;
    public static final int mine_tab=0x7f080066;
    public static final int remarks=0x7f08008b;
    public static final int unadd=0x7f0800ac;
    public static final int unmatch_contact=0x7f0800ae;
    public static final int permission_no_msg=0x7f080082;
    public static final int permission_no_camera=0x7f080080;
    public static final int sel_contact_to_call=0x7f08009b;
    public static final int add_to_mobile=0x7f080019;
    public static final int user_agreement=0x7f0800b1;
    public static final int wait=0x7f0800b5;
    public static final int app_name=0x7f08001d;
    public static final int mobile_by_sperate=0x7f080068;
    public static final int operate=0x7f08007a;
    public static final int feed_back=0x7f08004f;
    public static final int no_search_user=0x7f080074;
    public static final int settings=0x7f0800a3;
    public static final int video_call=0x7f0800b4;
    public static final int about=0x7f080016;
    public static final int others=0x7f08007b;
    public static final int peng_account=0x7f08007c;
    public static final int match_contact=0x7f080064;
    public static final int search_result=0x7f080099;
    /**
     * This lowercase cancel (0x7f080029) is a different resource from Cancel (0x7f080014). Java
     * names are case-sensitive, so both fields coexist, and swapping them in code shows the other
     * string.
     */
    public static final int cancel=0x7f080029;
    public static final int tip=0x7f0800aa;
    public static final int imvitemsg=0x7f08005c;
    public static final int search_phone_number=0x7f080097;
    public static final int edit_remark=0x7f08004b;
    public static final int agreement=0x7f08001b;
    public static final int is_binded=0x7f08005f;
    public static final int bind_mobile_success=0x7f080020;
    public static final int check_version=0x7f08002d;
    public static final int finish=0x7f080050;
    public static final int edit_user_pic=0x7f08004e;
    public static final int take_photo=0x7f0800a8;
    public static final int cur_version=0x7f08003c;
    public static final int bind_mobile_fail=0x7f08001f;
    public static final int hotline_tips=0x7f08005b;
    public static final int add_to_contacts=0x7f080018;
    public static final int invite_open=0x7f08005e;
    public static final int request_call=0x7f080092;
    public static final int call=0x7f080022;
    /**
     * OK sits at entry 0x15, right after Cancel at 0x14, ahead of every lowercase name from
     * about=0x16 onward.
     */
    public static final int OK=0x7f080015;
    /**
     * The str_ prefix is needed because continue is a reserved Java keyword and cannot be a field
     * name.
     */
    public static final int str_continue=0x7f0800a5;
    public static final int sys_busy_try_letter=0x7f0800a7;
    public static final int select_dialog=0x7f08009d;
    public static final int select_photo_count=0x7f08009f;
    public static final int select_album=0x7f08009c;
    public static final int bind_phone_number=0x7f080021;
    public static final int contact_detail=0x7f080035;
    public static final int edit_remark_success=0x7f08004d;
    public static final int reques_net_err=0x7f080091;
    public static final int next_step=0x7f08006f;
    public static final int waitting_tocall=0x7f0800b7;
    public static final int foreground_service_started=0x7f080053;
    public static final int dial_direct=0x7f080042;
    public static final int contact_match=0x7f080037;
    public static final int dial_records=0x7f080043;
    public static final int studio_call=0x7f0800a6;
    public static final int often_uses=0x7f080079;
    public static final int edit_nickname=0x7f080049;
    public static final int dialing_establish_con=0x7f080045;
    public static final int net_err_for_sdk=0x7f08006e;
    public static final int is_no_wifi_tips=0x7f080062;
    public static final int use_234g_tips=0x7f0800b0;
    public static final int off_234g_switch=0x7f080077;
    /**
     * Capitalised Cancel is entry 0x14, separate from lowercase cancel at 0x29, though the names
     * differ only in case.
     */
    public static final int Cancel=0x7f080014;
    public static final int album=0x7f08001c;
    public static final int contact_add=0x7f080032;
    public static final int contact_add_search_hint=0x7f080034;
    public static final int contact_invite=0x7f080036;
    public static final int contact_search_contry_no_tip=0x7f080038;
    public static final int contact_search_hint=0x7f080039;
    public static final int contry_no_sel=0x7f08003b;
    public static final int edit_remark_failed=0x7f08004c;
    public static final int from_album_sel=0x7f080054;
    public static final int know=0x7f080063;
    public static final int mine=0x7f080065;
    public static final int mobile_isbinded_to_change=0x7f08006a;
    public static final int mobile_unbind=0x7f08006c;
    public static final int peng_number=0x7f08007d;
    public static final int permission_no_audio=0x7f08007e;
    public static final int permission_no_call=0x7f08007f;
    public static final int pls_input_dial_num=0x7f080086;
    public static final int reget_code=0x7f08008a;
    public static final int remote_isbusy=0x7f08008f;
    public static final int setting_action=0x7f0800a2;
    public static final int state_or_region=0x7f0800a4;
    public static final int try_again_to_exit_app=0x7f0800ab;
    public static final int upload_pic_fail=0x7f0800af;
    /**
     * The highest entry in this class is withc_caller_calling at 0xb8, and wait_a_moment at 0xb6
     * is just below it. A new string resource takes a fresh index rather than reusing any value
     * listed here.
     */
    public static final int wait_a_moment=0x7f0800b6;
  }
