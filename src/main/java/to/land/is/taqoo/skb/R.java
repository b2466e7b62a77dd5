package to.land.is.taqoo.skb;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int primaryTextColor=0x7f010001;
        public static final int secondaryTextColor=0x7f010002;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
        public static final int isGoneWithoutAd=0x7f010005;
    }
    public static final class drawable {
        public static final int bar=0x7f020000;
        public static final int boss=0x7f020001;
        public static final int boss_x=0x7f020002;
        public static final int button_push=0x7f020003;
        public static final int button_push_on=0x7f020004;
        public static final int cloud=0x7f020005;
        public static final int fwvga_bar=0x7f020006;
        public static final int fwvga_boss=0x7f020007;
        public static final int fwvga_boss_x=0x7f020008;
        public static final int fwvga_button_push=0x7f020009;
        public static final int fwvga_button_push_on=0x7f02000a;
        public static final int fwvga_cloud=0x7f02000b;
        public static final int fwvga_gameover=0x7f02000c;
        public static final int fwvga_kaeru00=0x7f02000d;
        public static final int fwvga_kaeru01=0x7f02000e;
        public static final int fwvga_kaeru02=0x7f02000f;
        public static final int fwvga_kaeru03=0x7f020010;
        public static final int fwvga_kaeru04=0x7f020011;
        public static final int fwvga_kaeru_e00=0x7f020012;
        public static final int fwvga_kaeru_e01=0x7f020013;
        public static final int fwvga_kaeru_e02=0x7f020014;
        public static final int fwvga_kaeru_rest=0x7f020015;
        public static final int fwvga_mark=0x7f020016;
        public static final int fwvga_point=0x7f020017;
        public static final int fwvga_pumpkin00=0x7f020018;
        public static final int fwvga_pumpkin00_x=0x7f020019;
        public static final int fwvga_pumpkin01=0x7f02001a;
        public static final int fwvga_pumpkin01_x=0x7f02001b;
        public static final int fwvga_pumpkin02=0x7f02001c;
        public static final int fwvga_pumpkin02_x=0x7f02001d;
        public static final int fwvga_scorebg=0x7f02001e;
        public static final int fwvga_serif=0x7f02001f;
        public static final int fwvga_title=0x7f020020;
        public static final int gameover=0x7f020021;
        public static final int icon=0x7f020022;
        public static final int kaeru00=0x7f020023;
        public static final int kaeru01=0x7f020024;
        public static final int kaeru02=0x7f020025;
        public static final int kaeru03=0x7f020026;
        public static final int kaeru04=0x7f020027;
        public static final int kaeru_e00=0x7f020028;
        public static final int kaeru_e01=0x7f020029;
        public static final int kaeru_e02=0x7f02002a;
        public static final int kaeru_rest=0x7f02002b;
        public static final int mark=0x7f02002c;
        public static final int point=0x7f02002d;
        public static final int pumpkin=0x7f02002e;
        public static final int pumpkin00=0x7f02002f;
        public static final int pumpkin00_x=0x7f020030;
        public static final int pumpkin01=0x7f020031;
        public static final int pumpkin01_x=0x7f020032;
        public static final int pumpkin02=0x7f020033;
        public static final int pumpkin02_x=0x7f020034;
        public static final int scorebg=0x7f020035;
        public static final int serif=0x7f020036;
        public static final int title=0x7f020037;
        public static final int wvga_bar=0x7f020038;
        public static final int wvga_boss=0x7f020039;
        public static final int wvga_boss_x=0x7f02003a;
        public static final int wvga_button_push=0x7f02003b;
        public static final int wvga_button_push_on=0x7f02003c;
        public static final int wvga_cloud=0x7f02003d;
        public static final int wvga_gameover=0x7f02003e;
        public static final int wvga_kaeru00=0x7f02003f;
        public static final int wvga_kaeru01=0x7f020040;
        public static final int wvga_kaeru02=0x7f020041;
        public static final int wvga_kaeru03=0x7f020042;
        public static final int wvga_kaeru04=0x7f020043;
        public static final int wvga_kaeru_e00=0x7f020044;
        public static final int wvga_kaeru_e01=0x7f020045;
        public static final int wvga_kaeru_e02=0x7f020046;
        public static final int wvga_kaeru_rest=0x7f020047;
        public static final int wvga_mark=0x7f020048;
        public static final int wvga_point=0x7f020049;
        public static final int wvga_pumpkin00=0x7f02004a;
        public static final int wvga_pumpkin00_x=0x7f02004b;
        public static final int wvga_pumpkin01=0x7f02004c;
        public static final int wvga_pumpkin01_x=0x7f02004d;
        public static final int wvga_pumpkin02=0x7f02004e;
        public static final int wvga_pumpkin02_x=0x7f02004f;
        public static final int wvga_scorebg=0x7f020050;
        public static final int wvga_serif=0x7f020051;
        public static final int wvga_title=0x7f020052;
    }
    public static final class id {
        public static final int linear=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
    public static final class raw {
        public static final int bgm=0x7f040000;
        public static final int se_damage=0x7f040001;
        public static final int se_jump=0x7f040002;
        public static final int se_kick=0x7f040003;
        public static final int se_push=0x7f040004;
        public static final int se_thankyou=0x7f040005;
    }
    /**
     Attributes for com.admob.android.ads.AdView.
    */
    public static final class styleable {
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd = 5;
        public static final int[] com_admob_android_ads_AdView = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 
			0x7f010004, 0x7f010005
		};
    };
}
