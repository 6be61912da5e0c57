package org.belrarel.android.wifibuddy;

public final class R {
	public static final class array {
		public static final int list_autoscan_keys=0x7f050002;
		public static final int list_autoscan_values=0x7f050003;
		public static final int list_sleeppolicy_keys=0x7f050000;
		public static final int list_sleeppolicy_values=0x7f050001;
	}
	public static final class attr {
	}
	public static final class drawable {
		public static final int dark_gradient=0x7f020000;
		public static final int icon=0x7f020001;
		public static final int light_gradient=0x7f020002;
		public static final int presence_adhoc=0x7f020003;
		public static final int presence_connected=0x7f020004;
		public static final int presence_connecting=0x7f020005;
		public static final int presence_fail=0x7f020006;
		public static final int presence_locked=0x7f020007;
		public static final int presence_offline=0x7f020008;
		public static final int presence_open=0x7f020009;
		public static final int presence_unlocked=0x7f02000a;
		public static final int wifi_signal_small_0=0x7f02000b;
		public static final int wifi_signal_small_1=0x7f02000c;
		public static final int wifi_signal_small_2=0x7f02000d;
		public static final int wifi_signal_small_3=0x7f02000e;
		public static final int wifi_signal_small_4=0x7f02000f;
	}
	public static final class id {
		public static final int button_action=0x7f07000a;
		public static final int button_details=0x7f07000b;
		public static final int button_preferences=0x7f070003;
		public static final int button_scannow=0x7f070002;
		public static final int icon_signal=0x7f070004;
		public static final int icon_status=0x7f07000c;
		public static final int layout_buttons=0x7f070009;
		public static final int list_accesspoints=0x7f070001;
		public static final int text_channel=0x7f070006;
		public static final int text_description=0x7f070008;
		public static final int text_name=0x7f070007;
		public static final int text_encryption=0x7f07000d;
		public static final int text_signal=0x7f070005;
		public static final int text_title=0x7f070000;
	}
	public static final class layout {
		public static final int about=0x7f030000;
		public static final int main=0x7f030001;
		public static final int row_accesspoint=0x7f030002;
	}
	public static final class string {
		public static final int about_copyright=0x7f060001;
		public static final int about_people=0x7f060002;
		public static final int app_name=0x7f060000;
		public static final int autoscan_10sec=0x7f060025;
		public static final int autoscan_30sec=0x7f060026;
		public static final int autoscan_3sec=0x7f060023;
		public static final int autoscan_5min=0x7f060028;
		public static final int autoscan_5sec=0x7f060024;
		public static final int autoscan_60sec=0x7f060027;
		public static final int autoscan_never=0x7f060021;
		public static final int autoscan_onappstart=0x7f060022;
		public static final int button_connect=0x7f06000c;
		public static final int button_details=0x7f06000f;
		public static final int button_disconnect=0x7f06000d;
		public static final int button_no=0x7f060009;
		public static final int button_preferences=0x7f06000a;
		public static final int button_remove=0x7f06000e;
		public static final int button_scannow=0x7f06000b;
		public static final int button_website=0x7f060010;
		public static final int button_yes=0x7f060008;
		public static final int encryption_open=0x7f06001a;
		public static final int encryption_wep=0x7f06001b;
		public static final int encryption_wpa=0x7f06001c;
		public static final int encryption_wpa2=0x7f06001d;
		public static final int encryption_wpawpa2=0x7f06001e;
		public static final int error_connectionfailed=0x7f060006;
		public static final int error_generalerror=0x7f060007;
		public static final int error_nomarket=0x7f060005;
		public static final int error_scanfailed=0x7f060003;
		public static final int error_wifidisabled=0x7f060004;
		public static final int group_available=0x7f060052;
		public static final int group_favorites=0x7f060051;
		public static final int group_known=0x7f060053;
		public static final int group_public=0x7f060054;
		public static final int label_bssid=0x7f060011;
		public static final int label_capabilities=0x7f060014;
		public static final int label_ch=0x7f060017;
		public static final int label_channel=0x7f060016;
		public static final int label_frequency=0x7f060015;
		public static final int label_level=0x7f060018;
		public static final int label_ssid=0x7f060012;
		public static final int label_type=0x7f060013;
		public static final int msg_adhocnetwork=0x7f060046;
		public static final int msg_disablewifi=0x7f060043;
		public static final int msg_enablewifi=0x7f060042;
		public static final int msg_pleasewait=0x7f060044;
		public static final int msg_scanning=0x7f060047;
		public static final int msg_securenetwork=0x7f060045;
		public static final int pref_about=0x7f060037;
		public static final int pref_advancedsettings=0x7f06003c;
		public static final int pref_advancedsettings_hint=0x7f06003d;
		public static final int pref_autoscan=0x7f060035;
		public static final int pref_autoscan_hint=0x7f060036;
		public static final int pref_category_about=0x7f06002b;
		public static final int pref_category_main=0x7f060029;
		public static final int pref_category_more=0x7f06002a;
		public static final int pref_location=0x7f060040;
		public static final int pref_location_hint=0x7f060041;
		public static final int pref_moreapps=0x7f060038;
		public static final int pref_shownotifications=0x7f060033;
		public static final int pref_shownotifications_hint=0x7f060034;
		public static final int pref_sleeppolicy=0x7f060031;
		public static final int pref_sleeppolicy_hint=0x7f060032;
		public static final int pref_vpnsettings=0x7f06003e;
		public static final int pref_vpnsettings_hint=0x7f06003f;
		public static final int pref_website=0x7f060039;
		public static final int pref_wifienabled=0x7f06002c;
		public static final int pref_wifienabled_disabling=0x7f060030;
		public static final int pref_wifienabled_enabling=0x7f06002f;
		public static final int pref_wifienabled_off=0x7f06002e;
		public static final int pref_wifienabled_on=0x7f06002d;
		public static final int pref_wifisettings=0x7f06003a;
		public static final int pref_wifisettings_hint=0x7f06003b;
		public static final int signal_na=0x7f060019;
		public static final int sleeppolicy_default=0x7f06004e;
		public static final int sleeppolicy_never=0x7f060050;
		public static final int sleeppolicy_plugged=0x7f06004f;
		public static final int state_disabled=0x7f060048;
		public static final int state_disabling=0x7f060049;
		public static final int state_enabled=0x7f06004a;
		public static final int state_enabling=0x7f06004b;
		public static final int state_scanning=0x7f06004d;
		public static final int state_unknown=0x7f06004c;
		public static final int type_adhoc=0x7f06001f;
		public static final int type_infrastructure=0x7f060020;
	}
	public static final class xml {
		public static final int preferences=0x7f040000;
	}
}
